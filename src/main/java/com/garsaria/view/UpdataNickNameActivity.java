/*
 * Lets the user change a nickname. The save button passes the typed text to save, which checks the
 * text and the stored phone before starting UpdataNameTask in the background. On success the task
 * broadcasts a friend-change action and closes the screen, and a status message is shown for both
 * outcomes.
 */
package com.garsaria.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

public class UpdataNickNameActivity extends Activity {
	private static final String TAG = "SearchActivity";
	private EditText editText;
	private Button button;
	private UserBean ub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_nick_name);
		editText = (EditText) findViewById(R.id.uesr_input);
		button = (Button) findViewById(R.id.user_save);
		// Read once here; save uses its phone and token later.
		ub = ZXTApplication.getInstance().getUserBean();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				save(editText.getText().toString());
			}
		});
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
	
	protected void save(String name) {
		// Empty text stops here with a toast, while whitespace-only text is not empty for
		// TextUtils and is sent on.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(UpdataNickNameActivity.this, R.string.update_error_need_name, Toast.LENGTH_SHORT).show();
		} else {
			String mobile = ub.getMobilePhone();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(UpdataNickNameActivity.this, R.string.update_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The order must be phone, token, name to match the indices used in doInBackground.
			new UpdataNameTask().execute(mobile, ub.getToken(), name);
		}

	}

	/**
	 * Takes a View so it fits the click-handler signature.
	 */
	public void back(View view) {
		button.requestFocus();
		finish();
	}

	private class UpdataNameTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			DebugLog.i(TAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String[] params) {
			return PostService.updateName(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result.isSuccess()) {
				// Lets receivers registered for this action refresh after the name changes; the
				// screen closes right after.
				Intent friendsChangeIntent = new Intent("com.garsaria.intent.action.FRIEND_CHANGED");
				sendBroadcast(friendsChangeIntent);
				UpdataNickNameActivity.this.finish();
			}
			URLConnUtils.doPostServiceReturnMsg(UpdataNickNameActivity.this, result.isSuccess(), result.getStatusmsg(),
					true);
		}

	}
}
