/*
 * Main screen that swaps tab fragments from a bottom RadioGroup and places SIP calls through a
 * bound remote SIP service. The dial, delete and keyboard buttons forward to the shared
 * KeyboardFragment instance, and a flag pair coordinates the checked-change and click events that
 * one tap on the keyboard tab produces. A call goes placeVoiceCall → placeSipCallWithOption, which
 * builds the account, starts the service on a thread and binds it. A CALL_MESSAGE is then posted
 * 500 ms later so the binding and the active-account lookup can finish before makeSipCall runs.
 * Hangup is also posted with a delay, and it unbinds, unregisters the call-state receiver and
 * stops the service.
 */
package com.garsaria.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.normetix.api.ISipService;
import com.normetix.api.SipProfile;
import com.normetix.wizards.AccountPrefsWizard;
import com.garsaria.Constant;
import com.garsaria.R;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.UMengUtils;
import com.garsaria.view.ContactsFragment;
import com.garsaria.view.CustomDialog;
import com.garsaria.view.KeyboardFragment;
import com.garsaria.view.SettingFragment;
import com.garsaria.view.SipDialingOverLay;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener {
	
	private String LOGTAG = "MainActivity";
	
	/** 底部导航按钮组 */
	private RadioGroup mNormalRg;
	/** 输入按钮相关布局 */
	private LinearLayout mDialBtns;
	/** 底部键盘按钮 */
	private RadioButton mBtnKeyboard;
	/** 键盘展开 */
	private Button mDialBtnKeyboard ;
	/** 通话 */
	private Button mDialBtnDial ;
	/** 删除 */
	private Button mDialBtnDel ;
	
	/**
	 * Columns read from SipProfile.ACCOUNT_URI in updateRegistration and handed to the
	 * SipProfile(Cursor) constructor.
	 */
	private static final String[] ACC_PROJECTION = new String[] {
		"id",
		"acc_id",
		"reg_uri",
		"proxy",
		"default_uri_scheme",
		"display_name",
		"wizard"
	};
	/**
	 * Filled on the "StartSip" thread by updateRegistration and read on the UI thread by
	 * makeSipCall; while it is null, calls are dropped.
	 */
	SipProfile mCurrentAccount;

	/** 延时消息 */
	private static int DELAY_TIME = 500;
	/** 打开键盘按钮 */
	private boolean isOpenKeyboard = true;
	/** 是否改变Check状态 */
	private boolean isCheckChanged = false;
	/** 是否exit返回键要求再按一次 */
	private boolean isExit = false;
	/** 当前显示的fragment */
	private Fragment currentFragment;
	
	/**
	 * Fragments already added to main_container; onCheckedChanged uses this to choose between a
	 * plain show/hide and adding a new fragment.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentManager mFragmentManager;
	
	private UserBean mUserBean;
	/**
	 * Runs on the UI thread; both message kinds are posted with a delay so the asynchronous
	 * service setup or teardown has time to settle.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case CALL_MESSAGE:
				
				// The obj is the CallInfo built in placeSipCallWithOption.
				sendMakeCall((CallInfo)msg.obj);
				break;
			case HANGUP_MESSAGE:
				sendHangup();
				break;

			default:
				break;
			}
		}
	};
	
	private static final int CALL_MESSAGE = 1;
	private static final int HANGUP_MESSAGE = 2;
	
	/**
	 * Carries the number and the call options across the delay between placeSipCallWithOption and
	 * makeSipCall.
	 */
	private class CallInfo
	{
		public String toCall;
		
		public Bundle bundle;
	}
	
	private void sendMakeCall(CallInfo callInfo)
	{
		makeSipCall(callInfo.bundle, callInfo.toCall); 
	}
	
	/**
	 * Tears the SIP session down. Unbinding throws if the activity is not bound, and unregistering
	 * throws IllegalArgumentException if the receiver was never registered; both are swallowed, so
	 * this can run at any time, including from onDestroy.
	 */
	protected void sendHangup()
	{
		try
		{
			unbindService(connection);
		}
		catch (Exception e)
		{
		}
		
		// Clearing this makes the receiver ignore further broadcasts and lets the next
		// registerSipCall rebuild the account and bind again.
		service = null;
		
		try
		{
			unregisterReceiver(callStateReceiver);
		}
		catch (IllegalArgumentException e)
		{
		}
		
		// The intent is pinned to this app's package so it resolves only to the bundled
		// SipService.
		Intent serviceIntent = new Intent("com.normetix.service.SipService");
		serviceIntent.setPackage(getPackageName());
		stopService(serviceIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mFragmentManager = getSupportFragmentManager();
		// Views must be looked up before mockClickKeyboardBtn, which clicks mBtnKeyboard. The
		// radio button toggles first, so onCheckedChanged adds the KeyboardFragment and sets
		// isCheckChanged, and then the click listener runs doClickKeyBoard.
		initViews();
		
		mockClickKeyboardBtn();
		
		mUserBean = ZXTApplication.getInstance().getUserBean();
		showJPushMessage(getIntent());
	}
	
	/**
	 * Takes the alert text and falls back to the custom message text; if there are no extras or
	 * both are empty, no dialog is shown.
	 */
	private void showJPushMessage(Intent intent)
	{
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// 推送消息内容
				String message = bundle.getString(JPushInterface.EXTRA_ALERT);
				if (TextUtils.isEmpty(message))
				{
					message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				}
				
				if (!TextUtils.isEmpty(message))
				{
					final CustomDialog.Builder builder = new CustomDialog.Builder(this);
					View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_push_content_view, null);
					TextView tv_view = (TextView)view.findViewById(R.id.tv_dialog_content);
					
					String dialogtitle = getString(R.string.app_name);
					builder.setTitle(dialogtitle);
					
					tv_view.setText(message);
					builder.setContentView(view);
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Push intents delivered to the already-running activity are shown the same way as the
		// launch intent.
		showJPushMessage(intent);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		UMengUtils.uMengAgentResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		UMengUtils.uMengAgentPause(this);
	}
	
	/**
	 * Does anything only while no service is bound. The service field stays null until
	 * onServiceConnected fires asynchronously, so callers cannot use the service right after this
	 * returns.
	 */
	public void registerSipCall() {
		if(service == null)
		{
			// This is the first time, create the account
			AccountPrefsWizard accWizard = new AccountPrefsWizard(this);
			
			// The user's mobile number and token are passed with SIP_HOST and port "5060" to build
			// the SIP account.
			accWizard.buildAccount(mUserBean.getMobilePhone(), mUserBean.getToken(),Constant.SIP_HOST, "5060");

			// Start the callReceiver
			registerReceiver(callStateReceiver, new IntentFilter("com.normetix.service.CALL_CHANGED"));
			
			// Start the service if needed
			startSipService();
			
			Intent serviceIntent = new Intent("com.normetix.service.SipService");
			serviceIntent.setPackage(getPackageName());
			bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void unRegisterSipCall()
	{
		// Waits 1000 ms (twice DELAY_TIME) before tearing down, to give the call state time to
		// settle.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(HANGUP_MESSAGE), DELAY_TIME * 2);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		currentFragment = null;
		sendHangup();
	}

	public void mockClickKeyboardBtn() {
		mBtnKeyboard.performClick();
	}

	private void initViews() {
		mNormalRg = (RadioGroup) findViewById(R.id.bottomRg);
		mDialBtns = (LinearLayout) findViewById(R.id.bottomDialBtns);
		
		mBtnKeyboard = (RadioButton) findViewById(R.id.btn_keyboard);
		mDialBtnKeyboard = (Button) findViewById(R.id.dial_btn_keyboard);
		mDialBtnDial = (Button) findViewById(R.id.dial_btn);
		mDialBtnDel = (Button) findViewById(R.id.dial_btn_del);
		
		mNormalRg.setOnCheckedChangeListener(this);
		
		mBtnKeyboard.setOnClickListener(this);
		mDialBtnKeyboard.setOnClickListener(this);
		mDialBtnDial.setOnClickListener(this);
		mDialBtnDel.setOnClickListener(this);
		// The delete button takes both a click (delete one digit) and a long click (clear the
		// number).
		mDialBtnDel.setOnLongClickListener(this);
		
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId()) {
		case R.id.dial_btn_del:			//  删除按钮
			doLongClickDel();
			break;
		default:
			break;
		}
		// Returning false leaves the long press unconsumed, so the framework may still deliver a
		// click when the finger is lifted.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dial_btn_keyboard:	//  键盘按钮
		// Both the bottom-bar keyboard tab and the dial-row keyboard button share the same toggle
		// logic.
		case R.id.btn_keyboard:			//  键盘按钮
			doClickKeyBoard();
			break;
		case R.id.dial_btn:				//  通话按钮
			doClickDial();
			break;
		case R.id.dial_btn_del:			//  删除按钮
			doClickDel();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按两次后退键 退出
	 */
	private void exitBy2Click() {
		// The first press arms isExit and shows a toast, and a Timer disarms it after 2000 ms;
		// only a second press inside that window finishes the activity.
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒钟后取消退出状态

		} else {
			finish();
		}
	}

	private void doClickDel() {
		// All dial-row actions go to the shared KeyboardFragment instance, which holds the typed
		// number.
		KeyboardFragment.getInstance("").delete();
	}

	private void doClickDial() {
		KeyboardFragment.getInstance("").call("");
	}

	private void doLongClickDel() {
		KeyboardFragment.getInstance("").clearPhoneNum();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment f = null;

		// Setting this flag tells the click that follows a tab change not to toggle the keyboard,
		// and resets the keyboard to open.
		isCheckChanged = true;
		isOpenKeyboard = true;
		switch (checkedId) {
		case R.id.btn_keyboard: { // 键盘按钮
			mBtnKeyboard.setBackgroundResource(R.drawable.keyboard_fold);
			KeyboardFragment.getInstance("").enterKeyboardFragment();
		}	break;
		default:
			mBtnKeyboard.setBackgroundResource(R.drawable.call);
		}

		DebugLog.i(LOGTAG, "onCheckedChanged start");
		// Contacts and more map to their fragments, home closes the activity, and anything else
		// shows the keypad.
		switch (checkedId) {
		case R.id.btn_contacts:
			f = ContactsFragment.getInstance("");
			break;
		case R.id.btn_more:
			f = SettingFragment.getInstance("");
			break;
		case R.id.btn_home:
			f = null;
			finish();
			break;
		default:
			f = KeyboardFragment.getInstance("");
			break;
		}
		
		// Example: at start the keypad is added; tapping contacts finds it missing from the list,
		// so it is added and the keypad hidden; tapping the keypad tab again finds it in the list
		// and just swaps visibility.
		if (currentFragment == null) {
			mFragmentManager.beginTransaction().add(R.id.main_container, f)
					.commit();
			mFragmentList.add(f);
		} else if (f == null) {
			return;
		} else if (mFragmentList.contains(f)) {
			mFragmentManager.beginTransaction().hide(currentFragment)
					.show(f).commit();
			// The lifecycle callbacks are invoked directly, because hide/show does not resume or
			// pause a fragment.
			f.onResume();
		} else {
			mFragmentList.add(f);
			mFragmentManager.beginTransaction().add(R.id.main_container, f)
					.hide(currentFragment).show(f).commitAllowingStateLoss();
			f.onPause();
		}
		currentFragment = f;
	}

	private void doClickKeyBoard() {
		boolean empty = true;

		DebugLog.i(LOGTAG,"doClickKeyBoard start isCheckChanged="
						+ isCheckChanged + ";isOpenKeyboard="+isOpenKeyboard);

		/***
		 *是否改变了按钮状态 
		 */
		if (this.isCheckChanged){	// 选中状态刚改变
			// This consumes the flag set by onCheckedChanged, so only the next tap on an
			// already-selected keyboard tab toggles the keypad.
			isCheckChanged = !isCheckChanged;
			empty = KeyboardFragment.getInstance("").isPhoneNumEmpty();
			DebugLog.i(LOGTAG, "doClickKeyBoard start empty=" + empty);
			// A non-empty number swaps the navigation bar for the dial row; an empty one keeps the
			// navigation bar.
			displayDialBtn(!empty ? true : false);
		} else {								//状态未改变，切换键盘
			// When the keypad is closed, empty stays true, so the navigation bar returns and the
			// dial row hides.
			isOpenKeyboard = !isOpenKeyboard;
			if (isOpenKeyboard) {			//打开键盘
				mBtnKeyboard.setBackgroundResource(R.drawable.keyboard_fold);
				KeyboardFragment.getInstance("").clickKeyboardBtn(true);
				empty = KeyboardFragment.getInstance("").isPhoneNumEmpty();
			} else {						//关闭键盘
				mBtnKeyboard.setBackgroundResource(R.drawable.keyboard_open);
				KeyboardFragment.getInstance("").clickKeyboardBtn(false);
			}
			displayDialBtn(!empty ? true : false);
		}
	}

	/**
	 * The navigation bar and the dial-button row are mutually exclusive; exactly one is visible.
	 */
	public void displayDialBtn(boolean flag) {
		DebugLog.i(LOGTAG, "displayDialBtn start flag=" + flag);
		if (flag) {
			mNormalRg.setVisibility(View.GONE);
			mDialBtns.setVisibility(View.VISIBLE);
		} else {
			mNormalRg.setVisibility(View.VISIBLE);
			mDialBtns.setVisibility(View.GONE);
		}
	}

	/**
	 * Serializes overlay state updates across call-state broadcasts.
	 */
	private Object callMutex = new Object();
	private BroadcastReceiver callStateReceiver;
	{
		// Built in an instance initializer, so the receiver exists before onCreate and can be
		// registered by registerSipCall and unregistered by sendHangup.
		callStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.normetix.service.CALL_CHANGED"))
				{
					// Broadcasts arriving after sendHangup has cleared the service are ignored.
					if (service != null)
					{
						synchronized(callMutex)
						{
							final SipDialingOverLay sipOverLay = SipDialingOverLay.getSipInstance();
							sipOverLay.onState();
						}
					}
				}
			}
		};
	}
	
	// 连接Sip协议的Service
	private ISipService service;
	/**
	 * Returns null before the binding completes and after hangup.
	 */
	public ISipService getSipService()
	{
		return service;
	}
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};
	
	public void placeVoiceCall(String name, String num)
	{
		// The name is not used; the call is placed with no options.
		placeSipCallWithOption(null, num);
	}
	
	/**
	 * Proceeds only if the service is bound, an active account was found and the number is
	 * non-empty; otherwise the call is silently dropped. The number gets a leading "0", so "12345"
	 * is dialed as "012345".
	 */
	private void makeSipCall(Bundle b, String toCall) {
		DebugLog.i(LOGTAG, "makeSipCall service=" + service + ";toCall=" + toCall);
		if (service != null) {
			// A -1 sentinel; only a non-negative account id reaches makeCallWithOptions.
			Long accountToUse = -1l;
			SipProfile acc = mCurrentAccount;
			if (acc != null) {
				accountToUse = acc.id;
				
				if (!TextUtils.isEmpty(toCall)) {
					toCall = "0" + toCall;
					
					if (accountToUse >= 0) {
						try {
							final SipDialingOverLay sipOverLay = SipDialingOverLay.getSipInstance();
							// The dialing overlay is shown before the remote call, and any
							// exception from the call is swallowed.
							sipOverLay.show(this);
							service.makeCallWithOptions(toCall,accountToUse.intValue(), b);
							
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	
	/**
	 * If the service binding or the account query has not finished within the 500 ms delay,
	 * makeSipCall finds a null service or account and drops the call.
	 */
	public void placeSipCallWithOption(Bundle b, String toCall)
	{
		registerSipCall();
		
		CallInfo callInfo = new CallInfo();
		callInfo.toCall = toCall;
		callInfo.bundle = b;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(CALL_MESSAGE, callInfo), DELAY_TIME);
	}
		
	private void startSipService() {
		// Starting the service and querying the account run off the UI thread. updateRegistration
		// runs after startService on the same thread, so mCurrentAccount is set some time after
		// this method returns.
		Thread t = new Thread("StartSip"){
			public void run()
			{
				Intent serviceIntent = new Intent("com.normetix.service.SipService");
				serviceIntent.setPackage(MainActivity.this.getPackageName());
				// Extra for autostart for the service
				serviceIntent.putExtra("outgoing_activity", new ComponentName(MainActivity.this, MainActivity.class));
				// Real start service
				MainActivity.this.startService(serviceIntent);
				
				MainActivity.this.updateRegistration();
			}
		};
		t.start();
	}
	
	private void updateRegistration() {
		// Selects accounts whose active column is "1"; only the first row is used.
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, ACC_PROJECTION, "active=?", new String[] { "1" }, null);
		SipProfile acc = null;

		if(c != null) {
			try {
				if(c.getCount() > 0 && c.moveToFirst()) {
					acc = new SipProfile(c);
				}
			}catch(Exception e) {}
			finally {
				c.close();
			}
		}
		
		// Stays null when the cursor is null, returns no rows or fails to parse; the cursor is
		// always closed in the finally block.
		mCurrentAccount = acc;
	}

}
