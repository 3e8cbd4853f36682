/*
 * Collects a new password twice and, depending on the "type" extra, either registers the phone
 * number with an SMS validation code or resets a forgotten password with that code. The phone
 * number and code arrive as intent extras and are only forwarded to the server. The done button
 * checks both fields locally before either network call is made. On registration success the
 * returned user is stored and the main screen opens. On reset success this screen finishes with
 * RESULT_OK and opens the password login screen for the same phone, while server failures go to
 * JumpIntent.doPostServiceReturnMsg.
 */
package com.sollavio.apple.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    EditText mPaswdEt;
    EditText mConfirmPasdEt;
    Button mDoneBtn;
    TextView mTitleTv;
    ImageButton mClearConfirmBtn;
    ImageButton mClearPaswdIb;
    /**
     * Phone number and validation code from the launching intent; null if the extras were absent,
     * and put into the request map unchanged.
     */
    String mTelphone;
    String validateCode;
    private ImageView mBackIv;
    /**
     * 0 selects registration and 1 selects password reset. Any other value leaves the hints as set
     * in the layout, yet still takes the reset path on submit, because the submit branch only
     * tests for 0.
     */
    int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mPaswdEt = (EditText) findViewById(R.id.login_password);
        mConfirmPasdEt = (EditText) findViewById(R.id.login_password_confirm);
        AndroidUtil.setEditTextInhibitInputSpace(mPaswdEt);
        AndroidUtil.setEditTextInhibitInputSpace(mConfirmPasdEt);
        mDoneBtn = (Button) findViewById(R.id.register_next);
        mTitleTv = (TextView) findViewById(R.id.register_new_title);
        mClearConfirmBtn = (ImageButton) findViewById(R.id.login_password_clear_confirm);
        mClearPaswdIb = (ImageButton) findViewById(R.id.login_password_clear);
        mBackIv = findViewById(R.id.login_next_password);

        mTelphone = getIntent().getStringExtra("telphone");
        validateCode = getIntent().getStringExtra("validateCode");

        // Defaults to 0, so an intent without "type" is treated as registration.
        mType = getIntent().getIntExtra("type", 0);

        // Registration shows the title with plain hints, while reset hides the title and asks for
        // a new password.
        if (mType == 0) {//注册逻辑跳转过来的
            mPaswdEt.setHint("密码");
            mConfirmPasdEt.setHint("确认密码");

            mTitleTv.setVisibility(View.VISIBLE);
        } else if (mType == 1) {
            mPaswdEt.setHint("新密码");
            mConfirmPasdEt.setHint("确认新密码");

            mTitleTv.setVisibility(View.GONE);
        }
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mClearConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmPasdEt.setText("");
            }
        });
        mClearPaswdIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaswdEt.setText("");
            }
        });


        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty password, length
                // outside 6–16, empty confirmation, then mismatch. Example: "abc12" (5 chars)
                // fails the length check even if the confirmation matches.
                String npaswd = mPaswdEt.getText().toString();
                String ncPaswd = mConfirmPasdEt.getText().toString();

                if (TextUtils.isEmpty(npaswd)) {
                    RegisterActivity.this.showToast(mType == 0 ? "密码不能为空" : "新密码不能为空");
                    return;
                }

                // Length counts the raw characters, so passwords of exactly 6 or 16 characters
                // pass.
                if (npaswd.length() < 6 || npaswd.length() > 16) {
                    RegisterActivity.this.showToast(mType == 0 ? "密码必须在6~16个字符" : "新密码必须在8~16个字符");
                    return;
                }
                if (TextUtils.isEmpty(ncPaswd)) {
                    RegisterActivity.this.showToast(mType == 0 ? "确认密码不能为空" : "确认新密码不能为空");
                    return;
                }

                if (!ncPaswd.equals(npaswd)) {
                    RegisterActivity.this.showToast("两次密码不一致");
                    return;
                }

                // Only type 0 registers; every other type resets the password.
                if (mType == 0) {
                    register(npaswd);
                } else {
                    setPassword(npaswd);
                }


            }
        });
    }


    /**
     * Registers with the SMS validation code and logs the new user in.
     *
     * @param npaswd
     */
    private void register(final String npaswd) {
        // The loading indicator is shown before the request, and onDataDeal stops it on both
        // success and failure.
        startLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", mTelphone);
        map.put("validateCode", validateCode);
        map.put("password", npaswd);
        // bindToLifecycle() is passed so the request is tied to this activity's lifecycle.
        Api.registerValidateCode(map, new EntityOb<UserBean>(context, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isOK, int code, UserBean userBean, String msg) {
                RegisterActivity.this.stopLoading();
                if (isOK) {
                    // A successful response with a null user only hides the loading indicator and
                    // leaves the user on this screen.
                    if (null != userBean) {
                        // The user is set and saved before MainActivity starts, so the main screen
                        // finds the stored login.
                        UserInfoManger.setUserInfo(userBean);
                        UserInfoManger.save();
                        RegisterActivity.this.showToast(msg);
                        goActivity(MainActivity.class);
                        RegisterActivity.this.finish();
                    }
                } else {
                    JumpIntent.doPostServiceReturnMsg(RegisterActivity.this, isOK, msg, code, true);
                }
            }
        });
    }

    /**
     * Resets a forgotten password with the SMS validation code, then goes back to login.
     *
     * @param npaswd
     */
    private void setPassword(final String npaswd) {
        startLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", mTelphone);
        map.put("validateCode", validateCode);
        map.put("password", npaswd);
        Api.resetForgotedPwd(map, new EntityOb<String>(context, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isOK, int code, String str, String msg) {
                RegisterActivity.this.stopLoading();
                if (isOK) {
                    // The result is set before finish so the caller receives RESULT_OK. The login
                    // screen then gets the phone number so the user can sign in with the new
                    // password.
                    RegisterActivity.this.setResult(Activity.RESULT_OK);
                    RegisterActivity.this.finish();
                    Intent intent = new Intent(RegisterActivity.this, LoginNextActivity.class);
                    intent.putExtra("telphone", mTelphone);
                    startActivity(intent);
                    RegisterActivity.this.showToast("密码修改成功，请重新登录");
                } else {
                    JumpIntent.doPostServiceReturnMsg(RegisterActivity.this, isOK, msg, code, true);
                }
            }
        });
    }


}
