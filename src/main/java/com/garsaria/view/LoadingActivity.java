/*
 * Startup screen that routes the user. On the first run (guidemode isFirst missing or true), it
 * opens the guide screen and finishes. Otherwise the handler fires after 500 ms and reads the
 * stored user. A logged-in user gets a remaining-call query task and the main page; anyone else
 * gets the login screen. The activity finishes in every branch, and the query's status message is
 * shown with this activity as context.
 */
package com.garsaria.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.MyDownLoadMgr;
import com.garsaria.service.PostService;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

import java.io.File;
import java.util.ArrayList;

public class LoadingActivity extends Activity {

	private ImageView mBgView;
	private UserBean mUserBean;

	/**
	 * The message content is not read, so any message delivered here triggers the routing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mUserBean = ZXTApplication.getInstance().getUserBean();
			if (mUserBean.isLogin()) {
				String serLine = ZXTApplication.getInstance().getSelectLine();
				// The query starts before this activity finishes and runs independently of the
				// main page.
				new querySipCallRemainTask().execute(mUserBean.getMobilePhone(), mUserBean.getToken(), serLine);
				Intent i = new Intent(LoadingActivity.this, MainPageActivity.class);
				startActivity(i);
				LoadingActivity.this.finish();
			} else {
				Intent i = new Intent(LoadingActivity.this, LoginActivity.class);
				startActivity(i);
				LoadingActivity.this.finish();
			}

		}

	};

	/**
	 * Decodes only the first advertised file, and only when it is already on disk. Otherwise the
	 * layout's own background remains.
	 */
	private void setBackground() {
		ArrayList<String> advFiles = ZXTApplication.getInstance().getAdvFiles();
		int size = advFiles.size();
		if (size > 0) {
			File advFile = MyDownLoadMgr.getInstance(LoadingActivity.this).checkFileExist(advFiles.get(0));
			if (advFile != null) {
				Bitmap bg = BitmapFactory.decodeFile(advFile.getPath());
				mBgView.setImageBitmap(bg);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mBgView = (ImageView) findViewById(R.id.background);
		initGuideView();
	}

	private void initGuideView() {
		SharedPreferences sp = getSharedPreferences("guidemode", MODE_PRIVATE);
		// Defaults to true, so a missing preference counts as a first run.
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (isFirst) {
			Intent i = new Intent(this, GuideUIActivity.class);
			startActivity(i);
			finish();
		} else {
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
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

	public class querySipCallRemainTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// Parameters are, in order, the mobile number, the token and the selected line.
			return PostService.queryDirectCall(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean success = result.isSuccess();
			// Called for both success and failure. The success flag tells doPostServiceReturnMsg
			// which case applies.
			URLConnUtils.doPostServiceReturnMsg(LoadingActivity.this, result.isSuccess(), result.getStatusmsg(), true);
		}
	}

}
