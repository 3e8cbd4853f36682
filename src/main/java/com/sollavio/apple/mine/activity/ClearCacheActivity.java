/*
 * Screen that reports the size of the app's cache directory and empties it on request. showSize
 * walks the directory recursively on the main thread. The clear button clears Glide's disk cache
 * and deletes the directory's contents on a single background thread, then refreshes the size and
 * shows a toast.
 */
package com.sollavio.apple.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollavio.apple.R;
import com.sollavio.apple.util.ThreadUtils;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;

import java.io.File;

/**
 * 清除缓存：显示缓存大小（应用缓存目录，含图片缓存），点击清除
 */
public class ClearCacheActivity extends BaseActivity {
    private TextView tvCacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        HeadBar headBar = findView(R.id.headBar);
        headBar.setTitle("清除缓存");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCacheSize = findView(R.id.tvCacheSize);
        findView(R.id.btnClearCache, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        showSize();
    }

    private void showSize() {
        // Converts bytes to megabytes with two decimals, e.g. 3,145,728 bytes prints 3.00MB.
        tvCacheSize.setText(String.format("缓存大小：%.2fMB", size(getCacheDir()) / 1024f / 1024f));
    }

    private void clearCache() {
        // Loading stays up until onSuccess stops it.
        startLoading();
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // Glide's disk cache must be cleared off the main thread, which is why this runs
                // inside doInBackground.
                Glide.get(getApplicationContext()).clearDiskCache();
                // Deletes the rest of the cache directory's contents; the directory itself is
                // kept.
                return delete(getCacheDir());
            }

            @Override
            public void onSuccess(Boolean result) {
                stopLoading();
                // Measures again after deleting, so the shown size reflects whatever files remain.
                showSize();
                showToast("缓存已清除");
            }
        });
    }

    /**
     * Sums file lengths recursively. A null or missing path gives 0, and a directory that cannot
     * be listed (listFiles returns null) counts as 0.
     */
    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /**
     * 删除目录里的内容（保留目录本身）
     */
    private static boolean delete(File dir) {
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Empties subdirectories first because File.delete fails on a non-empty directory.
                // ok turns false on any failed delete, but the loop keeps going through the
                // remaining entries.
                if (child.isDirectory()) {
                    ok &= delete(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }
}
