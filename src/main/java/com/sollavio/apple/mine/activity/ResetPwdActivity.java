/*
 * Changes the logged-in user's password and then forces a fresh login. ButterKnife fills the
 * toolbar, button and three text fields before initView wires the listeners. Submit checks the new
 * password fields locally, then calls the reset endpoint with the stored phone and token. On
 * success the returned token and passwords overwrite the stored user, which is saved and used for
 * a server logout. A confirmed logout clears local user data, broadcasts ACTION_APP_EXIT locally
 * and opens the login screen.
 */
package com.sollavio.apple.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.ui.activity.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPwdActivity extends BaseActivity {

    /**
     * Assigned by ResetPwdActivity_ViewBinding during ButterKnife.bind; null before bind and after
     * unbind.
     */
    Toolbar mToolbar;
    View mCommitBtn;

    EditText mOldPwd;
    EditText mNewPwd;
    EditText mNewPwd2;

    /**
     * Snapshot of the current user taken in initView and refreshed in logout; it supplies the
     * phone and token for both requests.
     */
    private UserBean mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_activity);
        // Must run before initView, which dereferences the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        mUserInfo = UserInfoManger.getUserInfo();
        mToolbar.setNavigationOnClickListener(view -> finish());
        CheckBox seePwd = findViewById(R.id.see_pwd);
        // Checked shows the new password as plain text and unchecked masks it; the old password
        // field has no toggle.
        seePwd.setOnCheckedChangeListener((compoundButton, ischecked) -> {
            if (ischecked) {
                mNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        CheckBox seePwd2 = findViewById(R.id.see_pwd_again);
        seePwd2.setOnCheckedChangeListener((compoundButton, ischecked) -> {
            if (ischecked) {
                mNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        mCommitBtn.setOnClickListener(view -> doCommit());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the new password pair is checked: both fields non-empty and equal, then different from
     * the old password. An empty old password is not rejected here.
     */
    private void doCommit() {
        String oldPwd = mOldPwd.getText().toString();
        String newPwd = mNewPwd.getText().toString();
        String newPwd2 = mNewPwd2.getText().toString();
        if (!checkDataValid(newPwd, newPwd2)) {
            // Example: "abc" and "abd" show this toast, while "abc"/"abc" with old password "abc"
            // shows the same-password toast.
            Toast.makeText(this, "请再次确认新密码", Toast.LENGTH_SHORT).show();
        } else if (oldPwd.equals(newPwd)) {
            Toast.makeText(this, "新老密码不能相同", Toast.LENGTH_SHORT).show();
        } else {
            resetPassword(oldPwd, newPwd);
        }
    }

    private boolean checkDataValid(String newPwd, String newPwd2) {
        // True only when both strings are non-empty and equal; ("", "") gives false.
        return !(TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd2)) && newPwd.equals(newPwd2);
    }

    /**
     * Changes the password, stores the returned credentials and then logs out.
     *
     * @param oldPwd
     * @param newPwd
     */
    private void resetPassword(String oldPwd, String newPwd) {
        String phone = mUserInfo.mobilePhone;
        String token = mUserInfo.token;
        // The request runs on a new thread and results arrive on the main thread, so the callbacks
        // can show toasts and start activities.
        RetrofitManager.getmInstance().getApiService().resetPassword(phone, token, oldPwd, newPwd).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                                                                                            Subscriber<BasicResponse<UserBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the user sees no message.
                Log.e("ResetPaswsword", "退出失败：" + e.getMessage());
            }

            @Override
            public void onNext(BasicResponse<UserBean> basicResponse) {
                Log.e("ResetPaswsword", "修改密码成功:" + basicResponse.toString());

                if (basicResponse.isFlag()) {
                    showToast("修改密码成功");
                    // The new token is saved before logout because logout reads the token back
                    // from the stored user.
                    UserInfoManger.getUserInfo().token = basicResponse.getData().token;
                    UserInfoManger.getUserInfo().loginPassword = basicResponse.getData().loginPassword;
                    UserInfoManger.getUserInfo().password = basicResponse.getData().password;
                    UserInfoManger.save();
                    logout();
                } else {
                    // A rejected request passes its status message and code on and leaves the
                    // stored user unchanged.
                    JumpIntent.doPostServiceReturnMsg(ResetPwdActivity.this, basicResponse.isFlag(), basicResponse.getStatusmsg(), basicResponse.getCode(), false);
                }
            }
        });
    }

    /**
     * Logs out on the server, clears the local user and returns to the login screen.
     */
    private void logout() {
        // Re-reads the stored user so the token returned by the reset is the one sent.
        mUserInfo = UserInfoManger.getUserInfo();
        String phone = mUserInfo.mobilePhone;
        String token = mUserInfo.token;
        RetrofitManager.getmInstance().getApiService().logout(phone, token).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("LogOut", "退出失败：" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        if (response.isFlag()) {
                            // Local data is cleared only after the server confirms the logout; the
                            // broadcast lets local receivers react before the login screen opens.
                            UserInfoManger.logout();
                            sendLocalBroadcast(ResetPwdActivity.this, new Intent("ACTION_APP_EXIT"));
                            goActivity(LoginActivity.class);
                        } else {
                            JumpIntent.doPostServiceReturnMsg(ResetPwdActivity.this, response.isFlag(), response.getStatusmsg(), response.getCode(), false);
                        }
                    }
                });
    }
}
