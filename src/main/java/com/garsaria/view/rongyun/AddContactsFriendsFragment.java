/*
 * Lists the phone's contacts who are registered users of the service and lets the user send them
 * friend requests. The view is built, then an asynchronous contacts query runs, and its callback
 * packs every phone number into one quoted, comma-separated string for CheckMobileTask. That
 * task's reply of registered numbers is mapped back to contacts through contactUser, and only
 * those contacts are shown. addContacts first confirms a number with SearchFriendsTask and then
 * sends an IM "Request" notification through addNewFriendFromContact. All fields are filled and
 * read on the main thread inside these callbacks.
 */
package com.garsaria.view.rongyun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.ContactBean;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.ToPinYin;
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

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class AddContactsFriendsFragment extends Fragment {
	private final static String LOGTAG = "AddContactsFriendsActivity";
	private final static String ORDER_BY_ASC = "asc";
	/**
	 * Sort column for the query, used with localized collation in ascending order.
	 */
	private final static String SORT_KEY = "sort_key";
	private AsyncQueryHandler mAsyncQuery;
	private List<ContactBean> mContactBeanList;
	private List<ContactBean> mSpecialContactBeanList;
	private UserBean mUserBean;
	/**
	 * Lookup from a phone number with its spaces removed to its contact, so numbers returned by
	 * the server can be matched back. If two rows share a number, the later row overwrites the
	 * earlier one.
	 */
	private Map<String, ContactBean> contactUser = new HashMap<String, ContactBean>();
	/**
	 * Numbers the server reported as registered in the last successful check.
	 */
	private List<String> mTrueMobile = null;
	private ListView mListView;
	private AddContactFriendsAdapter mContactAdapter;
	private QuickAlphabeticBar mAlphabeticBar;
	private TextView mEmptyTextView;
	/**
	 * Request payload built as a quote, the numbers joined by commas, then a closing quote.
	 */
	private StringBuilder mCheckString = null;
	private Activity mContext;
	/**
	 * The contacts actually displayed. It is cleared only when a check succeeds, so after a failed
	 * check the previous contents are shown again.
	 */
	private List<ContactBean> mUserList = new ArrayList<ContactBean>();

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup mRoot = (ViewGroup) inflater.inflate(
				R.layout.fragment_add_contacts_friends, container, false);
		// Views must exist before the query result reaches setAdapter.
		initViews(mRoot);
		initData();
		// Assigned after the query starts, which works because AsyncQueryHandler delivers its
		// result later through a main-thread message, after this method returns.
		mContext = getActivity();
		return mRoot;
	}

	private void initData() {
		mUserBean = ZXTApplication.getInstance().getUserBean();
		queryContacts();
	}

	private void initViews(ViewGroup root) {
		mListView = (ListView) root.findViewById(R.id.contactsList);
		mEmptyTextView = (TextView) root.findViewById(R.id.list_empty);
		mListView.setEmptyView(mEmptyTextView);
		mAlphabeticBar = (QuickAlphabeticBar) root
				.findViewById(R.id.fast_scroller);
		// The alphabet bar stays hidden even after data arrives; setAdapter hides it again.
		mAlphabeticBar.setVisibility(View.GONE);
	}

	private void queryContacts() {
		// 实例化AsyncQueryHandler
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID,
				Phone.LOOKUP_KEY };
		// Reuses one handler so repeated queries share the same callback object.
		if (mAsyncQuery == null)
			mAsyncQuery = new MyAsyncQueryHandler(getActivity()
					.getContentResolver());
		// Token 0 and a null cookie, because onQueryComplete ignores both. A null selection
		// returns every phone row.
		mAsyncQuery.startQuery(0, null, uri, projection, null, null,
				SORT_KEY + " COLLATE LOCALIZED " + ORDER_BY_ASC);
	}

	private void setAdapter(List<ContactBean> list, ListView mListView) {
		mContactAdapter = new AddContactFriendsAdapter(mContext, list,
				mAlphabeticBar);
		mListView.setAdapter(mContactAdapter);
		mAlphabeticBar.setListView(mListView);
		// Hands the bar its current measured height, which is 0 if it has not been laid out yet.
		mAlphabeticBar.setHight(mAlphabeticBar.getHeight());
		mAlphabeticBar.setVisibility(View.GONE);
		mContactAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Parameter order is the user's own mobile, the user's token, then the number to add, which
	 * doInBackground reads by index.
	 */
	public void addContacts(String mobile){
		new SearchFriendsTask().execute(mUserBean.getMobilePhone(),
				mUserBean.getToken(), mobile);

	}
	
	private class SearchFriendsTask extends
			AsyncTask<String, Object, Result> {
		private String mSearchNum = "";
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			// Kept so onPostExecute knows which number to send the request to.
			mSearchNum = params[2];
			return PostService.searchFriends(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			if (flag) {
				@SuppressWarnings("unchecked")
				List<UserBean> list = (List<UserBean>) result.getData();
				// A non-empty user list means the number belongs to a registered account. Only
				// then is the request message sent.
				if(list.size()!=0){
					addNewFriendFromContact(mSearchNum);
				}
			}
			// The server status message is shown whether or not the search succeeded.
			URLConnUtils.doPostServiceReturnMsg(mContext, result.isSuccess(),
					result.getStatusmsg(), false);
		}

	}
	
	/**
	 * Sends a contact-request notification to targetId, which is a phone number when called from
	 * SearchFriendsTask.
	 */
	public void addNewFriendFromContact(String targetId) {

		String nickname = mUserBean.getNickName();
		// The display name falls back from nickname to mobile number, then to user id.
		if (TextUtils.isEmpty(nickname)) {
			nickname = mUserBean.getMobilePhone();
		}
		if (TextUtils.isEmpty(nickname)) {
			nickname = mUserBean.getId(); //如果手机号码和用户名为空，显示用户ID
		}
		// The source is this user's mobile number. The "Request" operation is what
		// NotificationUtils.showNotification checks to attach a tap action on the receiving side.
		ContactNotificationMessage cnm = ContactNotificationMessage.obtain("Request",
				mUserBean.getMobilePhone(), targetId,  nickname + " 请求添加您为好友");
		RongIM.getInstance().getRongIMClient().sendMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, targetId,
				cnm, "我是 " + mUserBean.getNickName() + "加下好友可以么？", targetId, new RongIMClient.SendMessageCallback() {

					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
						Log.i("RongCloudEvent", "sendMessage onError");
					}

					@Override
					public void onSuccess(Integer arg0) {
						Log.i("RongCloudEvent", "sendMessage onSuccess");
					}

				});
	}

	private class AddFriendsTask extends
			AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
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
				mContext.sendBroadcast(intent);
				mContext.finish();
			}
			URLConnUtils.doPostServiceReturnMsg(mContext, result.isSuccess(),
					result.getStatusmsg(), true);
		}
	}

	/**
	 * Builds the contact list from the phone query and asks the server
	 * which of the numbers belong to registered users.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor builds nothing and starts no server check, so the list stays
			// empty.
			if (cursor != null && cursor.getCount() > 0) {
				mContactBeanList = new ArrayList<ContactBean>();
				mSpecialContactBeanList = new ArrayList<ContactBean>();
				mCheckString = new StringBuilder("\"");
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String strDisplayName = cursor.getString(1);
					// Spaces are stripped so the number matches the server's form and the
					// contactUser key.
					String strPhoneNumber = cursor.getString(2).replace(" ", "");
					String strSortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoid = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					ContactBean person = new ContactBean();
					person.setDisplayName(strDisplayName);
					person.setPhoneNum(strPhoneNumber);
					person.setContactId(contactId);
					person.setPhotoId(photoid);
					person.setLookUpKey(lookUpKey);
					// Stays "#" when pinyin conversion throws, so such names fall into the special
					// group.
					String pinyin = "#";
					try {
						pinyin = ToPinYin.getPinYin(strDisplayName);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
					person.setSortKey(pinyin);

					String alpha = ContactHomeAdapter.getAlpha(pinyin);
					String sp = "#";
					// Contacts whose alpha group is "#" are collected separately so they can be
					// placed after all lettered entries.
					if (sp.equals(alpha)) {
						mSpecialContactBeanList.add(person);
					} else {
						mContactBeanList.add(person);
					}

					mCheckString.append(strPhoneNumber + ",");
					contactUser.put(strPhoneNumber, person);
				}

				if (mSpecialContactBeanList.size() > 0) {
					mContactBeanList.addAll(mSpecialContactBeanList);
				}
				int size1 = mContactBeanList.size();
				UserBean ub = ZXTApplication.getInstance().getUserBean();
				// At least one number was appended, so the last character is always a trailing
				// comma. For example, numbers 111 and 222 give "111,222, with a leading quote,
				// which becomes "111,222" once the comma is dropped and the closing quote added.
				mCheckString = mCheckString.deleteCharAt(mCheckString.length() - 1);
				mCheckString.append("\"");
				String numsString = mCheckString.toString();
				// The current user bean is read again here rather than from mUserBean.
				new CheckMobileTask().execute(ub.getMobilePhone(), ub.getToken(), numsString);

			}
			// The cursor is closed in both cases, since no bean keeps a reference to it.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private class CheckMobileTask extends
			AsyncTask<String, Object, Result> {


		@Override
		protected void onPreExecute() {
			Log.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.checkMobile(params[0], params[1], params[2]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			Log.i("success:", "" + flag);
			if (flag) {
				// The old list is cleared in place before the reference is replaced by the new
				// result.
				if(mTrueMobile!=null){
					mTrueMobile.clear();
				}
				mTrueMobile = (List<String>) result.getData();
				mUserList.clear();
				for (int i = 0; i < mTrueMobile.size(); i++) {
					String mobile = mTrueMobile.get(i);
					Log.i("mytag", "mobile:" + mobile);
					// Empty entries, and numbers with no matching contact, are skipped. Only
					// contacts found in contactUser are shown.
					if (!TextUtils.isEmpty(mobile)) {
						ContactBean bean = contactUser.get(mobile);
						if (bean != null) {
							mUserList.add(bean);
						}
					}
				}
			}
			// Runs even when the check fails, so the list and its empty view are always set up.
			setAdapter(mUserList, mListView);
			URLConnUtils.doPostServiceReturnMsg(mContext, result.isSuccess(),
					result.getStatusmsg(), false);

		}

	}

}
