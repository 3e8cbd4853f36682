/*
 * Settings menu. onCreate sets up the header and registers this activity as the click handler for
 * six rows, and onClick dispatches by view id, opening one screen per row. Logout first asks for
 * confirmation. A confirmed logout sends the phone and token to the server on a new thread, and
 * either a reply or an error sends the user to re-login.
 */
package com.sollavio.apple.mine.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.CallWayChooseActivity;
import com.sollavio.apple.call.activity.LineChooseActivity;
import com.sollavio.apple.chat.personalcenter.BlackListActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.ui.widget.NoticeDialog;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置：线路选择、拨号方式、修改密码、关于、黑名单、退出登录
 */
public class SettingMoreActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_more);
        HeadBar headBar = findView(R.id.headBar);
        headBar.setTitle("设置");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These ids must match the branches in onClick; a registered id with no branch does
        // nothing when tapped.
        findView(R.id.settingLine, this);
        findView(R.id.settingCallWay, this);
        findView(R.id.settingPassword, this);
        findView(R.id.settingAbout, this);
        findView(R.id.settingBlackList, this);
        findView(R.id.settingLogout, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingLine) {
            goActivity(LineChooseActivity.class);
        } else if (id == R.id.settingCallWay) {
            goActivity(CallWayChooseActivity.class);
        } else if (id == R.id.settingPassword) {
            goActivity(ChangePasswordActivity.class);
        } else if (id == R.id.settingAbout) {
            goActivity(AboutMeActivity.class);
        } else if (id == R.id.settingBlackList) {
            goActivity(BlackListActivity.class);
        } else if (id == R.id.settingLogout) {
            // Only the dialog's enter button proceeds. It dismisses the dialog first so the dialog
            // does not stay over the loading state.
            NoticeDialog dialog = new NoticeDialog(context);
            dialog.setMessage("确定退出登录?");
            dialog.setEnterClickListener(new NoticeDialog.ClickListener() {
                @Override
                public void click(BaseDialog dialog) {
                    dialog.dismiss();
                    logout();
                }
            });
            dialog.show();
        }
    }

    /**
     * 通知服务器退出；无论成功与否都清除本地登录并回到登录页
     */
    private void logout() {
        // Read once before the request; the request carries this user's phone and token.
        UserBean user = UserInfoManger.getUserInfo();
        startLoading();
        // The request runs on a new thread, and results are observed on the main thread so the
        // loader and navigation can touch the UI.
        RetrofitManager.getmInstance().getApiService().logout(user.mobilePhone, user.token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                        stopLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request still ends the same way as a success: the loader stops
                        // and the user goes to re-login.
                        Log.e("LogOut", "退出失败：" + e.getMessage());
                        stopLoading();
                        JumpIntent.gotoReLogin(context);
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        // Any reply leads to re-login whatever its flag or code; the response
                        // content is not checked.
                        JumpIntent.gotoReLogin(context);
                    }
                });
    }
}
