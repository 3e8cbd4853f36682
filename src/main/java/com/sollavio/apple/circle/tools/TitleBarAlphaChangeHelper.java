/*
 * Fades a title bar in as a RecyclerView scrolls. A scroll listener tracks the total scrolled
 * distance and compares it with how far the avatar must travel to reach the bar's bottom edge. It
 * reports the resulting progress, and a white color with matching alpha, to the listener.
 */
package com.sollavio.apple.circle.tools;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表上滑时标题栏由透明渐变为白色：以头像滑到标题栏下沿为终点，进度 0 到 1，之后继续增大
 */
public class TitleBarAlphaChangeHelper {

    public interface OnTitleBarAlphaColorChangeListener {
        /**
         * @param changedProgress 滑动进度，头像刚好到标题栏下沿时为 1
         * @param changedColor    标题栏此时的背景色
         */
        void onChange(float changedProgress, int changedColor);
    }

    public static void handle(final View titleBar, RecyclerView recyclerView, final ImageView avatar, final OnTitleBarAlphaColorChangeListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollY;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The total is accumulated from scroll deltas and floored at zero, since the
                // listener only ever sees dy.
                scrollY = Math.max(0, scrollY + dy);
                // 头像相对列表顶部的位置（加上已滑动的距离）减去标题栏高度，就是渐变的总距离
                int distance = avatarTop(rv, avatar) + scrollY - titleBar.getHeight();
                // Example: an avatar originally 300 px down, a bar 100 px high and 50 px scrolled
                // give distance 200 and progress 0.25, so alpha is 63 of 255. A distance of zero
                // or less, where the avatar already sits at or above the bar, gives full opacity.
                float progress = distance <= 0 ? 1f : scrollY / (float) distance;
                float alpha = Math.min(1f, progress);
                int color = Color.argb((int) (alpha * 255), 255, 255, 255);
                if (titleBar instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) titleBar;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i) instanceof TextView) {
                            group.getChildAt(i).setAlpha(alpha);
                        }
                    }
                }
                if (listener != null) {
                    listener.onChange(progress, color);
                }
            }
        });
    }

    /** The avatar's top in the list's coordinates, or its top inside its parents when detached. */
    private static int avatarTop(RecyclerView rv, View avatar) {
        int top = 0;
        View v = avatar;
        while (v != null && v != rv) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }
}
