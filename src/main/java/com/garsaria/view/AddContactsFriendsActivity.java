/*
 * Finds which phone-book contacts are registered users and lists them so they can be added as
 * friends. onCreate loads the current user, then an AsyncQueryHandler reads every phone row sorted
 * by sort_key. onQueryComplete turns the rows into ContactBean objects keyed by number and sends
 * all the numbers in one string to CheckMobileTask. The server's reply to CheckMobileTask picks
 * which beans appear in the alphabetic list. addContacts starts SearchFriendsTask for one number;
 * if the server finds a user, addNewFriendFromContact sends a contact request message to that
 * number through RongIM.
 */
package com.garsaria.view;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.ContactBean;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.ToPinYin;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.adapter.AddContactFriendsAdapter;
import com.garsaria.view.adapter.ContactHomeAdapter;
import com.garsaria.view.ui.QuickAlphabeticBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 添加联系人好友
 * 
 */
public class AddContactsFriendsActivity extends Activity {

	private static final String LOGTAG = "AddContactsFriendsActivity";
	private static final String SORT_KEY = "sort_key";
	private static final String ORDER_BY_ASC = "asc";

	private QuickAlphabeticBar mAlphabeticBar;
	private ListView mListView;
	private TextView mEmptyTextView;
	private AsyncQueryHandler mAsyncQuery;
	private List<ContactBean> mContactBeanList;
	private List<ContactBean> mSpecialContactBeanList; // # 字符打头的联系人如印度人、外国人等
	private TextView mTitleView;
	private View mBackBtn;
	private AddContactFriendsAdapter mContactAdapter;
	private UserBean mUserBean;
	/**
	 * Maps each space-stripped phone number to its bean, so numbers returned by the server can be
	 * turned back into contacts. A number that appears on several rows keeps the last bean read.
	 */
	private Map<String,ContactBean> contactUser = new HashMap<String, ContactBean>();
	/**
	 * Numbers that the server confirmed in the latest CheckMobileTask reply.
	 */
	private List<String> mTrueMobile = null;
	/**
	 * Quoted, comma-joined list of every contact number, sent to checkMobile.
	 */
	private StringBuilder mCheckString = null;
	/**
	 * Contacts whose numbers the server confirmed; this is the list handed to the adapter.
	 */
	private List<ContactBean> mUserList = new ArrayList<ContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts_friends);
		initViews();
		initData();
	}

	private void initData() {
		// The user bean supplies the mobile and token that every server call here sends, so it is
		// read before the query starts.
		mUserBean = ZXTApplication.getInstance().getUserBean();
		queryContacts();

	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.contactsList);
		mEmptyTextView = (TextView) findViewById(R.id.list_empty);// 空数据
		mListView.setEmptyView(mEmptyTextView);
		mAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		mAlphabeticBar.init(this);
		mTitleView = (TextView) findViewById(R.id.titletxt);
		mTitleView.setText(R.string.add_contacts_friends);
		mBackBtn = findViewById(R.id.settingback);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	
	private void  queryContacts() {
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY,
		Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		if (mAsyncQuery == null) {
			// The handler is created once and reused, so repeated queries go through the same
			// instance.
			mAsyncQuery = new MyAsyncQueryHandler(getContentResolver());
		}
		// onQueryComplete never reads token 0 or the null cookie. Rows come back ordered by the
		// localized sort_key, ascending.
		mAsyncQuery.startQuery(0, null, uri, projection, null, null, SORT_KEY + " COLLATE LOCALIZED " + ORDER_BY_ASC);
		
	}
	
	private void setAdapter(List<ContactBean> list, ListView listview) {
		mContactAdapter = new AddContactFriendsAdapter(this, list, mAlphabeticBar);
		listview.setAdapter(mContactAdapter);

		mAlphabeticBar.setListView(listview);
		// getHeight returns 0 if the bar has not been laid out yet.
		mAlphabeticBar.setHight(mAlphabeticBar.getHeight());
		mAlphabeticBar.setVisibility(View.VISIBLE);

		mContactAdapter.notifyDataSetChanged();
		listview.setVisibility(View.VISIBLE);
	}

	// 添加联系人
	public void addContacts(String searchNum) {
		// Parameter order matters: SearchFriendsTask reads params[0] as the user's mobile,
		// params[1] as the token and params[2] as the searched number.
		new SearchFriendsTask().execute(mUserBean.getMobilePhone(), mUserBean.getToken(), searchNum);
	}

	public void addNewFriendFromContact(String targetId) {
		// The sender name falls back from nickname to mobile to user id, taking the first one that
		// is not empty.
		String name = mUserBean.getNickName();
        if(TextUtils.isEmpty(name))
        	name = mUserBean.getMobilePhone();
        if(TextUtils.isEmpty(name))
        	name = mUserBean.getId();

        RongIM rongIm = RongIM.getInstance();
        // The request is addressed to targetId, which here is the searched phone number, and
        // carries the current user's mobile as its source.
        ContactNotificationMessage contactNotificationMessage = ContactNotificationMessage.obtain(
                "Request", mUserBean.getMobilePhone(), targetId, name + " 请求添加您为好友");

        
        rongIm.getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId, contactNotificationMessage, "我是 " + mUserBean.getNickName() +  "加下好友可以么？", targetId, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                // Failures are only logged, and the user sees no message.
                DebugLog.i(LOGTAG, "sendMessage onError");
            }
            
            @Override
            public void onSuccess(Integer integer) {
            	DebugLog.i(LOGTAG, "sendMessage onSuccess");
            	Toast.makeText(AddContactsFriendsActivity.this, "好友验证请求已发送，请等待对方确认。", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	private class SearchFriendsTask extends AsyncTask<String, Object, Result> {
		
		private String mSearchNum = "";
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// The number is kept so that onPostExecute knows where to send the request.
			mSearchNum = params[2];
			return PostService.searchFriends(params[0], params[1], params[2]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			if (flag) {
				List<UserBean> list = (List<UserBean>) result.getData();
				// An empty list means no registered user owns that number. Otherwise the request
				// goes to the searched number itself, not to a field of the returned user.
				if (list.size() == 0) {
					Toast.makeText(AddContactsFriendsActivity.this, R.string.serach_no_friend, Toast.LENGTH_SHORT)
							.show();
				} else {
					addNewFriendFromContact(mSearchNum);
				}
			}
			// This runs on both success and failure and shows the server's status message.
			URLConnUtils.doPostServiceReturnMsg(AddContactsFriendsActivity.this, result.isSuccess(),
					result.getStatusmsg(), true);
		}
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				mContactBeanList = new ArrayList<ContactBean>();
				mSpecialContactBeanList = new ArrayList<ContactBean>();
				// Opens the quoted list. For example, rows "138 0000" and "139" build 1380000,139,
				// after the opening quote; later the trailing comma is cut and a closing quote is
				// added.
				mCheckString = new StringBuilder("\"");
				String name;
				String number;
				int contactId;
				Long photoId;
				String lookUpKey;
				cursor.moveToFirst();
				// Each row is reached by absolute position, so the moveToFirst before the loop
				// does not change which rows are read.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					name = cursor.getString(1);
					// Spaces are removed so the number matches both the map key and the string
					// sent to the server.
					number = cursor.getString(2).replace(" ", "");
					cursor.getString(3);
					contactId = cursor.getInt(4);
					photoId = cursor.getLong(5);
					lookUpKey = cursor.getString(6);
					ContactBean cb = new ContactBean();
					cb.setDisplayName(name);
					cb.setPhoneNum(number);
					cb.setContactId(contactId);
					cb.setPhotoId(photoId);
					cb.setLookUpKey(lookUpKey);
					// If pinyin conversion throws, the key stays "#" and the contact lands in the
					// special group.
					String keyWord = "#";
					try {
						keyWord = ToPinYin.getPinYin(name);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
					cb.setSortKey(keyWord);
					String alpha = "#";
					// Contacts for which ContactHomeAdapter.getAlpha returns "#" are held back and
					// appended after all lettered contacts. Within each group the cursor's sort
					// order is kept.
					if (alpha.equals(ContactHomeAdapter.getAlpha(keyWord))) {
						mSpecialContactBeanList.add(cb);
					} else {
						mContactBeanList.add(cb);
					}
					mCheckString.append(number + ",");
					contactUser.put(number, cb);
				}
				if (mSpecialContactBeanList.size() > 0) {
					mContactBeanList.addAll(mSpecialContactBeanList);
				}
				@SuppressWarnings("unused")
				int size = mContactBeanList.size();
				UserBean userBean = ZXTApplication.getInstance().getUserBean();
				// This branch only runs when there is at least one row, so the last character is
				// always a trailing comma.
				mCheckString = mCheckString.deleteCharAt(mCheckString.length() - 1);
				mCheckString.append("\"");
				String numsString = mCheckString.toString();
				// The check runs only when the phone book has rows. With none, no adapter is set
				// and the list shows its empty view.
				new CheckMobileTask().execute(userBean.getMobilePhone(), userBean.getToken(), numsString);

			}
			if (cursor != null) {
				// The cursor is closed whether or not it had rows.
				cursor.close();
			}
		}
	}
	
	// 检测是否正确的手机号码
	private class CheckMobileTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			DebugLog.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) {
			// params are the user's mobile, the token and the quoted number list built in
			// onQueryComplete.
			return PostService.checkMobile(params[0], params[1], params[2]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {
			boolean success = result.isSuccess();
			DebugLog.i("success:", success + "");
			if (success) {
				if(mTrueMobile != null){
					// Clears the previous reply's list before it is replaced by the new one.
					mTrueMobile.clear();
				}
				mTrueMobile = (List<String>) result.getData();	
				for (int i = 0; i < mTrueMobile.size(); i++) {
					String mobile = mTrueMobile.get(i);
					DebugLog.i("mytag", "mobile:" + mobile);
					if (!TextUtils.isEmpty(mobile)) {
						// Only numbers that map back to a phone-book contact are shown; empty or
						// unknown numbers are skipped.
						ContactBean bean = contactUser.get(mobile);
						if (bean != null) {
							mUserList.add(bean);
						}
					}
				}
			}
			
			// The adapter is set even on failure and then shows whatever mUserList already holds,
			// possibly nothing.
			setAdapter(mUserList, mListView);				
			URLConnUtils.doPostServiceReturnMsg(AddContactsFriendsActivity.this, result.isSuccess(),
					result.getStatusmsg(), false);
		}
	}
	
	// 通讯录添加好友
	private class AddFriendsTask extends AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// params are passed to PostService.addFriend in the order they were given.
			return PostService.addFriend(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			if (flag) {
				// On success, this broadcast tells listeners that the friend list changed, and
				// then the activity returns RESULT_OK.
				Intent intent = new Intent("com.garsaria.intent.action.FRIEND_CHANGED");
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			}
			URLConnUtils.doPostServiceReturnMsg(AddContactsFriendsActivity.this, result.isSuccess(),
					result.getStatusmsg(), true);
		}
	}

}
