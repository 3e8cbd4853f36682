/*
 * Dialing overlay for calls placed through an ISipService that it gets from MainActivity. It
 * reuses the base window, ring and timer, but routes hang-up and speaker toggling to the service.
 * It does not start the monitor service, and its callPhone and minimize button do nothing. onState
 * is meant to be called on each call-state change. It stops the ring once the call is early,
 * connecting or confirmed. On disconnect it either records a call log and closes, or shows the
 * callback prompt.
 */
package com.normetix.widgets;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.provider.CallLog;
import android.view.View;

import com.sollavio.apple.call.CallLogInstance;
import com.sollavio.apple.home.activity.MainActivity;
import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.utils.DebugLog;
import com.garsaria.R;

public class SipDialingOverLay extends DialingOverlay {
	private static final String LOGTAG = "SipDialingOverLay";
	/**
	 * Hides the base field, so DialingOverlay.getInstance and this method return different
	 * objects; both still share the static mContext and mOverlay.
	 */
	public static SipDialingOverLay sInstance;

	public static SipDialingOverLay getInstance() {
		if (sInstance == null) {
			sInstance = new SipDialingOverLay();
		}
		return sInstance;
	}

	/**
	 * Returns a service only while the last context passed to show is a MainActivity.
	 */
	public ISipService getSipService() {
		Context context = getContext();
		if (context == null || !(context instanceof MainActivity)) {
			return null;
		}
		MainActivity activity = (MainActivity) context;
		return activity.getSipService();
	}

	public boolean isShow() {
		return (mOverlay != null);
	}

	@Override
	protected void playDialRing(int type) {
		super.playDialRing(TYPE_DIRECT_RING);
	}

	public void answer() {
	}

	public void doMinWindowBtn() {
        return;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Sets isHangUp before the call ends, so onState's disconnect branch writes the log and closes
	 * instead of offering callback. Returns quietly when there is no service or no active call.
	 */
	public void doHangupBtn() {
		mHandler.removeCallbacksAndMessages(null);
		isHangUp = true;
		hide(mContext);
		ISipService service = getSipService();
		if (service == null) {
			return;
		}
		try {
			SipCallSession call = getActiveCallInfo();
			if (call == null) {
				return;
			}
			service.hangup(call.getCallId(), 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns before flipping the flag when no service is available, so the icon and state stay in
	 * step with what the service was last told.
	 */
	@Override
	protected void doMicBtn() {
		if (!isCanOpenMic) {
			return;
		}
		ISipService service = getSipService();
		if (service == null) {
			return;
		}
		isOpenMic = !isOpenMic;
		DebugLog.i(LOGTAG, "doMicBtn isOpenMic=" + isOpenMic);
		Drawable drawable;
		if (isOpenMic) {
			drawable = mContext.getResources().getDrawable(R.drawable.calling_hands_free_open);
		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.callback_calling_hands_free);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mMicBtn.setCompoundDrawables(null, drawable, null, null);
		try {
			service.setSpeakerphoneOn(isOpenMic);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private long mCallTime;
	/**
	 * With no active call, the overlay simply closes. On NULL or DISCONNECTED it unregisters the
	 * SIP call on MainActivity, which assumes the context is one. CALLING or INCOMING enables the
	 * speaker toggle two seconds later, records the start time and starts the counter.
	 */
	public void onState() {
		SipCallSession call = getActiveCallInfo();
		if (call == null) {
			hideDialingOverlay();
			return;
		}
		int state = call.getCallState();
		switch (state) {
		case SipCallSession.InvState.NULL:
		case SipCallSession.InvState.DISCONNECTED:
			((MainActivity) getContext()).unRegisterSipCall();
			DebugLog.i(LOGTAG, "onState =" + state + ";isClickCallBack=" + isClickCallBack + ";isHangUp=" + isHangUp);
			if (!isClickCallBack) {
				if (isHangUp) {
					addCallLog();
					hideDialingOverlay();
				} else {
					displayCallBackBtn();
				}
			}
			break;
		case SipCallSession.InvState.CALLING:
		case SipCallSession.InvState.INCOMING:
			setCanOpenMic(true);
			// Milliseconds since the epoch; addLastedCallLog stores it as the log entry's date.
			mCallTime = System.currentTimeMillis();
			updateDialUI();
			break;
		case SipCallSession.InvState.EARLY:
		case SipCallSession.InvState.CONNECTING:
		case SipCallSession.InvState.CONFIRMED:
			stopDialRing();
			break;
		default:
			break;
		}
	}

	private void addCallLog() {
		final ContentValues values = new ContentValues();
		addLastedCallLog(values);
	}

	/**
	 * Writes an outgoing entry with this call's start time. When mCallBean is null, only type and
	 * date are stored. Insert failures are caught and only printed.
	 */
	private void addLastedCallLog(ContentValues values) {
		ContentResolver cr = getContext().getContentResolver();
		if (mCallBean != null) {
			values.put(CallLog.Calls.NUMBER, mCallBean.getCallNum());
			values.put(CallLog.Calls.CACHED_NAME, mCallBean.getCallName());
			DebugLog.i(LOGTAG, "addLastedCallLog mPhoneName=" + mCallBean.getCallName() + ";mPhoneNum=" + mCallBean.getCallNum());
		}

		values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		values.put(CallLog.Calls.DATE, mCallTime);
		try {
			cr.insert(CallLogInstance.getInstance(getContext()).getCallLogUri(), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		getCallNum();
		initAdvImgs();
		initViews();
	}

	@Override
	protected void callPhone() {
	}

	/**
	 * Folds every call from the service through getPrioritaryCall. Returns null when there is no
	 * service, the array is null or empty, or the remote call fails.
	 */
	private SipCallSession getActiveCallInfo() {
		ISipService service = getSipService();
		if (service == null) {
			return null;
		}
		try {
			SipCallSession[] callsInfo = service.getCalls();
			if (callsInfo == null) {
				return null;
			}
			SipCallSession callToDisplay = null;
			for (SipCallSession callInfo : callsInfo) {
				callToDisplay = getPrioritaryCall(callInfo, callToDisplay);
			}
			return callToDisplay;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prefers, in turn, a non-null call, one not yet ended, and one not held locally, then the one
	 * with the smaller getCallStart. For example, two live unheld calls starting at 100 and 200
	 * yield the one at 100; on a tie the first is returned.
	 */
	private SipCallSession getPrioritaryCall(SipCallSession first, SipCallSession second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		if (first.isAfterEnded()) {
			return second;
		}
		if (second.isAfterEnded()) {
			return first;
		}
		if (first.isLocalHeld()) {
			return second;
		}
		if (second.isLocalHeld()) {
			return first;
		}
		return (first.getCallStart() > second.getCallStart()) ? second : first;
	}
}
