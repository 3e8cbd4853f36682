/*
 * Dialog offering two call methods. The first item reports index 0 and the second reports index 1
 * to a listener, which also receives the dialog itself. Cancel just dismisses.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

/**
 * 拨号方式选择：0 直拨，1 回拨；选择后是否关闭由监听决定
 */
public class CallWayChooseDialog extends BaseDialog {
    /**
     * This may stay null, in which case taps on the two items do nothing.
     */
    private ClickListener listener;

    public CallWayChooseDialog(Context context) {
        super(context);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_two_choose);
        TextView vItem1 = findViewById(R.id.vItem1);
        vItem1.setText("直拨拨号");
        TextView vItem2 = findViewById(R.id.vItem2);
        vItem2.setText("回拨拨号");
        vItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; the listener receives the dialog so it can
                // close it after acting.
                if (listener != null) {
                    listener.click(CallWayChooseDialog.this, 0);
                }
            }
        });
        vItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(CallWayChooseDialog.this, 1);
                }
            }
        });
        // Cancel only dismisses and never calls the listener.
        findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ClickListener {
        void click(BaseDialog dialog, int index);
    }
}
