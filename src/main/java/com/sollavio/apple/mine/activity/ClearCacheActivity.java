package com.sollavio.apple.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;

import java.io.File;
import java.util.Locale;

/**
 * 账号设置：显示并清除缓存
 */
public class ClearCacheActivity extends BaseWithTitleActivity implements View.OnClickListener {

    private TextView mCacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        initView();
    }

    @Override
    public void initView() {
        setTitle("账号设置");
        mCacheSize = findViewById(R.id.tv_cache_size);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        showCacheSize();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_clear_cache) {
            delete(getCacheDir(), false);
            delete(getExternalCacheDir(), false);
            showCacheSize();
            showToast("清除成功");
        }
    }

    private void showCacheSize() {
        long size = size(getCacheDir()) + size(getExternalCacheDir());
        mCacheSize.setText(String.format(Locale.US, "%.2fM", size / 1024f / 1024f));
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    private static void delete(File file, boolean self) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
