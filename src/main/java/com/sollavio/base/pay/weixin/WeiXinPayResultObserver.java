/*
 * Passes a WeiXin payment outcome to every registered IPayResultObserver. The observer list is
 * static, so every caller of getInstance shares it, and entries stay until they are removed.
 * Duplicates are kept, so an observer added twice is notified twice.
 */
package com.sollavio.base.pay.weixin;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：微信支付结果观察者
 */
public class WeiXinPayResultObserver {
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
        observers.add(observer);
    }

    public void unRegisterPayResultObserver(IPayResultObserver observer) {
        // List.remove drops only the first equal entry, so an observer added twice needs two
        // calls.
        observers.remove(observer);
    }

    public void notify(boolean success, String data) {
        // Not synchronized; iterates over a copy so observers may unregister from inside
        // payResult.
        for (IPayResultObserver observer : new ArrayList<>(observers)) {
            observer.payResult(success, data);
        }
    }

    public interface IPayResultObserver {
        void payResult(boolean success, String data);
    }

}
