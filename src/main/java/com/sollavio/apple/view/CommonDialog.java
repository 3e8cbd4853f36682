/*
 * Confirmation dialog built as a fragment. The Builder puts the message in the arguments bundle
 * and the listener on the instance. When the dialog is created, that same bundle is passed back to
 * whichever button is pressed.
 */
package com.sollavio.apple.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;

/**
 * 通用确认对话框（DialogFragment）：一段提示文字，确定/取消两个按钮
 */
public class CommonDialog extends DialogFragment {
    private static final String KEY_CONTENT = "content";
    /**
     * Builder assigns this directly and it is not saved in the arguments. When it is null, as on a
     * fresh instance the system recreates, onCreateDialog looks it up from the host.
     */
    private OnDialogButtonClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lookup order is the parent fragment first, then the activity. If neither implements the
        // interface, both buttons only dismiss.
        if (listener == null) {
            if (getParentFragment() instanceof OnDialogButtonClickListener) {
                listener = (OnDialogButtonClickListener) getParentFragment();
            } else if (getActivity() instanceof OnDialogButtonClickListener) {
                listener = (OnDialogButtonClickListener) getActivity();
            }
        }
        Dialog dialog = new Dialog(getActivity(), R.style.BaseDialog);
        dialog.setContentView(R.layout.base_dialog_notice);
        // Missing arguments become an empty bundle, so the message shows as empty and the button
        // callbacks still receive a non-null bundle.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(args.getString(KEY_CONTENT));
        dialog.findViewById(R.id.dialogEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On both buttons the fragment is dismissed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick(v, args);
                }
            }
        });
        dialog.findViewById(R.id.dialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNegativeClick(v, args);
                }
            }
        });
        return dialog;
    }

    public static class Builder {
        private String contentMessage;
        private OnDialogButtonClickListener listener;

        public Builder setContentMessage(String contentMessage) {
            this.contentMessage = contentMessage;
            return this;
        }

        public Builder setDialogButtonClickListener(OnDialogButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The message goes into the arguments so it survives recreation, while the listener is set
         * on the new instance only.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            Bundle args = new Bundle();
            args.putString(KEY_CONTENT, contentMessage);
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }

    public interface OnDialogButtonClickListener {
        void onPositiveClick(View view, Bundle bundle);

        void onNegativeClick(View view, Bundle bundle);
    }
}
