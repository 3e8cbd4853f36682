/*
 * Opens the system app-details settings screen for a given package.
 */
package com.sollavio.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionTools {

    /**
     * 打开本应用的设置页，让用户手动开权限
     */
    public static void toAppSetting(Activity activity, int requestCode, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // Returning from settings arrives in the activity's onActivityResult under requestCode,
        // where permissions can be checked again.
        activity.startActivityForResult(intent, requestCode);
    }
}
