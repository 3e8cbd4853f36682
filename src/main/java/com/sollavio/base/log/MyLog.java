/*
 * Sends log calls to the Android Log class under the single tag GDHL, with the caller's tag and "
 * - " put before the message. For example, d("Pay", "ok") logs "Pay - ok" under GDHL. The
 * one-argument e adds no prefix.
 */
package com.sollavio.base.log;

import android.util.Log;

/**
 * 类说明：Log日志
 */
public class MyLog {
    public static final String TAG = "GDHL";
    public static final String TAG_DELIMETER = " - ";
    public static final boolean DEBUG = true;

    public static void d(String tag, String msg) {
        Log.d(TAG, delimit(tag) + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, delimit(tag) + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(TAG, delimit(tag) + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, delimit(tag) + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, delimit(tag) + msg);
    }

    private static String delimit(String tag) {
        return tag + TAG_DELIMETER;
    }
}
