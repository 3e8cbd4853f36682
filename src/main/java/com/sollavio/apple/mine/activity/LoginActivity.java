/*
 * Entry screen for phone login. The user must accept the agreements and enter an 11-character
 * number, then checkMobile asks the server whether the number is registered. A true flag saves the
 * number to preferences and opens LoginNextActivity; otherwise IdentifyCodeActivity opens with
 * type 0 to verify the number. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes this screen when the login-success action arrives. Two click handlers open the
 * user agreement and privacy policy pages in a web view.
 */
package com.sollavio.apple.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.NormalWebViewActivity;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.MD5Util;
import com.sollavio.base.utils.PreferencesUtils;
import com.sollavio.base.utils.ToastManager;
import com.blankj.utilcode.util.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    private final String LOGTAG = "LoginActivity";

    private static final int REQUEST_NEXT_PAGE = 1;

    private Button mNextBtn;
    private EditText mTelphoneEt;
    private CheckBox mCkAgree;

    private ImageButton mClearPhoneIb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new);
        mClearPhoneIb = (ImageButton)findViewById(R.id.login_telphone_clear);
        mTelphoneEt = (EditText) findViewById(R.id.login_telphone);
        mNextBtn = (Button) findViewById(R.id.login_next);
        mCkAgree = findViewById(R.id.ck_agree);
        mClearPhoneIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the number and puts the hint text back.
                mTelphoneEt.setText("");
                mTelphoneEt.setHint("手机号码");
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: agreement checkbox, non-empty input, then a length of
                // exactly 11. Only the length is tested, so any 11-character text passes.
                if (!mCkAgree.isChecked()) {
                    ToastUtils.showShort("请先同意用户协议和隐私政策！");
                    return;
                }
                String phone = mTelphoneEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.length() != 11) {
                    Toast.makeText(LoginActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkMobile(phone);
            }
        });

        // Registered here with an action filter and kept until onDestroy unregisters it.
        mLoginSuccessReceiver = new LoginSuccessChangedReceiver();
        IntentFilter loginSuccessFilter = new IntentFilter();
        loginSuccessFilter.addAction(ACTION_LOGINSUCCESS_MEMNBERCHANGED);
        this.registerReceiver(mLoginSuccessReceiver, loginSuccessFilter);
    }

    private void checkMobile(final String phone) {
        // Made unclickable while the check is pending, to stop repeat taps. Both onError and
        // onNext make it clickable again.
        mNextBtn.setClickable(false);
        // The server receives the raw phone number together with its MD5 hash.
        final String md5_phone = MD5Util.MD5(phone);
        Log.e("CheckRegis", phone + "  " + md5_phone);
        startLoading();
        RetrofitManager.getmInstance().getApiService().checkIsReg(phone, md5_phone).subscribeOn(Schedulers.newThread())
                .observeOn
                        (AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                        stopLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("CheckRegis", "账号检测失败");
                        mNextBtn.setClickable(true);
                        stopLoading();
                        ToastManager.getInstance().show("账号检测失败");
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        Log.e("CheckRegis", "账号检测成功:" + response.toString());
                        mNextBtn.setClickable(true);
                        // A true flag saves the number under sp_phone and goes to
                        // LoginNextActivity. Any other response, including a refusal, leads to
                        // IdentifyCodeActivity with type 0.
                        if (response.isFlag()) {
                            Intent intent = new Intent(LoginActivity.this, LoginNextActivity.class);
                            PreferencesUtils.putString(LoginActivity.this, "sp_phone", phone);
                            intent.putExtra("telphone", phone);
                            LoginActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, IdentifyCodeActivity.class);
                            intent.putExtra("telphone", phone);
                            intent.putExtra("type", 0);
                            LoginActivity.this.startActivity(intent);

                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoginSuccessReceiver != null) {
            unregisterReceiver(mLoginSuccessReceiver);
        }
    }

    /**
     * The action that the receiver's filter matches; a broadcast carrying it closes this screen.
     */
    public static final String ACTION_LOGINSUCCESS_MEMNBERCHANGED = "com.garsaria.loginsuccess";
    LoginSuccessChangedReceiver mLoginSuccessReceiver;

    public class LoginSuccessChangedReceiver extends BroadcastReceiver {
        private static final String TAG = "NormalBroadcast";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; receiving the broadcast alone finishes the
            // screen.
            finish();
        }
    }

    /**
     * Takes a View so it can act as a click handler. It opens the user agreement page in
     * NormalWebViewActivity, titled 用户协议.
     */
    public void userAgreementClick(View view){
        NormalWebViewActivity.launcher(view.getContext(), "http://www.app-site.example/agreement/user-agreement.html", "用户协议");
    }

    /**
     * Same pattern as userAgreementClick, but it opens the privacy policy page, titled 隐私政策.
     */
    public void privacyAgreementClick(View view){
        NormalWebViewActivity.launcher(view.getContext(), "http://www.app-site.example/agreement/privacy-agreement.html", "隐私政策");
    }

}
