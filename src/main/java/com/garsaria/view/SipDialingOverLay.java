/*
 * Keeps one shared dialing overlay for SIP calls and drives it from the SIP service exposed by
 * MainActivity. onState uses getPrioritaryCall to pick the active call among all calls the service
 * reports. Depending on that call's state, it either closes the overlay and writes an outgoing
 * call-log entry, or enables the mic button and refreshes the dial UI. The hang-up and mic buttons
 * go through the same service; getSipService yields null unless the overlay's context is a
 * MainActivity, and those actions then do nothing.
 */
package com.garsaria.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;
import android.provider.CallLog.Calls;

import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.garsaria.R;
import com.garsaria.application.MainActivity;
import com.garsaria.application.ZXTApplication;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.CallLogInstance;

public class SipDialingOverLay extends DialingOverlay{
	
	private static final String LOGTAG = "SipDialingOverLay";
	/**
	 * Created lazily by getSipInstance and reused afterwards; getInstance returns the same object.
	 */
	public static SipDialingOverLay sInstance;
	
	public static DialingOverlay getInstance(){
		return getSipInstance();
	}
	
	public static SipDialingOverLay getSipInstance() {
		if(sInstance == null){
			sInstance = new SipDialingOverLay();
		}
		return sInstance;
	}
	
	public ISipService getSipService(){
		Context con = getContext();
		ISipService sipService = null;
		if(con != null && con instanceof MainActivity){
			MainActivity base = (MainActivity) con;
			sipService = base.getSipService();
		}
		
		return sipService;
	}
	
	public boolean isShow() {
		return mOverlay != null;
	}

	public void answer() {
	}

	@Override
	public void doMinWindowBtn() {
	}

	@Override
	public void doHangupBtn() {
		// Pending handler work is dropped and the overlay is hidden before the hang-up request is
		// sent.
		mHandler.removeCallbacksAndMessages(null);
		hide(mContext);
		
		ISipService service = getSipService();
		if(service != null){
			try {
				SipCallSession call = getActiveCallInfo();
				if(call != null){
					// Only the call chosen by getActiveCallInfo is hung up; other calls are left
					// as they are.
					service.hangup(call.getCallId(), 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void doMicBtn() {
		// isCanOpenMic is switched on by onState once the call reaches state 1 or 2, and taps
		// before that are ignored.
		if (isCanOpenMic) {
			ISipService service = this.getSipService();
			if(service != null){
				isOpenMic = !isOpenMic;
				DebugLog.i(LOGTAG, "doMicBtn isOpenMic=" + isOpenMic);
				if (isOpenMic) {
					mMicBtn.setBackgroundResource(R.drawable.calling_open_mic);
				} else {
					mMicBtn.setBackgroundResource(R.drawable.calling_close_mic);
				}
				
				try {
					// The toggled flag is passed on as the service's speakerphone setting.
					service.setSpeakerphoneOn(isOpenMic);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onState() {
		SipCallSession mainCallInfo = getActiveCallInfo();
		// With no service, no call list or no remaining call, the overlay simply closes.
		if(mainCallInfo == null){
			hideDialingOverlay();
			return;
		}
		
		int state = mainCallInfo.getCallState();
		switch (state) {
			// States 0 and 6 unregister the call in MainActivity, log it, and then close the
			// overlay.
			case 0:
			case 6:
				((MainActivity)getContext()).unRegisterSipCall();
				addCallLog();
				hideDialingOverlay();
				break;
			// States 1 and 2 enable the mic button, stop the dial ring and refresh the UI.
			case 1:
			case 2:
				setCanOpenMic(true);
				stopDialRing();
				updateDialUI();
				break;
			default:
				break;
		}
	}
	
	private void addCallLog() {
		ContentValues values = new ContentValues();
		addLastedCallLog(values);
	}
	
	private void addLastedCallLog(ContentValues values)
	{
		ContentResolver resolver = getContext().getContentResolver();
		// Without a call bean only the type is stored, so the entry has no number or name.
		if(mCallBean != null)
		{
			values.put(Calls.NUMBER, mCallBean.getCallNum());
			values.put(Calls.CACHED_NAME, mCallBean.getCallName());
			DebugLog.i(LOGTAG, "addLastedCallLog mPhoneName=" + mCallBean.getCallName() + ";mPhoneNum="
					+ mCallBean.getCallNum());
		}
		values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		try {
			// Insert failures are caught and printed, so closing the overlay goes on regardless.
			resolver.insert(CallLogInstance.getInstance(getContext()).getCallLogUri(), values);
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
		mUserBean = ZXTApplication.getInstance().getUserBean();
		
	}

	
	private SipCallSession getActiveCallInfo() {
		ISipService service = getSipService();
		if(service == null){
			return null;
		}
		
		SipCallSession currentCallInfo = null;

		try {
			SipCallSession[] calls = service.getCalls();
			if (calls == null) {
				return currentCallInfo;
			}

			// Pairwise fold: for calls A (ended), B (held) and C (active), A first becomes
			// current, B replaces it because A has ended, and C replaces B because B is held.
			for (SipCallSession callInfo : calls) {
				currentCallInfo = getPrioritaryCall(callInfo, currentCallInfo);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return currentCallInfo;
	}
	
	/**
	 * The priority rules are simple : - ended call has lowest priority -
	 * held call has lower priority - first call has higher priority
	 * 
	 * @param ci1
	 *            First call info
	 * @param ci2
	 *            Second call info
	 * @return Call info instance which has higher priority
	 */
	private SipCallSession getPrioritaryCall(SipCallSession ci1,
			SipCallSession ci2) {
		if (ci1 == null) {
			return ci2;
		} else if (ci2 == null) {
			return ci1;
		}

		if (ci1.isAfterEnded()) {
			return ci2;
		} else if (ci2.isAfterEnded()) {
			return ci1;
		}

		if (ci1.isLocalHeld()) {
			return ci2;
		} else if (ci2.isLocalHeld()) {
			return ci1;
		}

		// Equal start times keep ci1, which is the newer loop element in getActiveCallInfo.
		if (ci1.getCallStart() > ci2.getCallStart()) {
			return ci2;
		}

		return ci1;
	}
}
