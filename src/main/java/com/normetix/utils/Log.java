/*
 * Passes an error message and its tag straight through to android.util.Log.e.
 */
package com.normetix.utils;

/**
 * Log wrapper of the SIP port; writes to android.util.Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
