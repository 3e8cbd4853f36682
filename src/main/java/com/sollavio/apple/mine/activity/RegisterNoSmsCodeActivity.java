/*
 * Registers a phone number with a password only, without an SMS code. It reuses the registration
 * layout, checks the two password fields when the done button is pressed, and posts phone and
 * password to Api.register. On success the returned user becomes the stored current user and the
 * main screen replaces this one. On failure the server code and message go to
 * JumpIntent.doPostServiceReturnMsg.
 */
package com.sollavio.apple.mine.activity;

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

public class RegisterNoSmsCodeActivity extends BaseActivity {
    EditText mPaswdEt;
    EditText mConfirmPasdEt;
    Button mDoneBtn;
    TextView mTitleTv;
    ImageButton mClearConfirmBtn;
    ImageButton mClearPaswdIb;
    /**
     * Phone number from the "telphone" extra; null if absent, and sent unchanged.
     */
    String mTelphone;
    private ImageView mBackIv;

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

        // Hints and title are fixed here because this screen only handles registration.
        mPaswdEt.setHint("密码");
        mConfirmPasdEt.setHint("确认密码");
        mTitleTv.setVisibility(View.VISIBLE);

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
                // Validation stops at the first failing rule: empty password, length outside 6 to
                // 16 characters, empty confirmation, then mismatch. For example, a 17-character
                // password is rejected even if the confirmation is identical.
                String npaswd = mPaswdEt.getText().toString();
                String ncPaswd = mConfirmPasdEt.getText().toString();

                if (TextUtils.isEmpty(npaswd)) {
                    RegisterNoSmsCodeActivity.this.showToast("密码不能为空");
                    return;
                }

                if (npaswd.length() < 6 || npaswd.length() > 16) {
                    RegisterNoSmsCodeActivity.this.showToast("密码必须在6~16个字符");
                    return;
                }
                if (TextUtils.isEmpty(ncPaswd)) {
                    RegisterNoSmsCodeActivity.this.showToast("确认密码不能为空");
                    return;
                }

                // The comparison is exact and case-sensitive, so "Abc123" and "abc123" count as
                // different.
                if (!ncPaswd.equals(npaswd)) {
                    RegisterNoSmsCodeActivity.this.showToast("两次密码不一致");
                    return;
                }

                register(npaswd);
            }
        });
    }



    /**
     * Registers without an SMS validation code and logs the new user in.
     *
     * @param npaswd
     */
    private void register(final String npaswd) {
        // Loading starts before the request and is stopped first thing in the callback, whatever
        // the outcome.
        startLoading();
        Map<String, Object> map = new HashMap<>();
        // Only phone and password are sent; no validation code key is put into the map.
        map.put("mobilePhone", mTelphone);
        map.put("password", npaswd);
        Api.register(map, new EntityOb<UserBean>(context, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isOK, int code, UserBean userBean, String msg) {
                RegisterNoSmsCodeActivity.this.stopLoading();
                if (isOK) {
                    // A success with no user body leaves the screen open with nothing stored.
                    if (null != userBean) {
                        UserInfoManger.setUserInfo(userBean);
                        UserInfoManger.save();
                        RegisterNoSmsCodeActivity.this.showToast(msg);
                        // The main screen is started and this one finished, so pressing back from
                        // the main screen will not return here.
                        goActivity(MainActivity.class);
                        RegisterNoSmsCodeActivity.this.finish();
                    }
                } else {
                    JumpIntent.doPostServiceReturnMsg(RegisterNoSmsCodeActivity.this, isOK, msg, code, true);
                }
            }
        });
    }


}
