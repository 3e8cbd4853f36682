/*
 * Reads the display height and the system status bar height from resources, both in pixels.
 */
package com.sollavio.apple.call;

import android.content.Context;

/**
 * 拨号浮窗用到的屏幕尺寸
 */
public class OtherUtils {

    /**
     * 屏幕高度(像素)
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度(像素), 取系统的 status_bar_height, 没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and the ternary maps that
        // case to a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
