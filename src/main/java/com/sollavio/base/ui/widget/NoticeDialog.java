/*
 * Confirmation dialog with a title, a message and cancel and enter views from base_dialog_notice.
 * Title and message can be set before or after the dialog is created. The setters store the value
 * and also write it into the views once onCreate has found them, and onCreate writes any stored
 * values. Cancel always dismisses the dialog and then calls its listener, while enter only calls
 * its listener.
 */
package com.sollavio.base.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavio.base.ui.R;

public class NoticeDialog extends BaseDialog {
    /**
     * Default title, shown until setTitle is called.
     */
    private String title = "提示";
    private TextView dialogMessage;
    private TextView dialogTitle;
    private View dialogCancel, dialogEnter;
    private CharSequence message;
    private ClickListener cancelClickListener;
    private ClickListener enterClickListener;

    public NoticeDialog(Context context) {
        super(context);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_notice);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        dialogMessage = findViewById(R.id.dialogMessage);
        dialogTitle = findViewById(R.id.dialogTitle);
        // Applies values stored by setters that ran before the dialog was created.
        setTitle(title);
        setMessage(message);
        dialogCancel = findViewById(R.id.dialogCancel);
        dialogEnter = findViewById(R.id.dialogEnter);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener receives an
                // already closed dialog.
                dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.click(NoticeDialog.this);
                }
            }
        });
        dialogEnter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Nothing dismisses the dialog here, so if no enter listener is set, tapping enter
                // leaves it open.
                if (enterClickListener != null) {
                    enterClickListener.click(NoticeDialog.this);
                }
            }
        });
    }

    public NoticeDialog setMessage(CharSequence message) {
        this.message = message;
        // Before onCreate the view is null, so only the field is stored and onCreate applies it
        // later.
        if (dialogMessage != null) {
            dialogMessage.setText(message);
        }
        return this;
    }

    public NoticeDialog setTitle(String title) {
        this.title = title;
        if (dialogTitle != null) {
            dialogTitle.setText(title);
        }
        return this;
    }

    public NoticeDialog setEnterClickListener(ClickListener clickListener) {
        this.enterClickListener = clickListener;
        return this;
    }

    public NoticeDialog setCancelClickListener(ClickListener clickListener) {
        this.cancelClickListener = clickListener;
        return this;
    }

    public interface ClickListener {
        /**
         * Receives the dialog that was clicked, typed as BaseDialog.
         */
        void click(BaseDialog dialog);
    }
}
