/*
 * Bottom-sheet dialog for choosing a payment method before paying a given amount. Two rows act as
 * a radio pair, and the pay button shows the amount as a whole number. Tapping it dismisses the
 * dialog and passes type 2 when radioWeChat is checked, otherwise 1, to ClickListener. show places
 * the window at the bottom at full width.
 */
package com.sollavio.apple.view;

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
    private RadioButton radioWeChat;
    private RadioButton radioAli;
    private float money;
    private ClickListener clickListener;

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
                // The radio buttons are made non-clickable below, so these rows are the only way
                // to change the choice, and each tap leaves exactly one checked.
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
        // The float is rounded half-up to two decimals and then intValue drops the fraction. For
        // example, 9.999f rounds to 10.00 and shows 10, while 12.5f shows 12.
        buttonPanel.setText("立即支付 " + new BigDecimal(money).setScale(2,BigDecimal.ROUND_HALF_UP).intValue() + " 元" );
        buttonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null ) {
                    // If radioWeChat is unchecked, including when neither is checked, the type is
                    // 1.
                    int type = radioWeChat.isChecked() ? 2 : 1; // 1 支付宝 2 微信
                    // Dismissing before the callback means the listener runs with the dialog
                    // already closing.
                    dismiss();
                    clickListener.click(ChargeTypeChooseDialog.this, type);
                }
            }
        });

        // Assigned after the listeners above, which only read these fields at click time.
        radioWeChat = findViewById(R.id.radioWeChat);
        radioAli = findViewById(R.id.radioAli);
        radioWeChat.setClickable(false);
        radioAli.setClickable(false);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Without a window there is nothing to lay out, so the default layout stays.
        if (window == null) {
            return;
        }

        Context context = getContext();
        // A finishing Activity keeps the default layout and skips the changes below.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied after super.show() so the window exists: pinned to the bottom, full width, and
        // as tall as its content.
        window.setGravity(Gravity.BOTTOM);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public interface ClickListener {
        void click(BaseDialog dialog, int type);
    }
}
