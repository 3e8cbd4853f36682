/*
 * Call-control helpers. getITelephony reaches a hidden TelephonyManager method through reflection.
 * hangupCallPhone ends the call through TelecomManager. answerCallPhone accepts a ringing call,
 * falling back to headset-hook media-button broadcasts.
 */
package com.sollavio.apple.call;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class PhoneUtils {
	
	public static com.android.internal.telephony.ITelephony getITelephony(
			TelephonyManager telMgr) throws Exception {
		// getDeclaredMethod searches only the runtime class's own methods; any failure reaches the
		// caller as an exception.
		Method getITelephonyMethod = telMgr.getClass()
				.getDeclaredMethod("getITelephony");
		getITelephonyMethod.setAccessible(true);
		return (com.android.internal.telephony.ITelephony) getITelephonyMethod
				.invoke(telMgr);
	}
	
	/**
	 * Ends the current call through TelecomManager; any failure is only printed.
	 */
	public static void hangupCallPhone(Context cxt) {
		TelephonyManager telMgr = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		try {
			// ITelephony.endCall is gone since API 28; TelecomManager ends the call (ANSWER_PHONE_CALLS)
			((TelecomManager) cxt.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void answerCallPhone(Context cxt, TelephonyManager telMgr) {
		// First tries TelecomManager; if that throws, it sends a headset-hook key-up broadcast
		// guarded by a permission; if sending throws, it sends the same broadcast without the
		// permission. The telMgr argument is not read.
		try {
			// try default method
			((TelecomManager) cxt.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
		} catch (Exception e) {
			try {
				 // try the old way
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
				cxt.sendOrderedBroadcast(intent,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e2) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
				cxt.sendOrderedBroadcast(intent, null);
			}
		}
	}
	
}
