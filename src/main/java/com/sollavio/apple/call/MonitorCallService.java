package com.sollavio.apple.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sollavio.apple.util.Constants;
import com.sollavio.base.utils.CacheUtil;

/**
 * 回拨请求发出后监听来电：开启了自动接听时接起回拨来电；通话接通后关闭等待浮层并结束自己
 */
public class MonitorCallService extends Service {
    private static final String LOGTAG = "MonitorCallService";
    private TelephonyManager mTelephonyManager;

    private final PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            DebugLog.d(LOGTAG, "onCallStateChanged state=" + state);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (CacheUtil.getInstance().getBoolean(Constants.Cache_Key_CALL_AUTO_RECEIVRE, false)) {
                    try {
                        ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                CallBackOver.getInstance().hide(MonitorCallService.this);
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
