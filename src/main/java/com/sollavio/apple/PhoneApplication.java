package com.sollavio.apple;

import android.content.Intent;

import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.util.ConfigService;
import com.sollavio.base.BaseApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存当前通话的CallBean，启动时初始化推送、融云，并启动配置服务
 */
public class PhoneApplication extends BaseApplication {

    private volatile CallBean mCallBean;

    public static PhoneApplication getInstance() {
        return (PhoneApplication) BaseApplication.getInstance();
    }

    public synchronized CallBean getCallBean() {
        return mCallBean;
    }

    public synchronized void setCallBean(CallBean callBean) {
        this.mCallBean = callBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initJPush();
        initRongIM();
        // 拉取线路配置、预加载通话记录
        startService(new Intent(this, ConfigService.class));
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initRongIM() {
    }
}
