/*
 * Converts dp to pixels and reads the screen size.
 */
package com.sollavio.base.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    public static int dip2px(float dp) {
        // Uses the system display density and adds 0.5 to round half up: 3dp at density 1.5 is
        // 4.5, giving 5px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
