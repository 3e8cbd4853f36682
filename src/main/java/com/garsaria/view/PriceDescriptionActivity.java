/*
 * Displays a static price description layout and does nothing else; resume and pause are forwarded
 * to UMengUtils after the framework's own handling, and onDestroy only calls super.
 */
package com.garsaria.view;

import android.app.Activity;
import android.os.Bundle;

import com.garsaria.R;
import com.garsaria.util.UMengUtils;

public class PriceDescriptionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_description);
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
}
