/*
 * Lets the signed-in user change their password. It reads the old password and two copies of the
 * new one, and checks only that the new pair matches. It then posts the change on a background
 * task and saves the returned token and new password into the application-wide user record.
 * Whatever the outcome, the result is passed to URLConnUtils for user feedback, and state is
 * changed only on success.
 */
package com.garsaria.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

public class ResetPwdActivity extends Activity implements View.OnClickListener{
	public static final String LOGTAG = "ResetPwdActivity";
	
	private TextView mTitleTxt;
	private View mBackBtn;
	private View mCommitBtn;
	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mNewPwd2;
	/**
	 * Reference to the application's user record. The task updates its token and password and then
	 * stores it back through ZXTApplication.
	 */
	private UserBean mUserBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_activity);
		// Fetched before the buttons are wired, so doCommit can read the token and phone number
		// from it on any click.
		mUserBean = ZXTApplication.getInstance().getUserBean();
		initViews();
	}
	private void initViews() {
		mTitleTxt = (TextView)findViewById(R.id.titletxt);
		mTitleTxt.setText(R.string.setting_more_resetpwd_title);
		mBackBtn = findViewById(R.id.settingback);
		mBackBtn.setOnClickListener(this);
		mCommitBtn = findViewById(R.id.commit_button);
		mCommitBtn.setOnClickListener(this);
		mOldPwd = (EditText)findViewById(R.id.oldPwdEdit);
		mNewPwd = (EditText)findViewById(R.id.newPwdEdit);
		mNewPwd2 = (EditText)findViewById(R.id.newPwdEdit2);
	}
	@Override
	public void onResume() {
		super.onResume();
		UMengUtils.uMengAgentResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UMengUtils.uMengAgentPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.settingback:
			finish();
			break;
		case R.id.commit_button:
			doCommit();
			break;
		default:
			break;
		}
	}

	private void doCommit() {
		String oldPwd = mOldPwd.getText().toString();
		String newPwd = mNewPwd.getText().toString();
		String newPwd2 = mNewPwd2.getText().toString();
		// Only the new pair is checked here. An empty old password is still sent, and the server
		// decides whether it is right.
		boolean isValid = checkDataValid(newPwd,newPwd2);
		if (!isValid) {
			Toast.makeText(this, "请再次确认新密码", Toast.LENGTH_SHORT).show();
		}else {
			String token = mUserBean.getToken();
			String mobilePhone = mUserBean.getMobilePhone();
			// The order is fixed: phone, token, old password, new password. ResetPwdTask passes
			// them to resetPassword by position and keeps index 3 as the new password.
			new ResetPwdTask().execute(new String[]{mobilePhone, token, oldPwd, newPwd});
		}
		
	}
	/**
	 * Returns true only when both fields are non-empty and equal by String.equals. For example,
	 * "abc"/"abc" gives true, "abc"/"abd" gives false, and ""/"" gives false because the emptiness
	 * check fails first.
	 */
	private boolean checkDataValid(String newPwd,String newPwd2) {
		boolean valid = false;
		if (TextUtils.isEmpty(newPwd)== false &&
				TextUtils.isEmpty(newPwd2) == false) {
			valid = newPwd.equals(newPwd2);
		}
		return valid;
	}

	private class ResetPwdTask extends AsyncTask<String, Object, Result>{
		/**
		 * Stores the submitted new password so that onPostExecute, on the UI thread, can save it
		 * to the user record. doInBackground sets it before the network call.
		 */
		private String newPwd = "";
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Result doInBackground(String... params) {
			newPwd = params[3];
			DebugLog.i(LOGTAG, "params[0]="+params[0]);
			return PostService.resetPassword(params[0], params[1], params[2], params[3]);
		}
		@Override
		protected void onPostExecute(Result result) {
			// On success the server's data is taken as the replacement token, and the record is
			// saved before finish(). The message helper below still receives this activity as its
			// context.
			if (result.isSuccess()) {
				String token = (String)result.getData();
				mUserBean.setToken(token);
				mUserBean.setPassword(newPwd);
				ZXTApplication.getInstance().setUserBean(mUserBean);
				finish();
			}
			// Runs on both success and failure, so the user always sees the server's status
			// message.
			URLConnUtils.doPostServiceReturnMsg(ResetPwdActivity.this, result.isSuccess(), 
					result.getStatusmsg(), true);
		}
		
	}
	
}
