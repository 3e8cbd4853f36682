/*
 * Logs any object at error level under one fixed tag, and prints NULL for a null value.
 */
package com.sollavio.apple.circle.tools;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void e(Object object) {
        Log.e(TAG, object == null ? "NULL" : object.toString());
    }
}
