/*
 * Declares only the callbacks a download reports through: success with the file, progress and
 * failure.
 */
package com.sollavio.base.utils;

import java.io.File;

public class DownloadUtil {

    /**
     * 下载进度回调
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
