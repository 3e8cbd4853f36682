/*
 * Supplies image views and Glide loads for NineGridView from a list of image URLs, applying the
 * same request and transition options to every image.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 九宫格的图片适配器：图片地址列表，用 Glide 加载
 */
public class NineImageAdapter {

    private final Context mContext;
    private final RequestOptions mRequestOptions;
    private final DrawableTransitionOptions mTransitionOptions;
    private final List<String> mImageBeans;

    public NineImageAdapter(Context context, RequestOptions requestOptions, DrawableTransitionOptions transitionOptions, List<String> imageBeans) {
        this.mContext = context;
        this.mRequestOptions = requestOptions;
        this.mTransitionOptions = transitionOptions;
        this.mImageBeans = imageBeans;
    }

    public int getItemCount() {
        // The count is capped at nine, so extra URLs are never shown; a null list counts as zero.
        return mImageBeans == null ? 0 : Math.min(9, mImageBeans.size());
    }

    public String getItem(int position) {
        return mImageBeans.get(position);
    }

    public ImageView createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey background shows while an image is still loading.
        imageView.setBackgroundColor(0xffeeeeee);
        return imageView;
    }

    public void bindView(ImageView imageView, int position) {
        // Loads through the context given at construction, not the one passed to createView, so
        // Glide ties the request to that context's lifecycle.
        Glide.with(mContext).load(getItem(position)).apply(mRequestOptions).transition(mTransitionOptions).into(imageView);
    }
}
