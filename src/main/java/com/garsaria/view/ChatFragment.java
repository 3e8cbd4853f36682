/*
 * Chat tab built on the RongIM kit. A segment control swaps a conversation list (index 0) and a
 * contacts fragment (index 1) into the child container chat_content, and onActivityCreated shows
 * the conversation list first. The setting button toggles a popup that opens conversation
 * settings, nickname editing or the black list, and the add button opens search. A FRIEND_CHANGED
 * broadcast, registered in onCreateView and unregistered in onDestroyView, reloads friends on a
 * background task into friendsList. onResume connects to RongIM whenever the application's connect
 * flag is still false.
 */
package com.garsaria.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.rongyun.RYContactsFragment;
import com.garsaria.view.rongyun.RongYongSettingActivity;
import com.garsaria.view.rongyun.SegmentControl;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment{
	private static final String LOGTAG = "ChatFragment";
	private static final String FRIENDS_CHANGED = "com.garsaria.intent.action.FRIEND_CHANGED";
	private Context mCxt;
	private BroadcastReceiver mReceiver;
	private Handler mHandler;
	private Button mSettingButton,mAddButton;
	private PopupWindow popupWindow;
	private RelativeLayout mTopBar;
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction fr;
	private Fragment mfragment;
	private SegmentControl mSegmentControl;
	private ConversationListFragment clf;
	private RYContactsFragment rcf;
	/**
	 * Shared instance handed out by getInstance and reset in onDestroyView.
	 */
	private static ChatFragment sInstance;
	private UserBean ub = null;
	/**
	 * Rebuilt by GetFriendsTask on each FRIEND_CHANGED broadcast.
	 */
	private ArrayList<UserInfo> friendsList = new ArrayList<UserInfo>();
	private List<Fragment> list = new ArrayList<Fragment>();
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.chat_fragment_layout, container,
                false);
    	mCxt = getActivity();
    	DebugLog.i(LOGTAG, "ChatFragment onCreateView start");
    	// The user bean must already be set on the application, because it is dereferenced right
    	// away. Only whether each token is empty goes to the log, not the token values.
    	ub = ZXTApplication.getInstance().getUserBean();
    	DebugLog.i(LOGTAG, "ub.getRongyunToken() empty:" + TextUtils.isEmpty(ub.getRongyunToken()));
    	DebugLog.i(LOGTAG, "ub.getId():" + ub.getId());
    	DebugLog.i(LOGTAG, "ub.getToken() empty:" + TextUtils.isEmpty(ub.getToken()));
    	
		mSettingButton = (Button) parent.findViewById(R.id.setting);
		mAddButton = (Button) parent.findViewById(R.id.add);
		mTopBar = (RelativeLayout) parent.findViewById(R.id.chat_fragment_top_bar);
		mSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Either dismisses the existing popup or creates one, then shows it anchored
				// top-right, 25 pixels in and down by 1.6 times the top bar's bottom edge. A bar
				// ending at 100 px places the popup at y 160.
				getPopupWindow();
				popupWindow.showAtLocation(mSettingButton,
						Gravity.RIGHT | Gravity.TOP, 25,
						(int) (mTopBar.getBottom() * 1.6));
			}

		});
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
			}
		});

		mSegmentControl = (SegmentControl) parent.findViewById(R.id.segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
            	DebugLog.i("SegmentControl:","index:" + index);
            	// A transaction can be committed only once, so every click begins a new one.
            	fr = mFragmentManager.beginTransaction();
            	switch(index){
                case 0: {
                	Fragment current;
                	// clf is normally set by onActivityCreated. This branch builds an equivalent
                	// list but does not keep it, so a later click builds another.
                	if(clf == null){
                		ConversationListFragment nowlist = new ConversationListFragment();
                		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                				.appendPath("conversationlist")
                				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
                				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                				.build();
                		nowlist.setUri(uri);
                		current = nowlist;
                	} else {
                		current = clf;
                	}
            		fr.replace(R.id.chat_content, current);
            		fr.commit();
                    break;
                }
                case 1:
                	// Created lazily on the first contacts click and reused afterwards.
                	if(rcf == null ){
                		rcf = RYContactsFragment.getInstance();
                	}
                	fr.replace(R.id.chat_content, rcf);
                	fr.commit();
                    break;
                default:
                    break;
	            }
            }
        });
		mHandler = new Handler();
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				final String action = intent.getAction();
				DebugLog.i(LOGTAG, "action:" + action);
				if (FRIENDS_CHANGED.equals(action)) {
					// Passes the phone number and token as params[0] and params[1] of
					// GetFriendsTask.
					new GetFriendsTask().execute(ub.getMobilePhone(),ub.getToken());
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(FRIENDS_CHANGED);
		// Registered on the host activity, so onDestroyView must unregister it there to avoid a
		// leaked receiver.
		getActivity().registerReceiver(mReceiver, filter);
		// Set last, but read only by the segment listener and onActivityCreated, which both run
		// after onCreateView returns.
		mFragmentManager = getChildFragmentManager();
		
		return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// The URI sets the group type's query flag to true and the private, discussion and system
		// flags to false. The segment listener builds the same URI when clf is missing.
		clf = new ConversationListFragment();
		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
				.build();
		clf.setUri(uri);
		fr = mFragmentManager.beginTransaction();
		fr.replace(R.id.chat_content, clf).commit();
    }


	/**
	 * alert is not read. The cached instance is returned until onDestroyView clears it, after
	 * which a fresh fragment is created.
	 */
	public static ChatFragment getInstance(String alert) {
		if (sInstance == null) {
			sInstance = new ChatFragment();
		}
		return sInstance;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sInstance = null;
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean isConnect = ZXTApplication.getInstance().isConnectSuccess();
		DebugLog.i(LOGTAG, "isConnect:" + isConnect);
		// A failed or still-pending connect leaves the flag false, so each resume retries.
		if(!isConnect){
			connectRongyun();
		}
		mFragmentManager.getFragments();
		
	}
	
	private void connectRongyun() {
		// Prefers the token stored under "yongyuntoken" in the default shared preferences, and
		// falls back to the user bean's token only when that is empty.
		String token = PreferenceManager.getDefaultSharedPreferences(getActivity()).
				getString("yongyuntoken", "");
		if(TextUtils.isEmpty(token) && ub!=null){
			token = ub.getRongyunToken();
		}
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String s) {
					DebugLog.i(LOGTAG, "Login successfully.");
					// Only success sets the flag; an incorrect token or any other error is just
					// logged.
					ZXTApplication.getInstance().setConnectSuccess(true);
				}

				@Override
				public void onTokenIncorrect() {
					DebugLog.i(LOGTAG, "onTokenIncorrect");
				}

				@Override
				public void onError(RongIMClient.ErrorCode code) {
					DebugLog.i(LOGTAG, "onError :" + code.getMessage());
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getPopupWindow() {
		// A click while a popup exists dismisses it but keeps the instance, and the click handler
		// then shows it again at the same spot.
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	protected void initPopuptWindow() {
		
		PopWindowItemClickListener listener = new PopWindowItemClickListener();
		View popupWindow_view = getActivity().getLayoutInflater().inflate(
				R.layout.activity_popupwindow_left, null, false);
		Button setting = (Button) popupWindow_view.findViewById(R.id.conver_setting);
		setting.setOnClickListener(listener);
		Button modify = (Button) popupWindow_view.findViewById(R.id.modify_info);
		modify.setOnClickListener(listener);
		Button blacklist = (Button) popupWindow_view.findViewById(R.id.manage_black_list);
		blacklist.setOnClickListener(listener);
		popupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setFocusable(true);
		// A touch that reaches the content view itself, rather than being consumed by one of its
		// buttons, closes the popup and drops it, so the next setting click builds a new one.
		// Returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}
	
	/**
	 * Shared by the popup's three buttons: it starts the matching screen, then closes and drops
	 * the popup.
	 */
	class PopWindowItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			 switch (view.getId()) {
		case R.id.conver_setting:
			Intent settingIntent = new Intent(getActivity(),
					RongYongSettingActivity.class);
			getActivity().startActivity(settingIntent);
			break;
		case R.id.modify_info:
			Intent updataNameIntent = new Intent(getActivity(),
					UpdataNickNameActivity.class);
			getActivity().startActivity(updataNameIntent);
			break;
		case R.id.manage_black_list:
			Intent blacklist = new Intent(getActivity(),
					BlackListActivity.class);
			getActivity().startActivity(blacklist);
			break;
		default:
			break;
		}
			if (null != popupWindow && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}
	
	private class GetFriendsTask extends AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
			DebugLog.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.getFriends(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result result) {
			// Cleared before checking success, so a failed call leaves friendsList empty.
			friendsList.clear();
			boolean success = result.isSuccess();
			if (success) {
				List<UserBean> list = (List<UserBean>) result.getData();
				// Null data counts as no friends.
				if (list == null) {
					list = new ArrayList<UserBean>();
				}
				for (int i = 0; i < list.size(); i++) {
					// This local ub shadows the field. Each friend becomes a UserInfo keyed by
					// mobile phone, with the nickname as name and null for the portrait.
					UserBean ub = list.get(i);
					UserInfo user = new UserInfo(ub.getMobilePhone(),ub.getNickName(), null);
					DebugLog.i(LOGTAG, ub.getMobilePhone());
					friendsList.add(user);
				}
			}
			// Passes the success flag and status message to URLConnUtils.doPostServiceReturnMsg
			// whether or not the call succeeded.
			URLConnUtils.doPostServiceReturnMsg(mCxt, result.isSuccess(),result.getStatusmsg(), false);
		}
	}
}
