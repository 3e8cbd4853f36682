/*
 * Keeps a static reference to the running application, set in onCreate. getInstance returns null
 * until that has run.
 */
package com.sollavio.base;

import android.app.Application;

/**
 * 基础Application，保存全局实例，供工具类取Context
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
