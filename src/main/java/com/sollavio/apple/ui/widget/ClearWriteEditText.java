/*
 * Keeps a clear icon as the right compound drawable whenever the field has focus and text. Both
 * the text watcher and focus changes recompute its visibility. Touch handling checks whether an up
 * event landed in the icon's strip and, if so, empties the text.
 */
package com.sollavio.apple.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button on the right, shown while it has focus and text.
 */
public class ClearWriteEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setCompoundDrawables, unlike the WithIntrinsicBounds form, draws nothing without bounds,
        // so they are set here once.
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (mClearDrawable != null) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // Starts hidden; the icon appears only after focus or text changes.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the new text, so typing into a focused field shows the icon and deleting
                // the last character hides it.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the icon; gaining it shows the icon only if text is present.
        setClearIconVisible(focused && length() > 0);
    }

    /**
     * The hit strip lies between the total right padding (padding plus drawable and gap) and the
     * plain right padding. E.g. width 400, total 60 and padding 10: an up event at x from 340 to
     * 390 clears.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the clear icon empties the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // Clearing fires the text watcher, which hides the icon because the length is now 0.
            setText("");
        }
        // The event still reaches super, so normal cursor and focus handling happen on the same
        // tap.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables as they are and replaces only the right one.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
