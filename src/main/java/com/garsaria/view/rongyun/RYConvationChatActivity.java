/*
 * Hosts a ChatFragment from ChatFragment.getInstance("") in R.id.chat_root_view and lets the
 * window show over the lock screen. RYMessageUtils.isMessageListResume is true from onResume until
 * onStop.
 */
package com.garsaria.view.rongyun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.garsaria.R;
import com.garsaria.view.ChatFragment;

/* 会话聊天界面 */

public class RYConvationChatActivity extends FragmentActivity {

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.ry_convation_chat_layout);
		mFragmentManager = getSupportFragmentManager();
		// Added only on a fresh start; after a configuration change the FragmentManager
		// restores the existing ChatFragment.
		if (savedInstanceState == null) {
			Fragment f = ChatFragment.getInstance("");
			mFragmentManager.beginTransaction()
					.add(R.id.chat_root_view, f).commit();
		}
		Log.i("RYConvationChatActivity", "onCreate");
	}

	@Override
	protected void onResume() {

		// Set in onResume and cleared only in onStop, so it stays true while the activity is
		// paused but still visible.
		RYMessageUtils.isMessageListResume = true;
		Log.i("RYConvationChatActivity", "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		RYMessageUtils.isMessageListResume = false;
		Log.i("RYConvationChatActivity", "onStop");
		super.onStop();
	}
}
