/*
 * Unpacks a BasicResponse into its flag, code, payload and status message and passes them to the
 * abstract four-argument onDataDeal that subclasses implement, also sending the user to log in
 * again when the server answers with code 201.
 */
package com.sollavio.apple.retrofit;

import android.content.Context;

import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.utils.AndroidUtil;
import com.sollavio.base.utils.ToastManager;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.disposables.Disposable;

public abstract class EntityOb<T> extends BaseOb<BasicResponse<T>> {
    private Context context;

    public EntityOb(Context context) {
        this.context = context;
    }

    public EntityOb(Context context, LifecycleTransformer<BasicResponse<T>> lifecycle) {
        super(lifecycle);
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
    }

    @Override
    public void onDataDeal(BasicResponse<T> data) {
        if (data != null) {
            // Code 201 shows a login-expired toast and opens re-login, yet the response is still
            // forwarded below.
            if (data.getCode() == 201) {
                ToastManager.getInstance().show("登录信息已过期，请重新登录");
                JumpIntent.gotoReLogin(context);
            }
            onDataDeal(data.isFlag(), data.getCode(), data.getData(), data.getStatusmsg());
        } else {
            // A null response becomes flag false and code -1, with the network message only when
            // offline.
            onDataDeal(false, -1, null,
                    !AndroidUtil.isConnected(context) ? "请求失败,请检查网络后再试" : "请求出现错误");
        }
    }

    public abstract void onDataDeal(boolean flag, int code, T data, String statusmsg);

}
