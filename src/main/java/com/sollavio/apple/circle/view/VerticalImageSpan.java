/*
 * Draws an inline drawable centered on the text's vertical middle rather than sitting on the
 * baseline. getSize reserves line space around that middle, and draw moves the canvas so the
 * drawable lands there.
 */
package com.sollavio.apple.circle.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中的图片（点赞的心形图标）
 */
public class VerticalImageSpan extends ImageSpan {

    /**
     * Gives an unsized drawable its intrinsic size, so getSize and draw have nonzero bounds to
     * work from.
     */
    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        // fm is null when only the width is wanted; otherwise the metrics passed back to layout
        // are rewritten to span the icon's height around the text middle.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            // Ascent is negative, so for ascent -40 and descent 10 the middle is -40 + 25 = -15,
            // i.e. 15 px above the baseline.
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = centerY - rect.height() / 2;
            fm.top = fm.ascent;
            fm.descent = centerY + rect.height() / 2;
            fm.bottom = fm.descent;
        }
        // The right bound is used as the width; with bounds starting at 0, as the constructor sets
        // them, that is the drawable's width.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline and (descent + ascent) / 2 is the text middle relative to it;
        // subtracting half the icon height gives its top. E.g. baseline 100, ascent -40, descent
        // 10, height 20: 100 - 15 - 10 = 75.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
