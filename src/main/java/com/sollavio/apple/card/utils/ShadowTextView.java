/*
 * Applies a fixed drop shadow in the constructor and adds a String setText overload that shows
 * empty text for null.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 带阴影的文字，用在图片上方时也能看清
 */
public class ShadowTextView extends AppCompatTextView {

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 2dp converted to pixels, and the shadow is offset downward by half of it:
        // at density 3, the radius is 6px and the shadow drops 3px.
        float radius = 2 * getResources().getDisplayMetrics().density;
        setShadowLayer(radius, 0, radius / 2, Color.parseColor("#99000000"));
    }

    public void setText(String text) {
        super.setText(text == null ? "" : text);
    }
}
