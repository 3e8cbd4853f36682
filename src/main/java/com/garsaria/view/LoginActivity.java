/*
 * Collects a username and password, checks for a network connection, then runs the login request
 * on a background LoginTask while a progress dialog is shown. On success it keeps the returned
 * user, with the typed password, in the application singleton, saves the user's token to default
 * shared preferences and opens the main page for a result. When that page comes back with
 * RESULT_OK this screen finishes too. The register and find handlers only open their screens.
 */
package com.garsaria.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.CommonUtils;

public class LoginActivity extends BaseActivity {
	private final String LOGTAG=LoginActivity.class.getSimpleName();
	/**
	 * Request code for the main page; onActivityResult checks it together with RESULT_OK before
	 * finishing.
	 */
	private static final int REQUEST_NEXT_PAGE=1;
	private EditText usernameEditText;
	private EditText passwordEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);		
	}

	/**
	 * Takes a View so it can serve as a click handler; the network check runs first, and username
	 * then password become params[0] and params[1] of LoginTask.
	 */
	public void login(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkAccount(usernameEditText.getText().toString())) {
			Toast.makeText(this, R.string.login_account_check,Toast.LENGTH_LONG).show();
			return;
		}
		new LoginTask().execute(usernameEditText.getText().toString(), passwordEditText.getText()
				.toString());
	}

	private boolean checkAccount(String accountNum) {
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.i(LOGTAG, "onActivityResult resultCode=" + resultCode + ";requestCode=" + requestCode);
		if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_NEXT_PAGE) {
			finish();
		}
	}
	public void register(View view) {
		startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
	}

	public void find(View view) {
		startActivity(new Intent(LoginActivity.this, FindActivity.class));
	}
	/**
	 * Stored under the "yongyuntoken" key; commit writes synchronously on the calling thread, here
	 * the UI thread via onPostExecute.
	 */
	private void saveRongyunToken(String token){
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=preferences.edit();
		DebugLog.i(LOGTAG, "token saved");
		editor.putString("yongyuntoken", token).commit();
	}
	private class LoginTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			showProgessDialog("", "正在登陆...");
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			// Waits one second before posting; an interrupt is only printed and the login still
			// goes ahead.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result = PostService.login(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {			
			// Dismissed before branching so the dialog closes on both outcomes.
			dismissProgessDialog();
			if (result.isSuccess()) {
				UserBean userBean = (UserBean) result.getData();
				// The password is read back from the field at this moment rather than taken from
				// the value that was sent, and is set before the user is published to the
				// application.
				userBean.setPassword(passwordEditText.getText().toString());
				saveRongyunToken(userBean.getRongyunToken());
				ZXTApplication.getInstance().setUserBean(userBean);
				Toast.makeText(LoginActivity.this, result.getStatusmsg(), Toast.LENGTH_SHORT).show();
				// MainPageActivity sets RESULT_OK on back, so leaving it also closes this screen
				// through onActivityResult.
				startActivityForResult(new Intent(LoginActivity.this, MainPageActivity.class),REQUEST_NEXT_PAGE);
			} else {
				Toast.makeText(LoginActivity.this, result.getStatusmsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
