/*
 * Stand-in for blankj AndroidUtilCode's AppUtils (com.blankj.utilcode.util; the served 1.30.7 is
 * AndroidX bytecode and fails at run time here): installApp opens the package installer on the
 * file, shared through the app's FileProvider (<package>.FileProvider).
 */
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public final class AppUtils {

    private AppUtils() {
    }

    public static void installApp(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        Application app = Utils.getApp();
        Uri uri;
        try {
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(app, app.getPackageName() + ".FileProvider", file)
                    : Uri.fromFile(file);
        } catch (IllegalArgumentException e) {
            Log.e("AppUtils", "installApp: " + file + " is outside the FileProvider paths", e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.startActivity(intent);
    }
}
