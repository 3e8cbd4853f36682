/*
 * Shows toasts from string resources or plain text through the application instance, short by
 * default, and silently ignores null or empty text.
 */
package com.sollavio.apple.util;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollavio.apple.PhoneApplication;

public class ToastUtils {
    /**
     * Below Android P one Toast is reused and only its text is replaced, so it keeps the duration
     * it was first created with.
     */
    private static Toast lastToast;

    public static void showToast(int msgId) {
        showToast(msgId, Toast.LENGTH_SHORT);
    }

    public static void showToast(int msgId, int duration) {
        String msg = PhoneApplication.getInstance().getResources().getString(msgId);
        showToast(msg, duration);
    }

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        if(TextUtils.isEmpty(msg)) {
            return;
        }
        // From P on, every message gets a new Toast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Toast.makeText(PhoneApplication.getInstance(), msg, duration).show();
        } else {
            if(lastToast != null) {
                lastToast.setText(msg);
            } else {
                lastToast = Toast.makeText(PhoneApplication.getInstance(), msg, duration);
            }
            lastToast.show();
        }
    }
}
