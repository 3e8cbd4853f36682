/*
 * Custom view that draws a color swatch as a filled rectangle inset 4dp on each side, over a
 * full-size gray rectangle when selected, which leaves a 4dp frame. Both colors are stored as
 * strings and parsed with Color.parseColor on each draw, so each must be a format that method
 * accepts. Every setter schedules a redraw.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollavio.base.utils.ScreenUtil;

public class ColorView extends View {
    private Paint mPaint;
    private int width = ScreenUtil.dip2px(4);
    /**
     * Default fill until setColor is called.
     */
    private String color = "#FFFF0000";
    private String selectedColor = "#FF888888";
    private boolean isSelected;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        initPaint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The full-size background is drawn first and the inner rectangle then covers its middle,
        // leaving only the border visible.
        if (isSelected) {
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = getMeasuredWidth();
            rect.bottom = getMeasuredHeight();

            mPaint.setColor(Color.parseColor(selectedColor));
            canvas.drawRect(rect, mPaint);
        }

        mPaint.setColor(Color.parseColor(color));
        Rect rect = new Rect();
        // A 4dp inset on a 30dp swatch leaves a 22dp square of fill.
        rect.left = 0 + width;
        rect.top = 0 + width;
        rect.right = getMeasuredWidth() - width;
        rect.bottom = getMeasuredHeight() - width;
        canvas.drawRect(rect, mPaint);
    }

    /**
     * Does not call super, so View's built-in selected state is unchanged; only this flag drives
     * drawing. postInvalidate works from any thread.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        postInvalidate();
    }

    public void setSelectedColor(String color) {
        this.selectedColor = color;

        postInvalidate();
    }

    public void setColor(String color) {
        this.color = color;
        postInvalidate();
    }

    public String getColor() {
        return this.color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Passes the height spec for both dimensions, so the width follows the height: a 30dp by
        // 30dp layout param gives a 30dp square.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    /**
     * 初始化画笔设置
     */
    private void initPaint() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);//消除锯齿
        mPaint.setStyle(Paint.Style.FILL);
    }
}
