/*
 * Lets the signed-in user find another user by mobile number and send that user a friend request
 * over RongIM, or jump to a screen for adding friends from the phone contacts. A tap on the search
 * button runs search(), which checks the input and starts SearchFriendsTask off the main thread.
 * When the task finishes, its results go into mListData and are bound to the list through a new
 * MyAdapter. Each row's add button passes that row's mobile number to addNewFriend(), which sends
 * a contact notification as a private message. If the contacts screen returns data, this activity
 * closes too.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 添加好友
 *
 */
public class SearchActivity extends Activity{
	private EditText editText;
	private Button button;
	/**
	 * Read once in initViews(); search() and addNewFriend() take the user's mobile, token and
	 * nickname from this copy, not from a fresh lookup.
	 */
	private UserBean ub;
	/**
	 * Created on the first successful search, then cleared and refilled on each later one, so the
	 * list shows only the latest results.
	 */
	private List<UserBean> mListData;
	
	/**
	 * This and mLinearLayout point to the same view id: this one is only made visible after a
	 * search, while the other carries the click listener.
	 */
	private View mAddContactLayout;
	private LinearLayout mLinearLayout;
	
	private static final String LOGTAG = "SearchActivity";
	public static final String PHONENUM = "phonenum";//电话号码

	public static final int SUCCESS = 1;//成功
	public static final int FAILED = 0;//不成功
	
	/**
	 * Request code passed to startActivityForResult() and checked again in onActivityResult().
	 */
	private static final int ADD_CONTACTS = 1;
	
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friends);
		
		initViews();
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
	 * @Description 初始化控件
	 *
	 */
	private void initViews() {
		editText= (EditText)findViewById(R.id.search_uesr_mobile);
		button = (Button)findViewById(R.id.search_btn);
		ub=ZXTApplication.getInstance().getUserBean();
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		mListView = (ListView) findViewById(R.id.result);
		mAddContactLayout = findViewById(R.id.addcontactlayout);
		mLinearLayout = (LinearLayout) findViewById(R.id.addcontactlayout);
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFriendsFromContacts();
			}
		});
	}
	
	/**
	 * @Description 从通讯录中添加
	 *
	 */
	private void addFriendsFromContacts() {
		Intent i = new Intent(this, AddContactsFriendsActivity.class);
		startActivityForResult(i, ADD_CONTACTS);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-cancelled result that came back with an Intent for the contacts request
		// closes this screen, so the user goes straight back past it.
		if (resultCode != RESULT_CANCELED) {
			DebugLog.i(LOGTAG, "onActivityResult requestCode=" + requestCode);
			if (requestCode == ADD_CONTACTS && data != null) {
				SearchActivity.this.finish();
			}
		}
	}
	
	/**
	 * 
	 * @Description 搜索好友
	 *
	 */
	protected void search() {
		String mobile = editText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, R.string.input_mobile_name, Toast.LENGTH_SHORT).show();
		} else {
			// The self-search check reads the current user from the application, but the request
			// below uses ub. If no user is stored, the check is skipped.
			UserBean cUb = ZXTApplication.getInstance().getUserBean();
			if (cUb != null) {
				String currentUserMobile = cUb.getMobilePhone();
				if (currentUserMobile.equals(mobile)) {
					Toast.makeText(this, R.string.serach_friend_error_search_self, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			DebugLog.i(LOGTAG,"search mobile="+mobile);
			// The order is the user's own mobile, the token, then the number searched for;
			// doInBackground() passes them to PostService.searchFriends() by position.
			new SearchFriendsTask().execute(new String[] { ub.getMobilePhone(), ub.getToken(), mobile });
		}
	}
	
	private class SearchFriendsTask extends AsyncTask<String, Object, Result> {

		protected void onPreExecute() {
			DebugLog.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) { 
			return PostService.searchFriends(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			// The list is hidden first, so it stays hidden after a failed search or an empty
			// result, and appears again only when at least one user matched.
			mListView.setVisibility(View.GONE);
			mAddContactLayout.setVisibility(View.VISIBLE);
			if (flag) {
				List<UserBean> list = (List<UserBean>) result.getData();
				if (list.size() == 0) {
					Toast.makeText(SearchActivity.this, R.string.serach_no_friend, Toast.LENGTH_SHORT).show();
				} else {
					// The input is cleared only when something was found, so a search with no
					// match can be edited and tried again.
					editText.setText("");
					Toast.makeText(SearchActivity.this, result.getStatusmsg(), Toast.LENGTH_SHORT).show();
					mListView.setVisibility(View.VISIBLE);
				}
				if (mListData == null) {
					mListData =new ArrayList<UserBean>();
				}
				mListData.clear();
				mListData.addAll(list);
				// A new adapter wraps the same reused list on each successful search.
				mListView.setAdapter(new MyAdapter(mListData));
			}
			// Runs whether or not the search succeeded, so the status message is always handed to
			// URLConnUtils.
			URLConnUtils.doPostServiceReturnMsg(SearchActivity.this, result.isSuccess(), result
					.getStatusmsg(), true);
		}
	}
	
	class MyAdapter extends BaseAdapter {
		List<UserBean> data;

		public MyAdapter(List<UserBean> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int location) {
			return data.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions in the current result list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view =LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_friend_item, null);
			TextView userName =(TextView)view.findViewById(R.id.searchUserName);
			final TextView userMobile =(TextView)view.findViewById(R.id.searchUserMobile);
			Button addFriend =(Button)view.findViewById(R.id.addNewFriend);
			addFriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The number is read from the row's text view at click time; that view was
					// filled from data.get(position) below.
					addNewFriend(userMobile.getText().toString());
				}
			});
			UserBean currentUser =data.get(position);
			userName.setText(currentUser.getNickName());
			userMobile.setText(currentUser.getMobilePhone());
			return view;
		}
	}
	
	/**
	 * @Description 回退
	 *
	 * @param view
	 */
	public void back(View view) {
		mListView.requestFocus();
		finish();
	}
	
	/**
	 * Returns the name of the process whose pid matches this one among the running app processes,
	 * or null if none matches. It is used only in a log line.
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}

		return null;

	}
	
	/**
	 * 
	 * @Description 添加新好友
	 *
	 * @param userMobile
	 */
	public void addNewFriend(String userMobile) {
		DebugLog.i(LOGTAG, "addNewFriend start:" + getCurProcessName(this));
		// Picks the name shown in the request: nickname, then mobile, then id. For example, an
		// empty nickname with mobile 13800000000 makes notifyName 13800000000.
		String notifyName = ub.getNickName();
		if (TextUtils.isEmpty(notifyName)) {
			notifyName = ub.getMobilePhone();
		}
		if (TextUtils.isEmpty(notifyName)) {
			notifyName = ub.getId();
		}
		// A "Request" contact notification from the user's own mobile to the target mobile; the
		// mobile number also serves as the RongIM target id in sendMessage() below.
		ContactNotificationMessage cnm = ContactNotificationMessage.obtain(
				"Request", ub.getMobilePhone(), userMobile, "我是 " + notifyName
						+ "加下好友可以么？");
		RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, userMobile, cnm, null,
				null, new RongIMClient.SendMessageCallback() {
					// Both callbacks are empty, so the user is not told whether the request was
					// delivered.
					@Override
					public void onSuccess(Integer integer) {

					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode e) {

					}
				});
		DebugLog.i(LOGTAG, "addNewFriend " + userMobile);
	}
	
	/**
	 * @Description 服务器添加好友
	 *
	 */
	private class AddFriendsTask extends AsyncTask<String, Object, Result> {

		protected void onPreExecute() {
			DebugLog.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) { 
			return PostService.addFriend(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			if (flag) {
				Intent intent = new Intent("com.garsaria.intent.action.FRIEND_CHANGED");
				SearchActivity.this.sendBroadcast(intent);
				finish(); 
			}
			URLConnUtils.doPostServiceReturnMsg(SearchActivity.this, result.isSuccess(), result.getStatusmsg(), true);
		}
	}
}
