/*
 * Lets a logged-in user change their password: three fields are bound by
 * ChangePasswordActivity_ViewBinding, whose confirm button calls onViewClicked. That method checks
 * the input locally and stops at the first failed rule with a toast. It then sends the phone,
 * token, old and new password to Api.resetPassword and, on success, sends the user through
 * JumpIntent.gotoReLogin.
 */
package com.sollavio.apple.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ToastManager;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {

    EditText mOldPwdEt;
    EditText mNewPwdEt;
    EditText mNewPwdEt2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("修改密码");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Checks run in a fixed order, so only the first problem is reported; for example, an empty
     * old password is reported even if the two new entries also differ.
     */
    public void onViewClicked() {
        // Inputs are trimmed, so surrounding spaces are not part of the password and an entry of
        // only spaces counts as empty.
        String oldPwd = mOldPwdEt.getText().toString().trim();
        String newPwd = mNewPwdEt.getText().toString().trim();
        String newPwd2 = mNewPwdEt2.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastManager.getInstance().show("原密码不能为空");
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastManager.getInstance().show("新密码不能为空");
            return;
        }
        // Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail.
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            ToastManager.getInstance().show("新密码必须在6~16个字符");
            return;
        }

        // Compared after trimming, so "abc123 " against "abc123" counts as the same password.
        if (TextUtils.equals(oldPwd, newPwd)) {
            ToastManager.getInstance().show("新老密码不能相同");
            return;
        }
        if (!TextUtils.equals(newPwd, newPwd2)) {
            ToastManager.getInstance().show("新密码两次输入不一致");
            return;
        }

        startLoading();
        Map<String, Object> params = new HashMap<>();
        // Phone and token come from the stored user info, not from the form.
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("password", oldPwd);
        params.put("newPassword", newPwd);
        Api.resetPassword(params, new EntityOb<UserBean>(this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, UserBean data, String message) {
                stopLoading();
                if (isSuccess) {
                    JumpIntent.gotoReLogin(ChangePasswordActivity.this.context);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }
}
