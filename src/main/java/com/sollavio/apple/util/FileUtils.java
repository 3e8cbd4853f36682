/*
 * Writes a bitmap as a full-quality JPEG into the shared Pictures directory on a new background
 * thread. The outcome goes to a data callback whose result is the absolute path of the target
 * file.
 */
package com.sollavio.apple.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.sollavio.apple.util.callback.YCDataCallback;
import com.sollavio.apple.util.callback.YCResponse;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 把图片保存到系统相册目录（Pictures），在子线程中写文件，回调给出文件路径
     */
    public static void saveBitmapToPictures(final Bitmap bitmap, final YCDataCallback<String> callback) {
        // Compression and the disk write run off the caller's thread, so the callback is also
        // invoked on this new thread and not the main thread. Any UI work done in it has to be
        // posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The timestamp gives each call a fresh file name, such as IMG_ followed by the
                // current milliseconds and .jpg.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                boolean success = false;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is passed even on failure. Success is false and the code is -1 when
                // compress returned false or opening or writing the stream threw before success
                // was set.
                callback.onResponse(new YCResponse<>(success, success ? 200 : -1, file.getAbsolutePath(),
                        success ? "" : "保存失败"));
            }
        }).start();
    }
}
