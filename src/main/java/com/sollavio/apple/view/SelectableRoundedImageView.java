/*
 * Adds nothing of its own: each constructor only passes through to the widget of the same name in
 * the ui.widget package, so layouts can reference either class.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角ImageView（头像等）；与ui.widget包里的是同一个控件
 */
public class SelectableRoundedImageView extends com.sollavio.apple.ui.widget.SelectableRoundedImageView {

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
