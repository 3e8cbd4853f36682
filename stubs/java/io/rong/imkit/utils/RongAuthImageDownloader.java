/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.utils.RongAuthImageDownloader (no registry serves
 * the SDK): opens image streams (http, https, file) with the given timeouts.
 */
package io.rong.imkit.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RongAuthImageDownloader {
    private final Context mContext;
    private final int mConnectTimeout;
    private final int mReadTimeout;

    public RongAuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        mContext = context;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (imageUri.startsWith("content:")) {
            return mContext.getContentResolver().openInputStream(android.net.Uri.parse(imageUri));
        }
        URLConnection connection = new URL(imageUri).openConnection();
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        return connection.getInputStream();
    }
}
