/*
 * Lets the user type a contact name and phone number, optionally prefilled from the CONTACT_NAME
 * and CONTACT_NUM intent extras, and saves them through ContactsUtils.insertContacts. Cancel
 * returns result code 0 and a successful save returns 1, so the caller can tell the two apart. The
 * activity finishes in both cases.
 */
package com.garsaria.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsaria.R;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.ContactsUtils;
import com.garsaria.util.OtherUtils;
import com.garsaria.util.UMengUtils;

/**
 * 手动增加联系人
 * 
 */
public class AddContactsActivity extends Activity implements View.OnClickListener {

	private static final String LOGTAG = "AddContactsActivity";
	private View mCancelBtn;
	private View mFinishBtn;
	private EditText mMobileName;
	private EditText mMobileNum;
	public static final String CONTACT_NUM = "contact_num";
	public static final String CONTACT_NAME = "contact_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contacts_activity);
		// Views must be bound before initData, because initData writes the intent extras into the
		// two EditText fields.
		initViews();
		initData();
	}

	// 接收从通社里传来的数据
	private void initData() {
		String name = getIntent().getStringExtra(CONTACT_NAME);
		String num = getIntent().getStringExtra(CONTACT_NUM);
		DebugLog.i(LOGTAG, "initData name=" + name + ";num=" + num);
		// Only non-empty extras overwrite the fields, so a missing or empty extra leaves the
		// layout's own text in place.
		if (!TextUtils.isEmpty(name)) {
			mMobileName.setText(name);
		}
		if (!TextUtils.isEmpty(num)) {
			mMobileNum.setText(num);
		}
		
	}

	private void initViews() {
		mCancelBtn = findViewById(R.id.cancelBtn);
		mCancelBtn.setOnClickListener(this);
		mFinishBtn = findViewById(R.id.finishBtn);
		mFinishBtn.setOnClickListener(this);
		mMobileName = (EditText) findViewById(R.id.mobilename);
		// The fields also route clicks to onClick, but the switch there has no case for their ids,
		// so tapping them only focuses the field.
		mMobileName.setOnClickListener(this);
		mMobileNum = (EditText) findViewById(R.id.mobilenum);
		mMobileNum.setOnClickListener(this);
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
		// Hides the keyboard when the screen is torn down, since either field may still hold
		// focus.
		OtherUtils.hideSoftInput(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancelBtn: {
			// Result 0 tells the caller that nothing was saved.
			setResult(0);
			finish();
		}
			break;
		case R.id.finishBtn: {
			doFinishBtn();
		}
			break;
		}

	}

	private void doFinishBtn() {
		String num = mMobileNum.getText().toString();
		String name = mMobileName.getText().toString();
		if (num != null) {
			num = num.trim();
		}
		if (name != null) {
			name = name.trim();
		}
		DebugLog.i(LOGTAG, "saveContacts num=" + num + ";name=" + name);
		// The check runs after trimming, so whitespace-only input such as a name of "  " becomes
		// "" and shows the toast without saving.
		if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)) {
			Toast.makeText(AddContactsActivity.this, "请输入正确的名字或电话", Toast.LENGTH_SHORT).show();
			return;
		}

		ContactsUtils.insertContacts(this, name, num);
		// Result 1 tells the caller that a contact was inserted.
		setResult(1);
		finish();

	}
}
