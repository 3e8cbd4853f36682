package com.sollavio.base.utils;

import android.widget.Toast;

import com.sollavio.base.BaseApplication;

public class ToastManager {

    private static final ToastManager instance = new ToastManager();

    public static ToastManager getInstance() {
        return instance;
    }

    public void show(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
