/*
 * Shows the card recharge form with the user's phone, a card number and a card password, and hands
 * the trimmed values to a ChargeListener once all three are non-empty. Two other tabs switch to
 * the minute and year recharge screens through the same listener. The listener must be set through
 * setChargeListener; until then each button tap is ignored.
 */
package com.sollavio.apple.mine.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.mine.activity.ChargeActivity;
import com.sollavio.base.ui.fragment.BaseFragment;

public class ChargeCardFragment extends BaseFragment {
    private ChargeActivity.ChargeListener chargeListener;
    private TextView tvPhone;
    private EditText etNum;
    private EditText etPassword;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_charge_card;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.tvMinute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chargeListener != null) {
                    chargeListener.changeToMinute();
                }
            }
        });
        view.findViewById(R.id.tvYear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chargeListener != null) {
                    chargeListener.changeToYear();
                }
            }
        });
        tvPhone = view.findViewById(R.id.tvPhone);
        // The phone comes from the logged-in user's info, so the phone check in check() only fails
        // when that value is empty.
        tvPhone.setText(UserInfoManger.getUserInfo().mobilePhone);
        etNum = view.findViewById(R.id.etNum);
        etPassword = view.findViewById(R.id.etPassword);
        view.findViewById(R.id.buttonPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read again after check() passes and trimmed the same way, so the
                // listener gets exactly what was validated.
                if (check()) {
                    String phone = tvPhone.getText().toString().trim();
                    String num = etNum.getText().toString().trim();
                    String pass = etPassword.getText().toString().trim();
                    if (chargeListener != null) {
                        chargeListener.chargeByCard(phone, num, pass);
                    }
                }
            }
        });
    }

    /**
     * Checks phone, card number and password in that order and stops at the first empty one,
     * showing its own toast. Whitespace-only input counts as empty because each value is trimmed
     * first.
     */
    private boolean check() {
        String phone = tvPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入充值号码");
            return false;
        }
        String num = etNum.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            showToast("请输入充值卡号");
            return false;
        }
        String pass = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            showToast("请输入充值密码");
            return false;
        }
        return true;
    }

    public void setChargeListener(ChargeActivity.ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
    }

    public ChargeActivity.ChargeListener getChargeListener() {
        return chargeListener;
    }
}
