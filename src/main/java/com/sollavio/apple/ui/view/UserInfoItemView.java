/*
 * Builds the row in code: a 40dp rounded avatar and a single-line name that takes the rest of the
 * width. Callers set the name and load the avatar themselves through getHeaderImageView.
 */
package com.sollavio.apple.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.apple.ui.widget.SelectableRoundedImageView;

/**
 * Row with an avatar and a name (group members, group search results).
 */
public class UserInfoItemView extends LinearLayout {

    private SelectableRoundedImageView mHeaderIv;
    private TextView mNameTv;

    public UserInfoItemView(Context context) {
        this(context, null);
    }

    public UserInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // 12dp side padding with half of that top and bottom; at density 2 that is 24 px and 12
        // px.
        int padding = (int) (12 * density);
        setPadding(padding, padding / 2, padding, padding / 2);

        mHeaderIv = new SelectableRoundedImageView(context);
        mHeaderIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (40 * density);
        addView(mHeaderIv, new LayoutParams(size, size));

        mNameTv = new TextView(context);
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mNameTv.setSingleLine();
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // The same 12dp value spaces the name from the avatar.
        nameParams.leftMargin = padding;
        addView(mNameTv, nameParams);
    }

    public void setName(String name) {
        mNameTv.setText(name);
    }

    /**
     * Exposes the avatar view so image loading stays outside this class.
     */
    public ImageView getHeaderImageView() {
        return mHeaderIv;
    }
}
