/*
 * Shows short toasts from any thread, using the application context so that no activity is
 * referenced.
 */
package com.sollavio.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollavio.base.BaseApplication;

public class ToastManager {

    private static final ToastManager instance = new ToastManager();

    public static ToastManager getInstance() {
        return instance;
    }

    public void show(final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Toast must be shown on the main thread; calls from other threads are posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters show on the main thread, where the looper check now passes.
                    show(msg);
                }
            });
            return;
        }
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
