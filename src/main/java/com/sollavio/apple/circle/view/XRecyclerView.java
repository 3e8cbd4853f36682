/*
 * RecyclerView whose measured width can be capped. A value of 0 or more enables the cap; the
 * default of -1 leaves measuring unchanged.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 宽度可以设上限的 RecyclerView（已选头像的横向列表），未设时与 RecyclerView 相同
 */
public class XRecyclerView extends RecyclerView {

    private int maxWidth = -1;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Re-measures so the new cap applies at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxWidth >= 0) {
            int size = MeasureSpec.getSize(widthSpec);
            int mode = MeasureSpec.getMode(widthSpec);
            // The spec is rewritten only if the parent set no limit or a larger one. E.g. EXACTLY
            // 500 with a max of 300 becomes AT_MOST 300, while EXACTLY 200 is kept. The rewritten
            // spec is AT_MOST, so narrower content can still wrap.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxWidth) {
                widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
