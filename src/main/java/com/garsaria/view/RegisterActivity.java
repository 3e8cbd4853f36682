/*
 * Registers a phone-number account with an SMS verification code. The code button disables itself
 * and runs GetSMSCodeTask. On success, mHandler runs a 60-second countdown on the button by
 * posting itself a message each second; on failure the button is enabled again at once. register
 * checks the fields in order and then runs RegisterSMSCodeTask. On success it stores the returned
 * user, with the typed password, in the application object and opens MainActivity.
 */
package com.garsaria.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.MainActivity;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

public class RegisterActivity extends BaseActivity {

	// 用户名
	private EditText userNameEditText;
	// 密码
	private EditText passwordEditText;
	// 验证密码（与密码相同）
	private EditText confirmPwdEditText;
	
	// 验证码
	private EditText mSMSCodeEditText;
	
	// 获取验证码
	private Button mGetRegisterBtn;
	
	/**
	 * The delay between countdown ticks, in milliseconds, so each handler message counts down one
	 * second.
	 */
	private final int DELAY_TIME = 1000; // 某个时间后触发
	/**
	 * Seconds left before a new code can be requested; reset to 60 after each successful request.
	 */
	private int mTimeCnt = 60; // 可获取短息验证码的时间，单位：秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		userNameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		mSMSCodeEditText = (EditText) findViewById(R.id.registerCode);
		mGetRegisterBtn = (Button) findViewById(R.id.getRegisterCode);
		
		
		mGetRegisterBtn.setOnClickListener(new View.OnClickListener() {

    	    @Override
    		public void onClick(View view) {
                // The button is disabled before the request starts, so repeated taps cannot send a
                // second request. It is enabled again on failure or when the countdown ends.
                mGetRegisterBtn.setEnabled(false);
                // The username field is sent as the phone number that receives the code.
                new GetSMSCodeTask().execute(userNameEditText.getText().toString());
    		}
    	});
	}

    private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Each tick lowers the count and either stops or posts the next tick. After a reset to
			// 60 the button shows "(60)"; one second later it shows "(59)", and when the count
			// reaches 0 the original label comes back and the button is enabled.
			mTimeCnt--;
			if(mTimeCnt <= 0) {
				mGetRegisterBtn.setEnabled(true);
				mGetRegisterBtn.setText(R.string.obtain_sms_code);
			} else {
				mGetRegisterBtn.setText(constructBtnTxt());
				mHandler.sendEmptyMessageDelayed(1, DELAY_TIME);
			}
		}
    	
    };
    
    private String constructBtnTxt() {
        String retStr = getResources().getString(R.string.reobtain_sms_code) ;
        // The remaining seconds are appended in brackets, for example "(42)".
        retStr = retStr + "(" + mTimeCnt +")";
        
        return retStr;
        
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
	// Pending ticks are dropped so the handler does not update the button after the activity is
	// gone.
	mHandler.removeCallbacksAndMessages(null);
    }

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// Validation uses trimmed copies of the fields, while the request further down reads the
		// field text again without trimming.
		String username = userNameEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		String confirm_pwd = confirmPwdEditText.getText().toString().trim();
		String smsCode = mSMSCodeEditText.getText().toString().trim();

		// The checks run in order and stop at the first failure with a toast. Only the empty-name
		// and empty-password cases also move focus to the field.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		} else if (!pwd.equals(confirm_pwd)) {
			Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(smsCode)) {
			Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			// The argument order (phone, SMS code, password) is the order doInBackground reads as
			// params[0] to params[2].
			new RegisterSMSCodeTask().execute(userNameEditText.getText().toString(), 
					mSMSCodeEditText.getText().toString(), passwordEditText.getText().toString());
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
    /**
     * 获取短信验证码请求
     * 
     */
    private class GetSMSCodeTask extends AsyncTask<String, Object, Result> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Result doInBackground(String... params) {
            return PostService.getSmsCode(params[0]);
        }

        @Override
        protected void onPostExecute(Result result) {
            // Success starts a new 60-second countdown; failure re-enables the button at once so
            // the user can try again.
            if(result.isSuccess()) {
                // 重新开始倒计时
                mTimeCnt = 60;
                mGetRegisterBtn.setText(constructBtnTxt());
                mHandler.sendEmptyMessageDelayed(1, DELAY_TIME);
            } else {
                mGetRegisterBtn.setEnabled(true);
                
            }
            // The server's message is shown in both cases, after the button state has been set.
            URLConnUtils.doPostServiceReturnMsg(RegisterActivity.this, result.isSuccess(), result.getStatusmsg(), true);
        }
    }
    
 
    /**
     * 注册请求
     */
    private class RegisterSMSCodeTask extends AsyncTask<String, Object, Result> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the request and dismissed first in
            // onPostExecute.
            showProgessDialog("", "正在注册...");
        }

        @Override
        protected Result doInBackground(String... params) {
            
            // 手机号、短信验证码、密码
            return PostService.registerSmsCode(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissProgessDialog();
            URLConnUtils.doPostServiceReturnMsg(RegisterActivity.this, result.isSuccess(), result.getStatusmsg(), true);
            if(result.isSuccess()){
                // The returned data is cast to UserBean, and the password is taken from the form
                // because the stored user has to carry it.
                UserBean userBean = (UserBean) result.getData();
                userBean.setPassword(passwordEditText.getText().toString());
                ZXTApplication.getInstance().setUserBean(userBean);
                Intent mIntent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(mIntent);
                // Finishing the activity means Back from the main screen does not return to
                // registration.
                finish();
            }
        }
    }

}
