package com.sollavio.apple.chat.base;

import com.sollavio.apple.PhoneApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongAuthImageDownloader;

/**
 * 融云辅助类
 */
public class RongHelper {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile RongHelper instance;

    private RongHelper() {
    }

    public static RongHelper getInstance() {
        if(instance==null) {
            synchronized(RongHelper.class) {
                if(instance==null) {
                    instance = new RongHelper();
                }
            }
        }
        return instance;
    }

    public void initRongIMCloud() {
        // 前台服务（通知"国盾云微聊正在运行中"），让聊天在后台保持运行
        android.support.v4.content.ContextCompat.startForegroundService(PhoneApplication.getInstance(),
                new android.content.Intent(PhoneApplication.getInstance(), com.sollavio.apple.chat.service.ChatForegroundService.class));
        // The image downloader is set before RongIM.init, so the first image load uses it; 3000
        // and 15000 are passed as timeouts.
        RongContext.setImageLoaderDownloader(new RongAuthImageDownloader(PhoneApplication.getInstance(),3000, 15000));
        RongIM.init(PhoneApplication.getInstance(), "YOUR_RONG_APP_KEY");
    }
}
