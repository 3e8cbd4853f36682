/*
 * Chooses the fragment to show from the last path segment of the launching intent's data URI:
 * "subconversationlist" gives the sub-conversation list, "group" a group chat, and anything else a
 * single chat. A button opens the image picker, and the picked image's content URI becomes the
 * layout background; it is saved in the "conversation_background" preferences under
 * "main_view_background" and reapplied on each onCreate. RYMessageUtils.isMessageChatResume is
 * true from onResume until onStop.
 */
package com.garsaria.view.rongyun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsaria.R;
import com.sollavio.apple.chat.SubConversationListFragmentEx;
import com.sollavio.apple.chat.group.GroupChatFragment;
import com.sollavio.apple.chat.single.ChatSingleFragment;

public class RYConversationActivity extends FragmentActivity {
	private static final String BACK_GROUND = "conversation_background";
	private Button mSetBackGround;
	private SharedPreferences mSharedPreferences;
	private LinearLayout mLinearLayout;
	private ImageView mImage;

	/**
	 * A message whose what is 1 reapplies the saved background.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setBackGround();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ry_conversation);
		mSetBackGround = (Button) findViewById(R.id.set_background_btn);
		mSetBackGround.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// Request code 896 is matched again in onActivityResult.
				startActivityForResult(intent, 896);
			}
		});
		mLinearLayout = (LinearLayout) findViewById(R.id.zxt_conversation_main);
		// Never attached to a layout; it only turns a URI into a drawable for setBackground.
		mImage = new ImageView(getApplicationContext());
		// Also sets mSharedPreferences, which onActivityResult edits, so it must run here before
		// any pick result comes back.
		setBackGround();
		// 融云会话 rong://<package>/conversation/<type>?targetId=... 或 subconversationlist：放入对应界面
		Uri uri = getIntent().getData();
		Fragment fragment = "subconversationlist".equals(uri.getLastPathSegment()) ? new SubConversationListFragmentEx()
				: "group".equals(uri.getLastPathSegment()) ? new GroupChatFragment() : new ChatSingleFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.conversation_container, fragment).commit();
	}

	private void setBackGround() {
		mSharedPreferences = getSharedPreferences(BACK_GROUND,
				Context.MODE_PRIVATE);
		String background = mSharedPreferences.getString("main_view_background",
				"");
		Log.i("test", "background:" + background);
		// With no saved URI the layout keeps its default background.
		if (TextUtils.isEmpty(background)) {
			Log.i("test", "background is null");
		} else {
			Uri uri = Uri.parse(background);
			mImage.setImageURI(uri);
			mLinearLayout.setBackground(mImage.getDrawable());
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		RYMessageUtils.isMessageChatResume = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		RYMessageUtils.isMessageChatResume = false;
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("test", "requestCode:" + requestCode);
		switch (requestCode) {
		case 896:
			// Cancelled picks are ignored. commit writes the preference synchronously, so the new
			// background is stored before the method returns.
			if (resultCode == RESULT_OK && data != null) {
				Uri thisUri = data.getData();
				Log.i("test", "thisUri:" + thisUri);
				if (thisUri != null) {
					mImage.setImageURI(thisUri);
					mLinearLayout.setBackground(mImage.getDrawable());
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("main_view_background",
							thisUri.toString());
					editor.commit();
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
