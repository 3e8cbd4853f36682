/*
 * Part of the stand-in for blankj AndroidUtilCode (com.blankj.utilcode.util; the served 1.30.7 is
 * AndroidX bytecode and fails at run time here): the running application, which the real library
 * captures when the app starts.
 */
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.app.Application;

final class Utils {

    private Utils() {
    }

    static Application getApp() {
        return ActivityThread.currentApplication();
    }
}
