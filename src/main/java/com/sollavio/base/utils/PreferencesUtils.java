/*
 * Static get and put helpers on the private "app_preferences" file. This file is separate from
 * CacheUtil's, so the same key in each holds independent values.
 */
package com.sollavio.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static final String NAME = "app_preferences";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives null, unlike the empty-string default in CacheUtil.
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes asynchronously, while later reads see the new value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
