/*
 * Runs tasks one at a time on a shared background thread and delivers each result, or the thrown
 * error, back on the main thread through the task's own callbacks.
 */
package com.sollavio.apple.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务：在单个后台线程里执行doInBackground，结果回到主线程
 */
public class ThreadUtils {
    /**
     * A single worker is shared by every caller, so tasks queue and run in submission order, and
     * one long task delays all later ones.
     */
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void executeBySingle(final SimpleTask<T> task) {
        SINGLE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Throwable is caught rather than only Exception, so errors thrown by
                    // doInBackground also reach onFail on the main thread.
                    final T result = task.doInBackground();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onSuccess(result);
                        }
                    });
                } catch (final Throwable t) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onFail(t);
                        }
                    });
                }
            }
        });
    }

    /**
     * Subclasses supply the background work and the main-thread success handler. onFail is
     * optional and by default only prints the stack trace.
     */
    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
            t.printStackTrace();
        }
    }
}
