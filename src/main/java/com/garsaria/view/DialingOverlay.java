/*
 * Shows a system-alert overlay while an outgoing call is placed through a remote service, and can
 * rebuild it as a half-height small window. show() stores the shared static context and calls
 * init, which sizes the window to the screen height minus the status bar, binds the views, sends
 * the call request on a background task, starts MonitorCallService and prepares the looping dial
 * ring. One main-thread Handler runs the once-a-second call timer and applies a delayed flag that
 * enables the speakerphone toggle. Hiding first clears every pending handler message, then
 * releases the ring player and removes the view from the WindowManager. Window changes are made
 * while holding the inherited monitor lock.
 */
package com.garsaria.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.CallBean;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.MonitorCallService;
import com.garsaria.service.MyDownLoadMgr;
import com.garsaria.service.PostService;
import com.garsaria.util.OtherUtils;
import com.sollavio.apple.call.PhoneUtils;
import com.garsaria.util.URLConnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class DialingOverlay extends Overlay implements View.OnClickListener {
	private static final String LOGTAG = "DialingActivity";

	protected CallBean mCallBean;
	private String mPhoneName;
	private String mPhoneNum;

	protected UserBean mUserBean;

	public static final String EXTRA_PHONE_NUM = "phoneNum";

	
	private TextView mDialTime;
	private ImageView mDialImgView;
	private ImageButton mHangupBtn;
	private TextView mDialNameView;
	protected ImageButton mMicBtn;
	private ImageButton mWindowBtn;
	
	//小窗口
	private TextView mDialNumView;
	private ImageView mCloseBtn;//关闭窗口
	
	private int[] mAdvImgs;// 广告图片
	
	private static final int ADV_CHANGE_MSG = 0;
	private static final int CALL_TIME_MSG = 1;
	
	private MediaPlayer mPlayer;
	private AudioManager mAudio;

	/**
	 * Shared instance that getInstance creates on its first call and returns afterwards.
	 */
	public static DialingOverlay sInstance;

	public static DialingOverlay getInstance() {
		if (sInstance == null)
			sInstance = new DialingOverlay();
		return sInstance;
	}
	
	/**
	 * Rebuilds the overlay from the small layout at half the screen height, so 1920 px gives 960.
	 * It reuses mPhoneNum and mPhoneName from an earlier getCallNum and the mContext set by show.
	 */
	public void updateUIForRing() {
		synchronized (monitor) {
			WindowManager.LayoutParams params = getShowingParams();
			int ringHeight = (int)mContext.getResources().getDimension(R.dimen.ring_overlay_height);
			int height = OtherUtils.getHeight(mContext);
			params.height = height/2;
			DebugLog.d(LOGTAG, "updateUIForRing start height="+height);
			mOverlay = init(mContext, R.layout.dialing_layout_small, params);
			initSmallOverLayView();
		}
	}
	
	/**
	 * Binds the small layout's views. Its close button goes through onClick to doCloseOverLay,
	 * which hides the window without hanging up.
	 */
	private void initSmallOverLayView() {
		mDialNumView = (TextView) mOverlay.findViewById(R.id.dialingnum);
		mDialNameView = (TextView) mOverlay.findViewById(R.id.dialingname);
		mDialTime = (TextView) mOverlay.findViewById(R.id.dialingprompt);
		mCloseBtn = (ImageView) mOverlay.findViewById(R.id.closeBtn);
		mCloseBtn.setOnClickListener(this);
		
		mDialNumView.setText(mPhoneNum);
		mDialNameView.setText(mPhoneName);
	}
	
	/**
	 * Starts the timer. The first tick arrives after one second and shows "00:00".
	 */
	public void updateDialUI() {
		sendCallTimeMsg(0);
	}
	
	/**
	 * Each tick is a new Message carrying the elapsed seconds in arg1. Because updateCallTime
	 * posts the next one, the chain runs until removeCallbacksAndMessages clears it.
	 */
	private void sendCallTimeMsg(int time) {
		Message msg = new Message();
		msg.what = CALL_TIME_MSG;
		msg.arg1 = time;
		mHandler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * Formats elapsed seconds as mm:ss, for example arg1 = 75 shows "01:15".
	 * Minutes wrap after 59, so an hour-long call shows "00:00" again.
	 */
	private void updateCallTime(Message msg) {
		//通话时间以分钟和秒钟（mm:ss）格式显示
		//按秒数计算分钟和秒钟
		String time = String.format(Locale.US, "%02d:%02d", (msg.arg1 / 60) % 60, msg.arg1 % 60);
		mDialTime.setText(time);
		// The incremented count is copied into the next message. The handled message is not posted
		// again.
		msg.arg1 ++ ;
		sendCallTimeMsg(msg.arg1);
	}

	/**
	 * mContext is static and must be set before init, because getShowingParams, playDialRing and
	 * the service calls all read it.
	 */
	public void show(Context context) {
		synchronized (monitor) {
			mContext = context;
			init(context, R.layout.dialing_layout);
		}
	}
	
	public void hide(Context context) {
		DebugLog.d(LOGTAG, "hide start");
		hideWindow();
	}

	public void hideWindow() {
		// Pending messages are cleared first so timer ticks cannot touch views that belong to a
		// removed window.
		mHandler.removeCallbacksAndMessages(null);
		synchronized (monitor) {
			stopDialRing();
			DebugLog.d(LOGTAG, "hideWindow mOverlay="+mOverlay);
			if (mOverlay != null) {
				try {
					WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
					wm.removeView(mOverlay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared even when removeView throws, so a second hide finds no overlay and does
				// nothing.
				mOverlay = null;
			}
		}
	}
	
	/**
	 * Static because it reads only the static mContext. The window is full width, anchored at the
	 * top and pushed down by the status bar height, and is locked to portrait. Callers set the
	 * height.
	 */
	protected static WindowManager.LayoutParams getShowingParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		int statusBarH = OtherUtils.getStatusBarHeight(mContext);
		params.x = 0;
		params.y = statusBarH;
		params.format = 1;
		params.gravity = Gravity.TOP;
		params.flags = 7274792;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return params;
	}
	
	/**
	 * With a 1920 px screen and a 72 px status bar, the height is 1848. The overlay is inflated
	 * before initView because initViews looks up its children.
	 */
	private void init(Context context, int layout) {
		WindowManager.LayoutParams params = getShowingParams();
		int height = OtherUtils.getHeight(context);
		height -= OtherUtils.getStatusBarHeight(context);
		params.height = height;
		mOverlay = init(context, layout, params);
		initView();
		playDialRing();
	}
	
	protected void playDialRing() {
		// The player is created only once and reused. If the raw resource cannot be opened, the
		// method returns and no player exists.
		if (mMediaPlay == null) {
			AssetFileDescriptor sfd = mContext.getResources().openRawResourceFd(R.raw.dialing_ring);
			if (sfd == null) {
				return;
			}
			mMediaPlay = new MediaPlayer();
			mMediaPlay.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			try {
				mMediaPlay.setDataSource(sfd.getFileDescriptor(), sfd.getStartOffset(), sfd.getLength());
				mMediaPlay.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sfd != null) {
					try {
						sfd.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		mMediaPlay.setLooping(true);
		mMediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {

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
	 * Setting the player to null lets the next playDialRing build a fresh player.
	 */
	public void stopDialRing() {
		if (mMediaPlay != null) {
			mMediaPlay.stop();
			mMediaPlay.release();
			mMediaPlay = null;
		}
	}

	/**
	 * getCallNum must come first, because initViews shows the number and name and callPhone sends
	 * mPhoneNum.
	 */
	protected void initView() {
		getCallNum();
		initAdvImgs();
		initViews();
		callPhone();
		startMonitorService();
	}

	/**
	 * When the application holds no CallBean, the name and number keep the values from any earlier
	 * call. An empty name falls back to the number.
	 */
	protected void getCallNum() {
		mCallBean = ZXTApplication.getInstance().getCallBean();
		if (mCallBean != null) {
			mPhoneName = mCallBean.getCallName();
			mPhoneNum = mCallBean.getCallNum();

			if (TextUtils.isEmpty(mPhoneName)) {
				mPhoneName = mPhoneNum;
			}
			DebugLog.i(LOGTAG, "getCallNum mPhoneName=" + mPhoneName + ";mPhoneNum=" + mPhoneNum);
		}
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

	protected void startMonitorService() {
		Intent i = new Intent(mContext, MonitorCallService.class);
		mContext.startService(i);
	}

	protected void stopMonitorService() {
		Intent i = new Intent(mContext, MonitorCallService.class);
		mContext.stopService(i);
	}

	/**
	 * Without a logged-in user no request is sent, and the overlay stays open. The user's mobile
	 * number is passed both as the local number and as the user name.
	 */
	protected void callPhone() {
		mUserBean = ZXTApplication.getInstance().getUserBean();
		if (mUserBean == null) {
			DebugLog.i(LOGTAG, "callPhone userbean is null");
			return;
		}
		String userName = mUserBean.getMobilePhone();
		String token = mUserBean.getToken();
		String localPhoneNum = userName;
 
		new UserCallTask().execute(localPhoneNum, userName, mPhoneNum, token);
	}

	/**
	 * A slot in mAdvBmps stays null when its advertised file is not on disk, and the array is left
	 * null when the list is empty.
	 */
	protected void initAdvImgs() {
		mAdvImgs = new int[3];
		mAdvImgs[0] = R.drawable.calling_image1;
		mAdvImgs[1] = R.drawable.calling_image2;
		mAdvImgs[2] = R.drawable.calling_image3;
		ArrayList<String> advFiles = ZXTApplication.getInstance().getAdvFiles();
		int size = advFiles.size();
		if (size > 0) {
			mAdvBmps = new Bitmap[size];
			// 取下载文件
			for (int i = 0; i < size; i++) {
				String url = advFiles.get(i);
				File advFile = MyDownLoadMgr.getInstance(mContext).checkFileExist(url);
				if (advFile != null) {
					mAdvBmps[i] = BitmapFactory.decodeFile(advFile.getPath());
				}
			}
		}
		randomGenerate();
	}

	/**
	 * Picks three indices, each in the range 0 to size-1. For example, two downloaded files give
	 * indices of 0 or 1.
	 */
	private void randomGenerate() {
		if (mAdvBmps != null) {
			mRandomIdx = new int[3];
			int size = mAdvBmps.length;
			Random r = new Random(size);
			mRandomIdx[0] = r.nextInt(size);
			mRandomIdx[1] = r.nextInt(size);
			mRandomIdx[2] = r.nextInt(size);
			DebugLog.i(LOGTAG, "randomGenerate mRandomIdx[0]=" + mRandomIdx[0] + ";mRandomIdx[1]=" + mRandomIdx[1] + ";mRandomIdx[2]="
					+ mRandomIdx[2]);
		}
	}

	/**
	 * Used for the full layout. The number and name are shown here, while the timer text is filled
	 * by updateCallTime.
	 */
	protected void initViews() {
		View view = mOverlay;
		mDialTime = (TextView) view.findViewById(R.id.dialingprompt);
		mDialNumView = (TextView) view.findViewById(R.id.dialingnum);
		mDialImgView = (ImageView) view.findViewById(R.id.advImg);

		mHangupBtn = (ImageButton) view.findViewById(R.id.hangupIcon);
		mDialNameView = (TextView) view.findViewById(R.id.dialingname);
		
		mHangupBtn.setOnClickListener(this);
		mMicBtn = (ImageButton) view.findViewById(R.id.micIcon);
		mMicBtn.setOnClickListener(this);
		mWindowBtn = (ImageButton) view.findViewById(R.id.minWindowIcon);
		mWindowBtn.setOnClickListener(this);

		mDialNumView.setText(mPhoneNum);
		mDialNameView.setText(mPhoneName);
	}

	private Bitmap[] mAdvBmps = null;
	private int mCurAdvImg = 0;
	private int[] mRandomIdx;
	private MediaPlayer mMediaPlay = null;

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADV_CHANGE_MSG:
				advChange();
				break;
				
			case CALL_TIME_MSG:
				updateCallTime(msg);
				break;
				
			case CAN_OPEN_MIC:
				// The flag takes effect only when the delayed message from setCanOpenMic is
				// handled.
				isCanOpenMic = (Boolean) msg.obj;
				break;

			default:
				break;
			}
		}
	};
	
	private void advChange() {
	}

	/**
	 * Parameters are, in order, the local number, the user name, the callee number and the token.
	 * The selected line is read from the application at run time.
	 */
	private class UserCallTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Result doInBackground(String... params) {
			DebugLog.i(LOGTAG, "params[0]=" + params[0] + ";params[1]=" + params[1] + ";params[2]=" + params[2]);
			return PostService.usercall(params[0],params[1], params[2], params[3],
							ZXTApplication.getInstance().getSelectLine());
		}

		/**
		 * On failure the monitor service is stopped and the overlay hidden. In both cases the
		 * server's status message is passed to doPostServiceReturnMsg.
		 */
		protected void onPostExecute(Result result) {
			boolean success = result.isSuccess();
			DebugLog.d(LOGTAG, "onPostExecute success=" + success);
			if (!success) {
				stopMonitorService();
				hide(mContext);
			}
			URLConnUtils.doPostServiceReturnMsg(mContext, result.isSuccess(), result.getStatusmsg(), true);
		}
	}

	/**
	 * 挂断
	 */
	public void doHangupBtn() {
		// The phone call is hung up before the overlay is hidden. Clearing the messages here is
		// repeated inside hideWindow.
		DebugLog.d(LOGTAG, "doHangupBtn start");
		mHandler.removeCallbacksAndMessages(null);
		PhoneUtils.hangupCallPhone(mContext);
		hide(mContext);
	}
	
	/**
	 * 隐藏呼叫界面
	 */
	public void hideDialingOverlay() {
		DebugLog.d(LOGTAG, "hideDialingOverlay start");
		hide(mContext);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.micIcon:
			doMicBtn();
			break;
			
		case R.id.hangupIcon:
			doHangupBtn();
			break;
			
		case R.id.minWindowIcon:
			doMinWindowBtn();
			break;
			
		case R.id.closeBtn:
			doCloseOverLay();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 关闭小窗口
	 */
	private void doCloseOverLay() {
		// Hides the small window without calling hangupCallPhone, so the call itself continues.
		DebugLog.d(LOGTAG, "doCloseOverLay start");
		mHandler.removeCallbacksAndMessages(null);
		hide(mContext);
	}

	protected boolean isCanOpenMic;
	protected boolean isOpenMic;
	private static final int CAN_OPEN_MIC = 2;

	/**
	 * 最小化
	 */
	public void doMinWindowBtn() {
		// Only hides the overlay. Neither the call nor the monitor service is stopped.
		DebugLog.d(LOGTAG, "doMinWindowBtn start");
		//隐藏拔号界面
		hideDialingOverlay();
	}

	/**
	 * 免提
	 */
	protected void doMicBtn() {
		// Clicks are ignored until a CAN_OPEN_MIC message with true has been handled. Each
		// accepted click flips isOpenMic and sets the speakerphone and button image to match.
		if (isCanOpenMic) {
			isOpenMic = !isOpenMic;
			DebugLog.i(LOGTAG, "doMicBtn isOpenMic=" + isOpenMic);
			if (isOpenMic) {
				mMicBtn.setBackgroundResource(R.drawable.calling_open_mic);
				AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setSpeakerphoneOn(true);
			} else {
				mMicBtn.setBackgroundResource(R.drawable.calling_close_mic);
				AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setSpeakerphoneOn(false);
			}
		}
	}

	/**
	 * The value is applied two seconds later on the handler thread. Hiding the overlay within that
	 * time discards it.
	 */
	public void setCanOpenMic(boolean canOpen) {
		Message msg = new Message();
		msg.what = CAN_OPEN_MIC;
		msg.obj = canOpen;
		mHandler.sendMessageDelayed(msg, 2000);
	}
	
	public Context getContext() {
		return mContext;
	}

	/**
	 * Static, so it is shared by every instance and by the static getShowingParams, and the last
	 * show call decides it.
	 */
	protected static Context mContext = null;
}
