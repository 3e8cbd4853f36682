/*
 * Builds a two-button confirmation dialog with a message, configured through chained setters that
 * each return the dialog. Until a setter supplies a listener, both buttons route to this class's
 * onClick and simply dismiss. Touches outside the dialog do not cancel it.
 */
package com.sollavio.apple.chat.group.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

public class HintDialog extends BaseDialog implements View.OnClickListener {
    private TextView mContent;
    private TextView mCancel;
    private TextView mConfirm;

    public HintDialog(Context context) {
        this(context, 0);
    }

    public HintDialog(Context context, int themeResId) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_hint_layout);
        setCanceledOnTouchOutside(false);
        mContent = findViewById(R.id.dialog_hint_content);
        mCancel = findViewById(R.id.dialog_hint_cancel);
        mConfirm = findViewById(R.id.dialog_hint_confirm);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    public HintDialog setContent(CharSequence content) {
        if (mContent != null) {
            mContent.setText(content);
        }
        return this;
    }

    /**
     * The int overloads take a string resource id, which TextView.setText(int) resolves.
     */
    public HintDialog setContent(int content) {
        if (mContent != null) {
            mContent.setText(content);
        }
        return this;
    }

    /**
     * A non-null listener replaces the dialog as this button's click handler, so the button no
     * longer dismisses by itself and the listener must call dismiss if it should close. A null
     * listener keeps the default dismiss. The text is set either way.
     */
    public HintDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        if (mCancel != null) {
            mCancel.setText(text);
            if(listener!=null){
                mCancel.setOnClickListener(listener);
            }
        }
        return this;
    }

    public HintDialog setNegativeButton(int text, View.OnClickListener listener) {
        if (mCancel != null) {
            mCancel.setText(text);
            if(listener!=null){
                mCancel.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * Follows the same rule as the negative button: a listener given here takes the confirm
     * button's clicks away from the default dismiss.
     */
    public HintDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        if (mConfirm != null) {
            mConfirm.setText(text);
            if(listener!=null){
                mConfirm.setOnClickListener(listener);
            }
        }
        return this;
    }

    public HintDialog setPositiveButton(int text, View.OnClickListener listener) {
        if (mConfirm != null) {
            mConfirm.setText(text);
            if(listener!=null){
                mConfirm.setOnClickListener(listener);
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
