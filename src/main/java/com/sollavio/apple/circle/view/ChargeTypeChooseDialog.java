/*
 * Bottom payment dialog that shows the amount and lets the user pick one of two payment channels.
 * A click on either channel row checks that row's radio and clears the other. The pay button
 * closes the dialog and reports the chosen type to the ClickListener.
 */
package com.sollavio.apple.circle.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

import java.math.BigDecimal;

public class ChargeTypeChooseDialog extends BaseDialog {

    private ClickListener clickListener;
    private RadioButton radioWeChat, radioAli;

    private float money;

    public ChargeTypeChooseDialog(Context context, float money, ClickListener clickListener) {
        super(context);
        this.money = money;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_type_choose);
        findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.vWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioWeChat.setChecked(true);
                radioAli.setChecked(false);
            }
        });
        findViewById(R.id.vAli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioWeChat.setChecked(false);
                radioAli.setChecked(true);
            }
        });
        Button buttonPanel = findViewById(R.id.buttonPanel);
        // Rounds to two decimals, then intValue drops the fraction. For example, 12.5 becomes
        // 12.50 and then 12, so the label shows whole units only.
        int money = new BigDecimal(this.money).setScale(2, BigDecimal.ROUND_HALF_UP).intValue();
        buttonPanel.setText("立即支付 " + String.valueOf(money) + " 元");
        buttonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no listener was given. If neither radio is checked, the
                // reported type is 1.
                if (clickListener != null) {
                    // 2: 微信, 1: 支付宝
                    int type = radioWeChat.isChecked() ? 2 : 1;
                    // dismiss runs before the callback, so the listener receives a dialog that is
                    // already closed.
                    dismiss();
                    clickListener.click(ChargeTypeChooseDialog.this, type);
                }
            }
        });
        // These fields are looked up after the click listeners are set. That works because the
        // listeners read them only when a click happens.
        radioWeChat = findViewById(R.id.radioWeChat);
        radioAli = findViewById(R.id.radioAli);
        // Making the radios non-clickable leaves the two row views as the only way to change the
        // choice.
        radioWeChat.setClickable(false);
        radioAli.setClickable(false);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        // Same full-width bottom sizing as the show() in BottomChooseDialog, and skipped in the
        // same two cases.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public interface ClickListener {
        void click(BaseDialog dialog, int type);
    }
}
