/*
 * Base ClickableSpan that draws its text in the primary color without an underline, leaving
 * onClick to subclasses.
 */
package com.sollavio.apple.circle.tools;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.sollavio.apple.R;

/**
 * 可点击的文字片段：名字着色、无下划线，点击由子类处理
 */
public abstract class SpannableClickable extends ClickableSpan {

    private int textColor;

    public SpannableClickable(Context context) {
        this.textColor = ContextCompat.getColor(context, R.color.primary);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link styling first, so the two calls below override its color
        // and underline.
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}
