/*
 * Builds the row in code with no layout inflation: a title that takes the leftover width, a value
 * text, an arrow icon and a switch. The text and checkable attributes are read once at
 * construction. checkable decides whether the arrow or the switch is visible, and the setters
 * update the value and switch afterward.
 */
package com.sollavio.apple.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row: a title (android:text), then a value with an arrow, or a switch when the layout
 * sets android:checkable="true".
 */
public class SettingItemView extends LinearLayout {

    private TextView mTitleTv;
    private TextView mValueTv;
    private ImageView mRightIv;
    private SwitchCompat mSwitch;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 14dp to pixels; at density 3 that is 42 px of padding on every side.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);
        setPadding(padding, padding, padding, padding);

        // Index 0 and 1 of the TypedArray follow the order of this array. attrs is null from the
        // one-argument constructor, which gives a null title and checkable false.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.checkable});
        CharSequence title = a.getText(0);
        boolean checkable = a.getBoolean(1, false);
        // Returns the TypedArray to its pool; a must not be read after this.
        a.recycle();

        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleTv.setText(title);
        // Width 0 with weight 1 gives the title all the space the value, icon and switch leave.
        addView(mTitleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mValueTv = new TextView(context);
        mValueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Keeps the value to one line, so long values do not make the row taller.
        mValueTv.setSingleLine();
        addView(mValueTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRightIv = new ImageView(context);
        mRightIv.setImageResource(android.R.drawable.ic_media_play);
        int size = (int) (16 * density);
        addView(mRightIv, new LayoutParams(size, size));

        mSwitch = new SwitchCompat(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both views are always added and checkable only sets visibility, so setChecked still
        // works when the switch is hidden.
        mSwitch.setVisibility(checkable ? VISIBLE : GONE);
        mRightIv.setVisibility(checkable ? GONE : VISIBLE);
    }

    public void setValue(String value) {
        mValueTv.setText(value);
    }

    public String getValue() {
        // Returns an empty string before any value is set, never null.
        return mValueTv.getText().toString();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    /**
     * CompoundButton calls this listener on any state change, so setChecked from code triggers it
     * too.
     */
    public void setSwitchCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public void setRightImageVisibility(int visibility) {
        mRightIv.setVisibility(visibility);
    }
}
