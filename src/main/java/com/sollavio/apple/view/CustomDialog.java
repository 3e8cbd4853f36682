/*
 * Dialog assembled by a Builder. It inflates a layout with a title, a slot for a view supplied by
 * the caller and one positive button, then sets that layout as the content of a new dialog.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

/**
 * 带标题、自定义内容和一个确定按钮的对话框，用Builder创建
 */
public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Only collects settings. Nothing is built until create(), and each create() inflates a new
     * layout for a new dialog.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private View contentView;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            View layout = View.inflate(context, R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.customDialogTitle)).setText(title);
            // The content view is optional. When given, it fills the width and wraps its height. A
            // view that already has a parent makes addView throw, so one view cannot go into two
            // created dialogs.
            if (contentView != null) {
                ((FrameLayout) layout.findViewById(R.id.customDialogContent)).addView(contentView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView positive = layout.findViewById(R.id.customDialogPositive);
            positive.setText(positiveText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, closing the dialog is left to that listener; without
                    // one, the button just dismisses.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
