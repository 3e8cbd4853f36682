/*
 * Stand-in for RongCloud's io.rong.common.RLog (no registry serves the SDK): writes to android.util.Log.
 */
package io.rong.common;

import android.util.Log;

public class RLog {
    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
