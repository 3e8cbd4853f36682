/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongContext (no registry serves the SDK): the kit's
 * Context (a wrapper of the application context, made by RongIM.init).
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.utils.RongAuthImageDownloader;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;
    private static RongAuthImageDownloader sImageDownloader;

    private RongContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new RongContext(app != null ? app : context);
        }
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    public static void setImageLoaderDownloader(RongAuthImageDownloader downloader) {
        sImageDownloader = downloader;
    }

    public static RongAuthImageDownloader getImageLoaderDownloader() {
        return sImageDownloader;
    }
}
