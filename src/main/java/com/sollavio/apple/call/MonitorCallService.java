/*
 * Started service that watches the phone's call state through a PhoneStateListener and drives
 * CallBackOver as the callback call progresses. Ringing or answering stops the dial ring, and
 * answering also allows the mic to be opened. Only when an answered call returns to idle does it
 * disallow the mic, close the overlay and stop itself. The listener is registered once, on the
 * first start, and is unregistered in onDestroy.
 */
package com.sollavio.apple.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 回拨请求成功后监听来电状态: 服务器的回拨来电响铃时停掉拨号铃声, 接通后可开免提,
 * 通话结束后关闭拨号浮窗并停止自己.
 */
public class MonitorCallService extends Service {
    private static final String LOGTAG = "MonitorCallService";

    private TelephonyManager mTelephonyManager;
    /**
     * Set on the first off-hook state and never cleared, so only an idle state that comes after an
     * answered call ends the service.
     */
    private boolean isOffHook;

    private final PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            DebugLog.d(LOGTAG, "onCallStateChanged state=" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    CallBackOver.getInstance().stopDialRing();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isOffHook = true;
                    CallBackOver.getInstance().stopDialRing();
                    CallBackOver.getInstance().setCanOpenMic(true);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 注册时也会收到一次空闲状态, 只有接通过的通话结束才关闭浮窗
                    if (isOffHook) {
                        CallBackOver.getInstance().setCanOpenMic(false);
                        CallBackOver.getInstance().doCloseOverLay();
                        stopSelf();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The null check makes repeated startService calls reuse the one registration instead
            // of adding another.
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // START_NOT_STICKY means the system does not restart the service if it is killed, so the
        // watch ends with the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mTelephonyManager != null) {
            // LISTEN_NONE removes the listener so no state changes reach a destroyed service.
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and is used only through startService.
        return null;
    }
}
