/*
 * Draws a line of the given color and pixel height under every visible RecyclerView item, and
 * reserves matching space beneath each item so the line sits in the gap rather than over the next
 * row.
 */
package com.sollavio.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的横向分割线
 */
public class HLineDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final float mHeight;

    public HLineDivider() {
        this(Color.parseColor("#EEEEEE"), 1f);
    }

    public HLineDivider(int color) {
        this(color, 1f);
    }

    public HLineDivider(int color, int height) {
        this(color, (float) height);
    }

    /**
     * All constructors end here. The height may be fractional.
     */
    public HLineDivider(int color, float height) {
        mPaint.setColor(color);
        mHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The reserved space is rounded up, so a 0.5f line still reserves 1px, while the line
        // itself is drawn at its exact height.
        outRect.set(0, 0, 0, (int) Math.ceil(mHeight));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float top = child.getBottom();
            // Starts at the child's bottom edge and spans the width between the parent's left and
            // right padding.
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight, mPaint);
        }
    }
}
