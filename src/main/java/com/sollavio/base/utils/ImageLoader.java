/*
 * One shared entry point to Glide for loading a URL, file or other source into an ImageView. The
 * convenience overloads build RequestOptions and delegate to the version that applies options, and
 * each request follows the lifecycle of the context given to Glide.with.
 */
package com.sollavio.base.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载（Glide）
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(Context context, Object src, ImageView imageView) {
        Glide.with(context).load(src).into(imageView);
    }

    public void load(Context context, Object src, ImageView imageView, RequestOptions options) {
        Glide.with(context).load(src).apply(options).into(imageView);
    }

    public void load(Context context, ImageView imageView, String url, int placeholder) {
        // The same drawable is shown while loading and after a failure.
        load(context, url, imageView, new RequestOptions().placeholder(placeholder).error(placeholder));
    }

    public void showCenterCropRound(String url, ImageView imageView, int radius) {
        load(imageView.getContext(), url, imageView,
                new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(radius))));
    }
}
