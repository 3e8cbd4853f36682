/*
 * Password recovery screen. find() trims the entered user name; if it is empty, it shows a toast
 * and refocuses the field, otherwise it runs FindTask. The task shows a progress dialog, calls
 * PostService.find off the main thread, dismisses the dialog, and passes the server's status
 * message to doPostServiceReturnMsg.
 */
package com.garsaria.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.bean.Result;
import com.garsaria.service.PostService;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

public class FindActivity extends BaseActivity {
	
	private EditText userNameEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		userNameEditText = (EditText) findViewById(R.id.username);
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
	
	/**
	 * 找回
	 */
	public void find(View view){
		String username = userNameEditText.getText().toString().trim();
		if(TextUtils.isEmpty(username)){
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		}else{
			new FindTask().execute(username);
		}
	}
	
	/**
	 * 返回
	 */
	public void back(View view){
		finish();
	}
	
	private class FindTask extends AsyncTask<String, Object, Result>{

		@Override
		protected void onPreExecute() {
			showProgessDialog("", "正在找回密码...");
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.find(params[0]);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			dismissProgessDialog();
			URLConnUtils.doPostServiceReturnMsg(FindActivity.this, result.isSuccess(), result.getStatusmsg(), true);
			// On failure the screen stays open so the name can be corrected and sent again.
			if(result.isSuccess())
				finish();
		}
		
	}

}
