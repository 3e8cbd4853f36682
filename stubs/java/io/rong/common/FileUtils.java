/*
 * Stand-in for RongCloud's io.rong.common.FileUtils (no registry serves the SDK).
 */
package io.rong.common;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** The folder downloaded chat media goes to (created when missing). */
    public static String getMediaDownloadDir(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, "rong_media");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
