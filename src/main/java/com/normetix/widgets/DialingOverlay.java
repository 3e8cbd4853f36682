/*
 * Shows a full-width system alert window over other apps while an outgoing call is placed, plays a
 * looping ring on the voice-call stream, and shows an elapsed mm:ss counter that ticks once per
 * second. show() stores the context, resets the hang-up and callback flags, inflates the layout
 * through Overlay.init, wires the views and registers a proximity listener. hide() removes the
 * window, stops the ring, clears pending handler messages and unregisters the listener. The
 * context and the inflated view are static, so all instances share one overlay. Timer ticks and
 * the delayed mic-enable flag both go through mHandler, which runs them in order on the thread
 * that created the instance.
 */
package com.normetix.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.call.MonitorCallService;
import com.sollavio.apple.call.PhoneUtils;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.base.utils.PreferencesUtils;
import com.normetix.utils.DebugLog;
import com.normetix.utils.OtherUtils;
import com.garsaria.R;

import java.util.Locale;
import java.util.Random;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DialingOverlay extends Overlay implements View.OnClickListener, SensorEventListener {
	private static final String LOGTAG = "DialingActivity";
	public static final String EXTRA_PHONE_NUM = "phoneNum";
	/**
	 * Context from the latest show() call; static so that the static getShowingParams can read it,
	 * which means it must be set before init runs.
	 */
	protected static Context mContext = null;
	private ImageView mCloseBtn;
	private AudioManager mAudio;
	private MediaPlayer mPlayer;
	/**
	 * Created on the first getInstance call; the SIP subclass keeps its own separate field of the
	 * same name.
	 */
	public static DialingOverlay sInstance;

	public Context getContext() {
		return mContext;
	}

	private SensorManager mSensorManager;

	/**
	 * Written only by the CAN_OPEN_MIC handler message from setCanOpenMic; doMicBtn does nothing
	 * while it is false.
	 */
	protected boolean isCanOpenMic;
	// 是否已点击回拨
	protected boolean isClickCallBack;
	// 是否由用户点击挂断
	protected boolean isHangUp;

	public static DialingOverlay getInstance() {
		if (sInstance == null) {
			sInstance = new DialingOverlay();
		}
		return sInstance;
	}

	/**
	 * mContext must already be set, which show() does before calling this; hide() unregisters the
	 * listener registered here.
	 */
	private void initSensor() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_UI);
		mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	}

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Message codes for mHandler; they only need to differ from one another.
	 */
	private static final int ADV_CHANGE_MSG = 0;

	private static final int CALL_TIME_MSG = 1;
	private static final int CAN_OPEN_MIC = 2;

	private ImageView mDialImgView;
	private TextView mDialNumView;
	private TextView mDialNameView;
	private TextView mDialTime;
	private ImageView mBannerImage;
	private ImageView mHangupBtn;
	protected Button mMicBtn;
	protected boolean isOpenMic;
	private Button mWindowBtn;
	private String mPhoneNum;
	private String mPhoneName;
	private static final int ADV_NUM = 3;
	private int[] mRandomIdx;
	private int mCurAdvImg = 0;
	private Bitmap[] mAdvBmps = null;
	private int[] mAdvImgs;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * A Handler built with no looper argument binds to the creating thread's looper, so the UI
	 * updates below run there; the removeCallbacksAndMessages(null) calls in the hide paths stop
	 * both the timer chain and a pending mic-enable message.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CAN_OPEN_MIC:
				// setCanOpenMic boxes the flag into obj, and this cast unboxes it.
				isCanOpenMic = (boolean) msg.obj;
				break;
			case ADV_CHANGE_MSG:
				advChange();
				break;
			case CALL_TIME_MSG:
				updateCallTime(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	/**
	 * Starts the counter: the first tick arrives after one second and shows "00:00", and each tick
	 * schedules the next one with seconds + 1.
	 */
	public void updateDialUI() {
		sendCallTimeMsg(0);
	}

	/**
	 * A fresh Message is built each time because the one being handled is still owned by the
	 * Looper and cannot be queued again.
	 */
	private void sendCallTimeMsg(int seconds) {
		Message msg = new Message();
		msg.what = CALL_TIME_MSG;
		msg.arg1 = seconds;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	private void updateCallTime(Message msg) {
		// The counter lives in arg1 as whole seconds, so 75 shows as "01:15"; past an hour the
		// minutes wrap because only mm:ss is shown.
		String str = String.format(Locale.US, "%02d:%02d", (msg.arg1 / 60) % 60, msg.arg1 % 60);
		mDialTime.setText(str);
		// The chain keeps going until the handler's messages are cleared, e.g. arg1 = 59 shows
		// "00:59" and schedules 60, which shows "01:00".
		msg.arg1 = msg.arg1 + 1;
		sendCallTimeMsg(msg.arg1);
	}

	/**
	 * Holds the shared monitor so that adding the window here cannot interleave with removing it
	 * in hideWindow; the flags are reset because the singleton would otherwise carry them over
	 * from the previous call.
	 */
	public void show(Context context) {
		synchronized (monitor) {
			mContext = context;
			isHangUp = false;
			isClickCallBack = false;
			init(context, R.layout.dialing_layout);
			initSensor();
		}
	}

	@Override
	public void hide(Context context) {
		// The window and ring go first; the sensor listener is unregistered only if initSensor has
		// run.
		hideWindow();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	

	public void hideWindow() {
		// Done before taking the lock, so no timer tick can touch the views after they are
		// removed.
		mHandler.removeCallbacksAndMessages(null);
		synchronized (monitor) {
			stopDialRing();
			DebugLog.d(LOGTAG, "hideWindow mOverlay=" + mOverlay);
			if (mOverlay != null) {
				try {
					// removeView throws if the view is not attached; the exception is caught and
					// the reference is cleared anyway, so the next show starts from null.
					WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
					wm.removeView(mOverlay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mOverlay = null;
			}
		}
	}

	/**
	 * The window sits at y = status bar height (see getShowingParams) and is shortened by the same
	 * amount. For example, if getHeight gives 1920 and the status bar is 72, the window is 1848 px
	 * tall, placed at y = 72.
	 */
	private void init(Context context, int layoutId) {
		Log.e("WEID", "init start");
		WindowManager.LayoutParams params = getShowingParams();
		int height = OtherUtils.getHeight(context);
		int statusBarHeight = OtherUtils.getStatusBarHeight(context);
		height -= statusBarHeight;
		params.height = height;
		// Calls the static Overlay.init overload, which first removes any overlay that is still
		// attached.
		mOverlay = init(context, layoutId, params);
		initView();
		// Runs after the views are built; the SIP subclass overrides playDialRing.
		playDialRing(TYPE_DEFAULT_RING);
	}

	protected static final int TYPE_DEFAULT_RING = 1;
	protected static final int TYPE_DIRECT_RING = 2;
	protected MediaPlayer mMediaPlay = null;

	/**
	 * Builds the player only when none exists. It routes to the voice-call stream with the
	 * speakerphone off, so the ring plays from the earpiece. Preparation is asynchronous, so
	 * playback starts only in onPrepared.
	 */
	protected void playDialRing(int type) {
		int dialRingId = R.raw.dialing_ring;
		if (mMediaPlay == null) {
			AssetFileDescriptor fd = mContext.getResources().openRawResourceFd(dialRingId);
			// Without a descriptor nothing plays and mMediaPlay stays null.
			if (fd == null) {
				return;
			}
			mMediaPlay = new MediaPlayer();
			mMediaPlay.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(false);
			try {
				mMediaPlay.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				mMediaPlay.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed whether or not setDataSource succeeded; the player has taken the data
				// source by then.
				if (fd != null) {
					try {
						fd.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Looping
		mMediaPlay.setLooping(true);
		mMediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		mMediaPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlay.start();
			}
		});
	}

	/**
	 * Releasing and nulling the player makes the next playDialRing build a new one; once it is
	 * null, repeated calls return at once.
	 */
	public void stopDialRing() {
		if (mMediaPlay == null) {
			return;
		}
		mMediaPlay.stop();
		mMediaPlay.release();
		mMediaPlay = null;
	}

	/**
	 * Reads the static mContext, so show() must have set it. TYPE_SYSTEM_ALERT needs the
	 * overlay-window permission. The lock-screen flags let the call screen appear over the
	 * keyguard and wake the display.
	 */
	protected static WindowManager.LayoutParams getShowingParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		final int statusBarHeight = OtherUtils.getStatusBarHeight(mContext);
		params.x = 0;
		// With gravity TOP this puts the window just under the status bar; init takes the same
		// height off the window.
		params.y = statusBarHeight;
		params.format = PixelFormat.RGBA_8888;

		params.gravity = Gravity.TOP;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		// To make sure that when the user click outside the alert window, the
		// window will loose focus and the event
		// will be dispatched to the underlying application.
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
				// Allows the window to be displayed when the phone is locked.
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

		// Keeps the overlay in portrait whatever the device orientation.
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return params;
	}

	/**
	 * Hook that initViews calls first with the inflated root, before any view is looked up; the
	 * base version adds nothing.
	 */
	protected void loadFunctionBtn(View view) {
		return;
	}

	/**
	 * The number must be read before initViews writes it into the text views. The SIP subclass
	 * repeats this order but leaves out the monitor service.
	 */
	protected void initView() {
		getCallNum();
		initAdvImgs();
		initViews();
		startMonitorService();
	}

	/**
	 * If the application has no call bean, the fields keep whatever an earlier call left in this
	 * singleton. An empty name falls back to the number, so a bean with name "" and number
	 * "5551234" shows "5551234" on both lines.
	 */
	protected void getCallNum() {
		mCallBean = PhoneApplication.getInstance().getCallBean();
		DebugLog.i("WEID", "getCallNum first mPhoneName=" + mPhoneName + ";mPhoneNum=" + mPhoneNum);

		if (mCallBean == null) {
			return;
		}

		mPhoneName = mCallBean.getCallName();
		mPhoneNum = mCallBean.getCallNum();

		if (TextUtils.isEmpty(mPhoneName)) {
			mPhoneName = mPhoneNum;
		}

		DebugLog.i("WEID", "getCallNum mPhoneName=" + mPhoneName + ";mPhoneNum=" + mPhoneNum);
	}

	private void playWaitingSound() {
		mAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mAudio.setSpeakerphoneOn(false);
		((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		mAudio.setMode(AudioManager.MODE_IN_CALL);

		if (mPlayer == null) {
			mPlayer = MediaPlayer.create(mContext, R.raw.outgoing);
		}
		mPlayer.setLooping(true);
		mPlayer.start();
	}

	/**
	 * Started through an explicit intent; callPhone stops it once the server replies.
	 */
	protected void startMonitorService() {
		Intent intent = new Intent(mContext, MonitorCallService.class);
		mContext.startService(intent);
	}

	protected void stopMonitorService() {
		Intent intent = new Intent(mContext, MonitorCallService.class);
		mContext.stopService(intent);
	}

	/**
	 * Asks the server to set up the call: the stored own number is sent as both caller fields, the
	 * dialed number as "called", with status mode "0". The request runs on a new thread and its
	 * result arrives on the main thread. Only a successful reply stops the monitor service and
	 * hides the overlay; an error is just logged and the overlay stays.
	 */
	protected void callPhone() {
		String phone = PreferencesUtils.getString(getContext(), "sp_phone");
		String token = PreferencesUtils.getString(getContext(), "sp_token");


		String callPhone = mPhoneNum;
		String phoneNumber = phone;
		String called = callPhone;
		String  statusMode = "0";
		RetrofitManager.getmInstance().getApiService().callSipServer(phone, phoneNumber, called, token, statusMode).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Object>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.e("CallDirect", "检查版本失败：" + e.getMessage());

					}

					@Override
					public void onNext(Object apiServerResp) {
						Log.e("requestSipCall", "请求成功：" + apiServerResp.toString());
						stopMonitorService();
						hide(mContext);
					}
				});
	}

	protected void initAdvImgs() {
	}

	private void randomGenerate() {
		if (mAdvBmps == null) {
			return;
		}
		mRandomIdx = new int[ADV_NUM];
		int rdmmax = mAdvBmps.length;
		Random random = new Random(rdmmax);
		mRandomIdx[0] = random.nextInt(rdmmax);
		mRandomIdx[1] = random.nextInt(rdmmax);
		mRandomIdx[2] = random.nextInt(rdmmax);
		DebugLog.i(LOGTAG, "randomGenerate mRandomIdx[0]=" + mRandomIdx[0] + ";mRandomIdx[1]=" + mRandomIdx[1] + ";mRandomIdx[2]="
				+ mRandomIdx[2]);
	}

	/**
	 * The hang-up and mic buttons are used without null checks, so the layout must contain them;
	 * the minimize button is optional. getDimension already returns pixels, which is why the size
	 * unit is PX.
	 */
	protected void initViews() {
		Log.e("WEID", "initViews start");
		final View view = mOverlay;
		loadFunctionBtn(view);

		mDialTime = (TextView) view.findViewById(R.id.dialingprompt);
		mDialTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOverlay.getContext().getResources()
				.getDimension(R.dimen.dialing_prompt_textsize));
		mDialNumView = (TextView) view.findViewById(R.id.dialingnum);
		mHangupBtn = (ImageView) view.findViewById(R.id.hangupIcon);
		mDialNameView = (TextView) view.findViewById(R.id.dialingname);
		mHangupBtn.setOnClickListener(this);
		mMicBtn = (Button) view.findViewById(R.id.micIcon);
		mMicBtn.setOnClickListener(this);
		mWindowBtn = (Button) view.findViewById(R.id.minWindowIcon);
		if (mWindowBtn != null) {
			mWindowBtn.setOnClickListener(this);
		}

		mDialNumView.setText(mPhoneNum);
		mDialNameView.setText(mPhoneName);
		Log.e("WEID", "mPhoneNum=" + mPhoneNum + ";mPhoneName=" + mPhoneName);
	}

	private void advChange() {
	}

	/**
	 * Clears timer messages, asks the phone layer to end the call, then removes the window.
	 */
	public void doHangupBtn() {
		DebugLog.d(LOGTAG, "doHangupBtn start");
		mHandler.removeCallbacksAndMessages(null);
		PhoneUtils.hangupCallPhone(mContext);
		hide(mContext);
	}

	/**
	 * Removes the window without ending the call.
	 */
	public void hideDialingOverlay() {
		DebugLog.d(LOGTAG, "hideDialingOverlay start");
		hide(mContext);
	}

	/**
	 * Switches to the smaller prompt size so the longer message fits, and replaces the counter
	 * text with a prompt to try the callback method.
	 */
	protected void displayCallBackBtn() {
		mDialTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOverlay.getContext().getResources()
				.getDimension(R.dimen.dialing_prompt_small_textsize));
		mDialTime.setText("直拨连接失败，请尝试使用回拨拨打");
	}

	/**
	 * Dispatches by view id to the do* methods; subclasses change behaviour by overriding those
	 * methods rather than this switch.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.hangupIcon:
			doHangupBtn();
			break;
		case R.id.micIcon:
			doMicBtn();
			break;
		case R.id.minWindowIcon:
			doMinWindowBtn();
			break;
		default:
			break;
		}
	}

	private void doCloseOverLay() {
		DebugLog.d(LOGTAG, "doCloseOverLay start");
		mHandler.removeCallbacksAndMessages(null);
		hide(mContext);
	}

	public void doMinWindowBtn() {
		DebugLog.d(LOGTAG, "doMinWindowBtn start");
		hideDialingOverlay();
	}

	/**
	 * Filled by getCallNum; may be null when the application holds no bean.
	 */
	protected CallBean mCallBean;

	/**
	 * Despite its name, this toggles the speakerphone. It is ignored until isCanOpenMic arrives.
	 * setBounds is needed because setCompoundDrawables draws using the drawable's own bounds,
	 * which would otherwise be empty.
	 */
	protected void doMicBtn() {
		if (!isCanOpenMic) {
			return;
		}
		isOpenMic = !isOpenMic;
		DebugLog.i(LOGTAG, "doMicBtn isOpenMic=" + isOpenMic);
		Drawable drawable;
		if (isOpenMic) {
			drawable = mContext.getResources().getDrawable(R.drawable.calling_hands_free_open);
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
		} else {
			drawable = mContext.getResources().getDrawable(R.drawable.callback_calling_hands_free);
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(false);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mMicBtn.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * The flag takes effect two seconds later: called at t = 0, the button responds from t = 2 s,
	 * unless the overlay is hidden first and clears the message.
	 */
	public void setCanOpenMic(boolean isCan) {
		Message msg = new Message();
		msg.what = CAN_OPEN_MIC;
		msg.obj = isCan;
		mHandler.sendMessageDelayed(msg, 2000);
	}

}
