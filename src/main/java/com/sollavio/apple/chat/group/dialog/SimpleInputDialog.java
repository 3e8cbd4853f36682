/*
 * Asks the user for text in a dialog with cancel and confirm buttons, configured through chained
 * setters that return the dialog. Cancel dismisses unless a setter replaces its listener. Confirm
 * always goes through onClick, which passes the input field to the stored InputDialogListener and
 * closes the dialog only when that listener returns true. Touches outside the dialog do not cancel
 * it.
 */
package com.sollavio.apple.chat.group.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

public class SimpleInputDialog extends BaseDialog implements View.OnClickListener {
    private EditText mEditText;
    private TextView mCancel;
    private TextView mConfirm;
    /**
     * Null until setPositiveButton is called. A later call replaces the earlier listener, and
     * passing null makes confirm dismiss plainly.
     */
    private InputDialogListener mInputDialogListener;

    public SimpleInputDialog(Context context) {
        this(context, 0);
    }

    public SimpleInputDialog(Context context, int themeResId) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_input_layout);
        setCanceledOnTouchOutside(false);
        mEditText = findViewById(R.id.dialog_input_et);
        mCancel = findViewById(R.id.dialog_input_cancel);
        mConfirm = findViewById(R.id.dialog_input_confirm);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    public SimpleInputDialog setInputHint(CharSequence hint){
        if(mEditText!=null){
            mEditText.setHint(hint);
        }
        return this;
    }

    public SimpleInputDialog setInputHint(int hint){
        if(mEditText!=null){
            mEditText.setHint(hint);
        }
        return this;
    }

    public SimpleInputDialog setText(CharSequence text){
        if(mEditText!=null){
            mEditText.setText(text);
            // Moves the cursor to the end of the new text, so setting "abc" puts the selection at
            // index 3 and typing continues after it.
            mEditText.setSelection(mEditText.length());
        }
        return this;
    }

    public SimpleInputDialog setText(int text){
        if(mEditText!=null){
            mEditText.setText(text);
            mEditText.setSelection(mEditText.length());
        }
        return this;
    }

    public SimpleInputDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        if (mCancel != null) {
            mCancel.setText(text);
            if (listener != null) {
                mCancel.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * A non-null listener takes the cancel button away from onClick, so that listener must dismiss
     * the dialog itself.
     */
    public SimpleInputDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        if (mCancel != null) {
            mCancel.setText(textRes);
            if (listener != null) {
                mCancel.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * Unlike the negative button, this listener is stored rather than set on the view, so confirm
     * clicks still pass through onClick and its close-or-keep logic.
     */
    public SimpleInputDialog setPositiveButton(CharSequence text, InputDialogListener listener) {
        if (mConfirm != null) {
            mConfirm.setText(text);
        }
        mInputDialogListener = listener;
        return this;
    }

    public SimpleInputDialog setPositiveButton(int textRes, InputDialogListener listener) {
        if (mConfirm != null) {
            mConfirm.setText(textRes);
        }
        mInputDialogListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_input_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_input_confirm) {
            if (mInputDialogListener != null) {
                boolean isClose = mInputDialogListener.onConfirmClicked(mEditText);
                if (isClose) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }

    public interface InputDialogListener {

        /**
         * 点击确定按钮事件
         *
         * @param editText editText
         * @return 是否关闭对话框
         */
        boolean onConfirmClicked(EditText editText);
    }
}
