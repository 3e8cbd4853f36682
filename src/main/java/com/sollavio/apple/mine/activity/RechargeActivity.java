/*
 * Recharge by prepaid card. It shows the logged-in phone number, reads the card number and card
 * password, and checks that none of the three is blank. It then posts them along with the phone
 * and token from the cached user info. Loading stops when the callback arrives, and the result,
 * success or not, goes to JumpIntent, which handles the message shown to the user.
 */
package com.sollavio.apple.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;

import java.util.HashMap;
import java.util.Map;

/*
 *  充值卡充值
 */
public class RechargeActivity extends BaseWithTitleActivity implements View.OnClickListener {
	public static final String LOGTAG = "RechargeActivity";

	private View mRechargeBtn;

	private UserBean mUserBean;

	private TextView mUserNum;

	private EditText mCardNum;

	private EditText mPasswordNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Must be read before initView, which displays its phone number.
		mUserBean = UserInfoManger.getUserInfo();
		initView();
	}

	@Override
	public void initView() {
		setTitle("手机充值");
		mRechargeBtn = findViewById(R.id.recharge_button);
		mRechargeBtn.setOnClickListener(this);
		mUserNum = (TextView) findViewById(R.id.phonenum);
		mUserNum.setText(mUserBean.mobilePhone);
		mCardNum = (EditText) findViewById(R.id.cardnum);
		mPasswordNum = (EditText) findViewById(R.id.password);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.recharge_button) {
			doRecharge();
		}
	}

	private void doRecharge() {
		// The phone number is read from the displayed text for the check, but the request sends
		// the cached user's number.
		String mobilePhone = mUserNum.getText().toString().trim();
		String cardNo = mCardNum.getText().toString().trim();
		String password = mPasswordNum.getText().toString().trim();
		if (!checkDataValid(mobilePhone, cardNo, password)) {
			Toast.makeText(this,"请输入有效的充值卡信息",Toast.LENGTH_SHORT).show();
			return;
		}
		String token = mUserBean.token;
		startLoading();
		Map<String,Object> params = new HashMap<>();
		params.put("mobilePhone",mUserBean.mobilePhone);
		params.put("token",mUserBean.token);
		params.put("cardNo",cardNo);
		params.put("password",password);
		// bindToLifecycle ties the request to this activity's lifecycle.
		Api.recharge(params, new EntityOb<String>(context,bindToLifecycle()) {
			@Override
			public void onDataDeal(boolean success, int code, String data, String msg) {
				stopLoading();
				JumpIntent.doPostServiceReturnMsg(RechargeActivity.this, success, msg, code, true);
			}
		});
	}

	/**
	 * Returns false as soon as any trimmed value is empty. For example, a card number of only
	 * spaces trims to empty and fails.
	 */
	private boolean checkDataValid(String mobile, String cardNo, String cardPwd) {
		boolean flag = true;
		if (TextUtils.isEmpty(mobile)) {
			flag = false;
		} else if (TextUtils.isEmpty(cardNo)) {
			flag = false;
		} else if (TextUtils.isEmpty(cardPwd)) {
			flag = false;
		}
		return flag;
	}
}
