/*
 * Key-value store over a private SharedPreferences file, "app_cache" by default or one named by
 * the caller. Every getInstance call builds a new wrapper that opens the file through the
 * application instance.
 */
package com.sollavio.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollavio.base.BaseApplication;

/**
 * 简单的键值缓存（SharedPreferences），可按名字分开存放
 */
public class CacheUtil {

    private static final String DEFAULT_NAME = "app_cache";
    private final SharedPreferences mPreferences;

    private CacheUtil(String name) {
        mPreferences = BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static CacheUtil getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static CacheUtil getInstance(String name) {
        return new CacheUtil(name);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * Booleans are stored as booleans and all other values as their String.valueOf text, so
     * put("n", 3) is read back with getString as "3". A null value removes the key. apply writes
     * to disk in the background.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
