/*
 * Lays out up to nine image views in a grid of square cells. setAdapter creates one ImageView per
 * item, wires click and long-click to report positions, and picks two columns for exactly four
 * images and three otherwise. onMeasure and onLayout share cellSize, so every cell is square with
 * mSpacing gaps, and a single image is drawn alone at double size.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 九宫格图片：一张时占两格宽，四张时两列，其余三列
 */
public class NineGridView extends ViewGroup {

    private NineImageAdapter mAdapter;
    private OnImageClickListener mOnImageClickListener;
    private final int mSpacing;
    /**
     * Set only in setAdapter; a single child overrides it with one column at measure and layout
     * time.
     */
    private int mColumns = 3;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.mOnImageClickListener = listener;
    }

    public void setAdapter(NineImageAdapter adapter) {
        this.mAdapter = adapter;
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        mColumns = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            final int position = i;
            ImageView imageView = adapter.createView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(position, v);
                    }
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageLongClick(position, v);
                    }
                    // The long press is always consumed, even when no listener is set.
                    return true;
                }
            });
            addView(imageView);
            adapter.bindView(imageView, i);
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // A cell is a third of the width after two gaps, and a single image spans two cells plus
        // the gap. Example: width 300 with 12 px spacing gives 92, and a single image 196.
        int cell = (width - mSpacing * 2) / 3;
        if (getChildCount() == 1) {
            cell = cell * 2 + mSpacing;
        }
        return Math.max(cell, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int cell = cellSize(width);
        int columns = count == 1 ? 1 : mColumns;
        // Rows round up; for example, five images in three columns give two rows, for a height of
        // 2*92+12 plus vertical padding.
        int rows = count == 0 ? 0 : (count + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mSpacing;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int cell = cellSize(r - l);
        int columns = count == 1 ? 1 : mColumns;
        for (int i = 0; i < count; i++) {
            // Example: the fifth image (i is 4) in three columns lands in row 1, column 1, at left
            // padding + 104 when cells are 92 and spacing is 12.
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cell + mSpacing);
            int top = getPaddingTop() + row * (cell + mSpacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position, View view);

        void onImageLongClick(int position, View view);
    }
}
