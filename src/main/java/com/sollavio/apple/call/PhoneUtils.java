package com.sollavio.apple.call;

import android.content.Context;
import android.telecom.TelecomManager;

/**
 * 通话控制
 */
public class PhoneUtils {

    /**
     * 挂断当前通话（需要ANSWER_PHONE_CALLS权限，没有权限时只打印异常）
     */
    public static void hangupCallPhone(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecomManager.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
