/*
 * Shows the VIP page, sets its title and registers this activity as click listener on the back,
 * open and shut-down views; in onClick only the back view has an action, which finishes the
 * activity.
 */
package com.garsaria.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.util.UMengUtils;

public class VipActivity extends Activity implements View.OnClickListener{
	private View mBackBtn;
	private View mOpenBtn;
	private View mShutdownBtn;
	private TextView mTitleTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_activity);
		initViews();
	}
	
	private void initViews() {
		mTitleTxt = (TextView) findViewById(R.id.titletxt);
		mTitleTxt.setText(R.string.open_vip);
		
		mBackBtn = findViewById(R.id.settingback);
		mBackBtn.setOnClickListener(this);
		
		mOpenBtn = findViewById(R.id.open_button);
		mOpenBtn.setOnClickListener(this);

		mShutdownBtn = findViewById(R.id.shutdown_button);
		mShutdownBtn.setOnClickListener(this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with uMengAgentPause in onPause, so each resume is matched by a pause.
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
		switch (v.getId()) {
			// Any id other than settingback, including the open and shut-down buttons, reaches
			// default and does nothing.
			case R.id.settingback : finish(); break;
			
			default : break;
		}
		
	}
}
