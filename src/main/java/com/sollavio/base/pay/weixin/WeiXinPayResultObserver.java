package com.sollavio.base.pay.weixin;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：微信支付结果观察者
 */
public class WeiXinPayResultObserver {
    /**
     * Static list shared by all callers; a registered observer stays referenced until
     * unregistered.
     */
    private static List<IPayResultObserver> observers = new ArrayList<>();

    public static WeiXinPayResultObserver getInstance() {
        if (mInstance == null) {
            synchronized (WeiXinPayResultObserver.class) {
                if (mInstance == null) {
                    mInstance = new WeiXinPayResultObserver();
                }
            }
        }
        return mInstance;
    }

    private static WeiXinPayResultObserver mInstance;

    public void registerPayResultObserver(IPayResultObserver observer) {
        // Duplicates are not checked, so registering twice delivers each result twice.
        observers.add(observer);
    }

    public void unRegisterPayResultObserver(IPayResultObserver observer) {
        observers.remove(observer);
    }

    public void notify(boolean success, String data) {
        // Not synchronized, and unregistering from inside payResult during this loop throws
        // ConcurrentModificationException.
        for (IPayResultObserver observer : observers) {
            observer.payResult(success, data);
        }
    }

    public interface IPayResultObserver {
        void payResult(boolean success, String data);
    }

}
