/*
 * Starts an Alipay payment from a signed order string through the SDK's PayTask on a new
 * background thread. It wraps the returned map in PayResult and passes the status and result text
 * to a PayCallBack. That callback runs on the background thread, not the main thread, so callers
 * must switch threads before they touch views.
 */
package com.sollavio.base.pay.ali;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.sollavio.base.pay.PayCallBack;
import com.sollavio.base.pay.PayResult;

import java.util.Map;

/**
 * 类说明：支付宝支付
 */
public class AliPayer {

    private static AliPayer instance;

    private AliPayer() {
    }

    /**
     * Creates the single shared payer on first use, checking twice so that only one thread builds
     * it.
     */
    public static AliPayer getInstance() {
        if (instance == null) {
            synchronized (AliPayer.class) {
                if (instance == null) {
                    instance = new AliPayer();
                }
            }
        }
        return instance;
    }

    /**
     * @param activity
     * @param signData 签名
     */
    public void pay(final Activity activity, final String signData, final PayCallBack callback) {
        // A null activity or an empty order string reports status "-1" at once on the caller's
        // thread, and no thread is started.
        if (activity == null || TextUtils.isEmpty(signData)) {
            if (callback != null) {
                callback.payResult("-1","缺失必要支付信息");
            }
        } else {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the payment flow ends, which is why this runs off the
                    // main thread.
                    Map<String, String> result = alipay.payV2(signData, true);
                    Log.i("msp", result.toString());

                    PayResult payResult = new PayResult(result);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (callback != null) {
                        callback.payResult(resultStatus, resultInfo);
                    }
                }
            };
            // 在子线程中执行支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

}
