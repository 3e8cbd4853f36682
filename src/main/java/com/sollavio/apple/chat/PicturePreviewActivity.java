/*
 * Shows one image, started through preview with an address under "url" and an optional title under
 * "title". init reads both extras, uses a default title when the title is null or empty, and hands
 * the address to ImageLoader together with the default portrait drawable.
 */
package com.sollavio.apple.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.base.utils.ImageLoader;

/**
 * 图片预览（网络地址或本地路径）
 */
public class PicturePreviewActivity extends TitleBaseActivity {

    public static void preview(Context context, String url) {
        // A null title makes init fall back to the default title text.
        preview(context, url, null);
    }

    public static void preview(Context context, String url, String title) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? "图片预览" : title);
        ImageView imageView = findViewById(R.id.picture_preview_iv);
        ImageLoader.getInstance().load(this, imageView, getIntent().getStringExtra("url"), R.drawable.rc_default_portrait);
    }
}
