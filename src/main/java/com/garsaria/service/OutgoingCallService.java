/*
 * Handles a request to place an outgoing call whose number arrives in the start intent.
 * onStartCommand reads the number and the zxtcall flag, then reads the call way saved in the
 * application. A saved callback or direct way runs at once; any other value shows a system-alert
 * dialog with system, callback and direct buttons. Callback and direct calls bring the app's own
 * task forward and pass the number to KeyboardFragment only when moveTaskToFront reports a usable
 * screen. Each chosen way ends in stopSelf, and onDestroy dismisses a dialog still open.
 */
package com.garsaria.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.garsaria.Constant;
import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.view.FindActivity;
import com.garsaria.view.KeyboardFragment;
import com.garsaria.view.LoadingActivity;
import com.garsaria.view.LoginActivity;
import com.garsaria.view.RegisterActivity;

import java.util.List;

public class OutgoingCallService extends Service implements View.OnClickListener {
	private static final String LOGTAG = "OutgoingCallService";
	/**
	 * Extra keys for the start intent; CALL_NUM carries the number and ZXT_CALL a boolean read
	 * into isZxtCall.
	 */
	public static final String CALL_NUM = "callnum";
	public static final String CALL_NAME = "callname";
	public static final String ZXT_CALL = "zxtcall";
	/**
	 * When true, the dialog hides the system-call button and the checkbox, so savePreference then
	 * writes nothing.
	 */
	private boolean isZxtCall = false;
	private String mCallNum;
	/**
	 * Set in onCreate; moveTaskToFront uses it for the task lookup and for starting activities.
	 */
	private Context mCxt;
	private AlertDialog mDialog;
	/**
	 * Stays null until initDialogView runs, which is how savePreference tells a dialog-driven call
	 * from an automatic one.
	 */
	private CheckBox mCheckbox;
	private Intent mIntent;

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is refused.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mCxt = this;
	}

	/**
	 * A null start intent leaves mCallNum and isZxtCall at their previous values.
	 */
	private void initData() {
		if (mIntent != null) {
			mCallNum = mIntent.getStringExtra(OutgoingCallService.CALL_NUM);
			isZxtCall = mIntent.getBooleanExtra(OutgoingCallService.ZXT_CALL,
					false);
		}
	}

	/**
	 * Builds and shows the selection dialog; button taps go to onClick, while cancelling it (back
	 * or outside touch) only stops the service.
	 */
	private void createDialog() {
		DebugLog.i(LOGTAG, "createDialog start");

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("请选择拨打电话的方式");

		View view = initDialogView();
		b.setView(view);
		mDialog = b.create();
		// shown from a service, so it needs a system alert window
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopSelf();
			}
		});
	}

	/**
	 * All three buttons share this service as listener, so onClick tells them apart by view id.
	 */
	private View initDialogView() {
		View view = LayoutInflater.from(this).inflate(R.layout.call_way_select,
				null);
		Button sysbtn = (Button) view.findViewById(R.id.system_call);
		Button callbackbtn = (Button) view.findViewById(R.id.callback_call);
		Button directbtn = (Button) view.findViewById(R.id.direct_call);

		mCheckbox = (CheckBox) view.findViewById(R.id.my_checkbox);

		sysbtn.setOnClickListener(this);
		callbackbtn.setOnClickListener(this);
		directbtn.setOnClickListener(this);

		if (isZxtCall) {
			sysbtn.setVisibility(View.GONE);
			// findViewById returns null when the layout has no my_checkbox view, hence the guard.
			if (mCheckbox != null) {
				mCheckbox.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the alert window from staying on screen after the service ends.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent must be stored before initData reads it, and initData must run before
		// selectCallWay so the number is set.
		mIntent = intent;
		initData();
		selectCallWay();
		return super.onStartCommand(intent, flags, startId);
	}

	private void selectCallWay() {
		int way = ZXTApplication.getInstance().getSelectCallWay();
		// The stored value is used as an ordinal of CallWaySelect; for example 0 maps to the first
		// declared constant, so it must stay within values().
		switch (Constant.CallWaySelect.values()[way]) {
		case CALLBACK:
			doCallbackCall();
			break;
		case CALLDIRECT:
			doDirectCall();
			break;
		// Any way other than CALLBACK or CALLDIRECT falls through to showing the dialog.
		case ALWAYSSELECT:
		default:
			createDialog();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.system_call:
			doSystemCall();
			break;
		case R.id.callback_call:
			doCallbackCall();
			break;
		case R.id.direct_call:
			doDirectCall();
			break;
		default:
			break;
		}
		// The service stops after every tap, including a system call with an empty number, which
		// does not stop itself.
		stopSelf();
	}

	/**
	 * The number reaches sipCall only when moveTaskToFront returns true; the service stops either
	 * way.
	 */
	private void doDirectCall() {
		savePreference();
		boolean ret = moveTaskToFront();
		if (ret) {
			KeyboardFragment.getInstance("").sipCall(mCallNum);
		}
		stopSelf();
	}

	/**
	 * Same path as doDirectCall, but the number goes to serviceCall.
	 */
	private void doCallbackCall() {
		savePreference();
		boolean ret = moveTaskToFront();
		if (ret) {
			KeyboardFragment.getInstance("").serviceCall(mCallNum);
		}
		stopSelf();
	}

	/**
	 * Returns true only when a running task has one of this package's activities on top and that
	 * activity is not login, password recovery or registration. For example, with LoginActivity on
	 * top, the activity is brought forward but false is returned, so no call is placed. With no
	 * such task, LoadingActivity is started and false is returned.
	 */
	private boolean moveTaskToFront() {
		boolean result = false;
		// 查询所有正在运行的任务
		List<RunningTaskInfo> taskList = ((ActivityManager) mCxt
				.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(100);
		// 循环查找
		for (RunningTaskInfo rti : taskList) {
			// The first task among up to 100 whose top activity belongs to this package decides
			// the outcome.
			if (rti.topActivity.getPackageName().equals(mCxt.getPackageName())) {
				try {
					String topActivityName = rti.topActivity.getClassName();
					Intent resultIntent = new Intent(mCxt, Class.forName(topActivityName));
					// NEW_TASK is needed to start an activity from a service context; SINGLE_TOP
					// reuses the instance already on top.
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mCxt.startActivity(resultIntent);
					// Class names are matched with contains, so a name that includes these class
					// names also counts.
					if (topActivityName.contains(LoginActivity.class.getName())
							|| topActivityName.contains(FindActivity.class.getName())) {
						// 登录,找回密码界面启动sip通话不会跳转到拨号界面
						return result;
					} else if (topActivityName.contains(RegisterActivity.class.getName()))
					{
						return result;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				result = true;
				return result;
			}
		}
		// 应用不在前台任务中，从启动界面重新打开
		Intent resultIntent = new Intent(mCxt, LoadingActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mCxt.startActivity(resultIntent);
		return result;
	}

	/**
	 * Marks the application's zxt-call flag, then hands the number to the system through
	 * ACTION_CALL; an empty number starts nothing.
	 */
	private void doSystemCall() {
		savePreference();
		if (!TextUtils.isEmpty(mCallNum)) {
			ZXTApplication.getInstance().setZxtCall(true);

			Intent intent = new Intent(Intent.ACTION_CALL);
			// For example, 10086 becomes the URI tel:10086.
			intent.setData(Uri.fromParts("tel", mCallNum, null));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			stopSelf();
		}
	}

	/**
	 * Writes only when the checkbox is showing, so automatic callback or direct calls and zxt
	 * calls leave not_alert_again unchanged; commit writes synchronously.
	 */
	private void savePreference() {
		if (mCheckbox != null && mCheckbox.getVisibility() == View.VISIBLE) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			preferences.edit()
					.putBoolean("not_alert_again", mCheckbox.isChecked())
					.commit();
		}
	}
}
