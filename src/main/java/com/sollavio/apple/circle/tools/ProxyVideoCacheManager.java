/*
 * Maps a video URL to a local cache file in one shared directory, named by the MD5 of the URL. It
 * hands back a file URI when that file exists and the URL itself otherwise.
 */
package com.sollavio.apple.circle.tools;

import android.content.Context;
import android.net.Uri;

import com.sollavio.base.utils.MD5Util;

import java.io.File;

/**
 * 视频缓存：一个进程一个缓存目录（cacheDir/video-cache），已缓存的视频返回本地文件地址，否则返回原地址
 */
public class ProxyVideoCacheManager {

    private static Proxy sharedProxy;

    private ProxyVideoCacheManager() {
    }

    public static synchronized Proxy getProxy(Context context) {
        if (sharedProxy == null) {
            // The application context is used so the shared instance holds no Activity, and
            // synchronized keeps it to one Proxy per process.
            sharedProxy = new Proxy(new File(context.getApplicationContext().getCacheDir(), "video-cache"));
        }
        return sharedProxy;
    }

    public static class Proxy {
        private final File cacheDir;

        Proxy(File cacheDir) {
            this.cacheDir = cacheDir;
        }

        /** The file a video of url is cached in (named by the md5 of the url). */
        public File getCacheFile(String url) {
            return new File(cacheDir, MD5Util.MD5(url));
        }

        public boolean isCached(String url) {
            // A null URL never counts as cached, and only an existing regular file does.
            return url != null && getCacheFile(url).isFile();
        }

        public String getProxyUrl(String url) {
            if (isCached(url)) {
                return Uri.fromFile(getCacheFile(url)).toString();
            }
            return url;
        }
    }
}
