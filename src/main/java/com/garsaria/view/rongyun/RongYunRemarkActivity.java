/*
 * Lets the user set a remark name for one friend. The friend's name, mobile and old remark arrive
 * as intent extras from the friend list. The button validates the input and starts
 * RemarkFriendsTask with the current user's phone and token, the friend's mobile and the new
 * remark. On success it broadcasts the FRIEND_CHANGED action and closes.
 */
package com.garsaria.view.rongyun;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.URLConnUtils;

public class RongYunRemarkActivity extends Activity {
	private static final String LOGTAG = "RongYunRemarkActivity";

	private EditText editText;
	private Button button;
	private UserBean ub;
	private TextView mName;
	private TextView mMobile;
	private TextView mOldName;
	/**
	 * Friend's mobile from the "mobile" extra; it must be non-empty before any request is sent.
	 */
	private String userMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_friends);

		initViews();
	}

	private void initViews() {
		editText = (EditText) findViewById(R.id.remark_content);
		button = (Button) findViewById(R.id.remark);

		// ub supplies the credentials for the request; it is read once here, while remarkName
		// reads the user again for its own check.
		ub = ZXTApplication.getInstance().getUserBean();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				remarkName();
			}
		});

		mName = (TextView) findViewById(R.id.friend_name);
		mMobile = (TextView) findViewById(R.id.friend_moibile);
		mOldName = (TextView) findViewById(R.id.friend_old_name);

		Intent intent = getIntent();
		if (null != intent) {
			String name = intent.getStringExtra("name");
			userMobile = intent.getStringExtra("mobile");
			String oldname = intent.getStringExtra("oldname");
			mName.setText(name);
			mMobile.setText(userMobile);
			mOldName.setText(oldname);
		}
	}

	protected void remarkName() {
		String remark = editText.getText().toString();

		// Three checks run in order: empty text, text equal to the current user's own phone, and a
		// missing friend mobile; each one stops with a toast.
		if (TextUtils.isEmpty(remark)) {
			Toast.makeText(RongYunRemarkActivity.this,
					R.string.input_mobile_name, Toast.LENGTH_SHORT).show();
		} else {
			UserBean cUb = ZXTApplication.getInstance().getUserBean();
			if (cUb != null) {
				String currentUserMobile = cUb.getMobilePhone();
				if (currentUserMobile.equals(remark)) {
					Toast.makeText(RongYunRemarkActivity.this, "请输入备注名称",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(userMobile)) {
				Toast.makeText(RongYunRemarkActivity.this, "用户信息异常，不能备注",
						Toast.LENGTH_SHORT).show();
			} else {
				Log.e(LOGTAG, "search mobile=" + remark);
				// The parameter order matches PostService.remarkName: current phone, token, friend
				// phone, remark text.
				new RemarkFriendsTask().execute(new String[] {
						ub.getMobilePhone(), ub.getToken(), userMobile,
						editText.getText().toString() });
			}
		}
	}

	public void back(View view) {
		finish();
	}

	private class RemarkFriendsTask extends
			AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			Log.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String[] params) {
			return PostService.remarkName(params[0], params[1], params[2],
					params[3]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();

			// The broadcast notifies any receiver registered for this action that friend data
			// changed. The activity finishes only on success, so a failed request leaves the input
			// in place for another try.
			if (flag) {
				Intent intent = new Intent(
						"com.garsaria.intent.action.FRIEND_CHANGED");
				sendBroadcast(intent);
				RongYunRemarkActivity.this.finish();
			}
			// The status message is reported whether or not the call succeeded.
			URLConnUtils.doPostServiceReturnMsg(RongYunRemarkActivity.this,
					result.isSuccess(), result.getStatusmsg(), true);
		}
	}

}
