/*
 * Second step of phone login: it takes the phone number passed in by the previous screen, asks for
 * a password and sends both to the login API through RxJava. On success the returned user is
 * copied into the shared user info and saved, its id and token are also written to preferences,
 * and a login-success broadcast goes out before the main screen opens. A receiver registered in
 * onCreate and removed in onDestroy closes this screen whenever that broadcast arrives. The
 * forgot-password link passes the same phone number on to the verification-code screen.
 */
package com.sollavio.apple.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;
import com.sollavio.base.utils.PreferencesUtils;
import com.sollavio.base.utils.ToastManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginNextActivity extends BaseWithTitleActivity {

	private EditText mPaswdEt;

	private ImageButton mClearPaswdIb;

	private Button mLoginBtn;

	private TextView mForgetPaswdTv;

	/**
	 * Phone number from the "telphone" extra. It is null if the caller left the extra out, and it
	 * is reused for both login and the forgot-password screen.
	 */
	private String mTelPhone;

	private LoginSuccessChangedReceiver mLoginSuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_next_layout);
		setTitle("填写密码");
		mTelPhone = getIntent().getStringExtra("telphone");

		mPaswdEt = (EditText) findViewById(R.id.login_password);
		mClearPaswdIb = (ImageButton) findViewById(R.id.login_password_clear);
		mLoginBtn = (Button) findViewById(R.id.login_next_login);
		mForgetPaswdTv = (TextView) findViewById(R.id.login_next_forgetpaswd);

		mClearPaswdIb.setOnClickListener(view -> {
			mPaswdEt.setText("");
			mPaswdEt.setHint("密码");
		});

		mForgetPaswdTv.setOnClickListener(view -> {
			Intent intent = new Intent(this, IdentifyCodeActivity.class);
			intent.putExtra("telphone", mTelPhone);
			intent.putExtra("type", 1);
			startActivity(intent);
		});

		mLoginBtn.setOnClickListener(view -> {
			login();
		});

		// Registered here and unregistered in onDestroy, so for its whole lifetime the screen
		// closes on any login-success broadcast, including the one login() sends itself.
		mLoginSuccessReceiver = new LoginSuccessChangedReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garsaria.loginsuccess");
		registerReceiver(mLoginSuccessReceiver, filter);
	}

	public class LoginSuccessChangedReceiver extends BroadcastReceiver {
		private static final String TAG = "NormalBroadcast";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast sent from login() reaches this receiver after finish() was already
			// called there, so this guard keeps the screen from finishing twice.
			if (isFinishing()) {
				return;
			}
			finish();
		}
	}

	/**
	 * Checks the trimmed password, shows the loading state and posts phone and password. The
	 * request runs on a new thread and its callbacks come back on the main thread.
	 */
	public void login() {
		String password = mPaswdEt.getText().toString().trim();
		// A blank or whitespace-only password is rejected here with a toast, and no request is
		// sent.
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
			return;
		}
		startLoading();
		RetrofitManager.getmInstance().getApiService().login(mTelPhone, password)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BasicResponse<UserBean>>() {
					@Override
					public void onCompleted() {
						stopLoading();
					}

					@Override
					public void onError(Throwable e) {
						Log.e("Logined", "登录异常");
						stopLoading();
						ToastManager.getInstance().show("登录异常");
					}

					@Override
					public void onNext(BasicResponse<UserBean> response) {
						// A response with the flag unset is a refusal from the server: its status
						// message is shown and nothing is stored. The loading state is still
						// cleared in onCompleted.
						if (!response.isFlag()) {
							showToast(response.getStatusmsg());
							return;
						}
						Log.e("Logined", "登录成功");
						UserBean userBean = response.getData();
						// Fields are copied one by one into the shared user info object and then
						// persisted by save(), so a field added to the bean is not kept unless it
						// is also copied here.
						UserInfoManger.getUserInfo().id = userBean.id;
						UserInfoManger.getUserInfo().nickName = userBean.nickName;
						UserInfoManger.getUserInfo().token = userBean.token;
						UserInfoManger.getUserInfo().avatar = userBean.avatar;
						UserInfoManger.getUserInfo().loginPassword = userBean.loginPassword;
						UserInfoManger.getUserInfo().mobilePhone = userBean.mobilePhone;
						UserInfoManger.getUserInfo().password = userBean.password;
						UserInfoManger.getUserInfo().remark = userBean.remark;
						UserInfoManger.getUserInfo().status = userBean.status;
						UserInfoManger.getUserInfo().myid = userBean.myid;
						UserInfoManger.getUserInfo().sex = userBean.sex;
						UserInfoManger.getUserInfo().addmeset = userBean.addmeset;
						UserInfoManger.getUserInfo().joingroupset = userBean.joingroupset;
						UserInfoManger.getUserInfo().chatUsername = userBean.chatUsername;
						UserInfoManger.getUserInfo().chatPassword = userBean.chatPassword;
						UserInfoManger.save();
						showToast("登录成功");
						// Id and token are also written to preferences, apart from the saved user
						// info.
						PreferencesUtils.putString(LoginNextActivity.this, "sp_userid", userBean.id);
						PreferencesUtils.putString(LoginNextActivity.this, "sp_token", userBean.token);
						// Every receiver registered for this action is told about the login, and
						// that includes this activity's own receiver.
						Intent localIntent = new Intent();
						localIntent.setAction("com.garsaria.loginsuccess");
						sendBroadcast(localIntent);
						finish();
						goActivity(MainActivity.class);
					}
				});
	}

	@Override
	public void onDestroy() {
		// The null check only matters if onCreate stopped before the receiver was created.
		super.onDestroy();
		if (mLoginSuccessReceiver != null) {
			unregisterReceiver(mLoginSuccessReceiver);
		}
	}
}
