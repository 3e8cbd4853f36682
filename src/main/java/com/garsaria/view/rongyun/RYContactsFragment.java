/*
 * Shows the signed-in user's friends as a contact list sorted for an alphabetic side bar, with a
 * live text filter, tap-to-chat and a long-press menu. onCreateView wires the views, starts
 * GetFriendsTask with the user's phone and token, and only then attaches the search watcher. The
 * task turns each UserBean into a ContactBean named by remark name, else nickname, else phone, and
 * moves rows keyed "#" to the end. Tapping a row opens a RongIM private chat whose target is the
 * row's phone number. A long press records which entry of mFriendslist the row belongs to, and the
 * menu then deletes that friend through DeleteFriendsTask, which rebuilds the list from the
 * server's reply, edits its remark name in RongYunRemarkActivity, or adds it to the RongIM
 * blacklist.
 */
package com.garsaria.view.rongyun;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.ContactBean;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.CommonUtils;
import com.garsaria.util.ToPinYin;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.adapter.ContactHomeAdapter;
import com.garsaria.view.ui.QuickAlphabeticBar;
import com.garsaria.view.ui.WinToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class RYContactsFragment extends Fragment implements
		MenuItem.OnMenuItemClickListener {

	private final String LOGTAG = "RYContactsFragment";

	/**
	 * These ids are given to the menu items in onCreateContextMenu and matched again in
	 * onMenuItemClick.
	 */
	private static final int MENU_DEL = 0;
	private static final int MENU_UPDATE = 1;
	private static final int MENU_ADD_BLACK = 2;

	private Context mCxt;
	private ListView mContactsListView;
	private TextView mLoadingText;
	/**
	 * Full list bound to mContactsListView, rebuilt by each task's onPostExecute. It is null until
	 * the first successful fetch, and showSearchResult checks for that.
	 */
	private List<ContactBean> mContactBeanList;
	/**
	 * Holds the rows keyed "#" during a rebuild until they are appended to the end of
	 * mContactBeanList.
	 */
	private List<ContactBean> mSpecialContactBeanList;
	/**
	 * Replaced on every setAdapter call, so it always belongs to whichever list was bound last.
	 */
	private RYContactAdapter mContactAdapter;
	private QuickAlphabeticBar mAlphabeticBar;
	private EditText mSearchEdit;
	private ListView mSearchListView;
	private View mSearchListLayout;
	private View mSearchLayout;
	/**
	 * A single instance, cleared and refilled on each text change. While it holds rows,
	 * GetFriendsTask leaves the main list unbound.
	 */
	private List<ContactBean> mContactBeanSearchList = new ArrayList<ContactBean>();

	/**
	 * Set when the context menu opens to the long-pressed friend's index in mFriendslist, and read
	 * when an item is picked.
	 */
	private int mCurIndex;
	/**
	 * Cached by getInstance and cleared in onDestroyView, so the next getInstance call creates a
	 * fresh fragment.
	 */
	private static RYContactsFragment sInstance;

	/**
	 * Raw server list. The context-menu actions index into it through mCurIndex.
	 */
	private List<UserBean> mFriendslist;
	/**
	 * Read in queryContacts, and its phone and token are reused by deletefriend, so queryContacts
	 * must run first.
	 */
	private UserBean ub = null;

	public RYContactsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initViews must come before queryContacts, because execute runs onPreExecute at once on
		// this thread and that method uses mLoadingText.
		ViewGroup parent = (ViewGroup) inflater.inflate(
				R.layout.ry_contacts_fragment_layout, container, false);
		mCxt = getActivity();
		initViews(parent);
		queryContacts();
		initTextChangeListener();
		return parent;
	}

	private void initTextChangeListener() {
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, including deleting back to empty; an empty string fills
				// the search list with every contact rather than going back to the main list.
				String searchTextNow = mSearchEdit.getText().toString();
				showSearchResult(searchTextNow);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search header stays hidden while any text is present and comes back once the
				// field is empty.
				if (s.toString().length() >= 1) {
					mSearchLayout.setVisibility(View.GONE);
				} else {
					mSearchLayout.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	private void initViews(ViewGroup parent) {

		mLoadingText = (TextView) parent.findViewById(R.id.loadtext);
		mContactsListView = (ListView) parent.findViewById(R.id.contactsList);
		mAlphabeticBar = (QuickAlphabeticBar) parent
				.findViewById(R.id.fast_scroller);
		mAlphabeticBar.init(parent);
		mSearchListView = (ListView) parent.findViewById(R.id.searchList);
		mSearchListLayout = parent.findViewById(R.id.searchListLayout);
		mSearchLayout = parent.findViewById(R.id.searchlayout);
		mSearchEdit = (EditText) parent.findViewById(R.id.search_edit);

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes mContactBeanSearchList, the list behind mSearchListView;
				// any exception from starting the chat is only logged.
				ContactBean clickCB = mContactBeanSearchList.get(position);
				if (clickCB != null) {
					try {
						Log.i(LOGTAG, "clickCB.Mobile:"
								+ clickCB.getPhoneNum());
						RongIM.getInstance().startPrivateChat(mCxt,
								clickCB.getPhoneNum(), "聊天");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes mContactBeanList, the list behind mContactsListView.
				ContactBean clickCB = mContactBeanList.get(position);
				if (clickCB != null) {
					try {
						Log.i(LOGTAG, "clickCB.Mobile:"
								+ clickCB.getPhoneNum());
						RongIM.getInstance().startPrivateChat(mCxt,
								clickCB.getPhoneNum(), "聊天");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});
	}

	/**
	 * Lazily creates one fragment and keeps returning it until its view is destroyed.
	 */
	public static RYContactsFragment getInstance() {
		if (sInstance == null) {
			sInstance = new RYContactsFragment();
		}
		return sInstance;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sInstance = null;
	}

	/**
	 * Matching is a case-sensitive substring test on the display name or the phone number; for
	 * example "13" keeps every contact whose number contains "13". Nothing here shows the main
	 * list again; only a later setAdapter on mContactsListView does that. Before the first fetch,
	 * only the visibility switch happens.
	 */
	private void showSearchResult(String s) {
		mContactsListView.setVisibility(View.GONE);
		mSearchListLayout.setVisibility(View.VISIBLE);

		if (mContactBeanList != null) {
			mContactBeanSearchList.clear();
			if (!s.equals("")) {
				for (ContactBean c : mContactBeanList) {
					String name = c.getDisplayName();
					String num = c.getPhoneNum();
					if ((null != name && name.contains(s))
							|| (null != num && num.contains(s))) {
						mContactBeanSearchList.add(c);
					}
				}
				Collections.sort(mContactBeanSearchList,
						new com.garsaria.util.PinyinComparator());// 按照首字母排序
				setAdapter(mContactBeanSearchList, mSearchListView);
				mContactAdapter.notifyDataSetChanged();
			} else {
				mContactBeanSearchList.addAll(mContactBeanList);
				Collections.sort(mContactBeanSearchList,
						new com.garsaria.util.PinyinComparator());// 按照首字母排序
				setAdapter(mContactBeanSearchList, mSearchListView);
				mContactAdapter.notifyDataSetChanged();// notify
			}
		}

	}

	/**
	 * Passes the signed-in user's phone and token as params[0] and params[1] of the task.
	 */
	private void queryContacts() {

		ub = ZXTApplication.getInstance().getUserBean();
		new GetFriendsTask().execute(ub.getMobilePhone(), ub.getToken());

	}

	/**
	 * Each call builds a new adapter, points the alphabetic bar at the given list, makes the bar
	 * and the list visible, then registers the context menu on both lists.
	 */
	private void setAdapter(List<ContactBean> list, ListView listview) {
		mContactAdapter = new RYContactAdapter(mCxt, list, mAlphabeticBar);
		listview.setAdapter(mContactAdapter);
		mAlphabeticBar.setListView(listview);
		mAlphabeticBar.setHight(mAlphabeticBar.getHeight());
		mAlphabeticBar.setVisibility(View.VISIBLE);
		mContactAdapter.notifyDataSetChanged();// notify
		listview.setVisibility(View.VISIBLE);

		registerListViewAction();
	}

	private void registerListViewAction() {

		// Both lists use this fragment as their listener, so onCreateContextMenu runs for a long
		// press on either one.
		mContactsListView.setOnCreateContextMenuListener(this);
		mSearchListView.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Each item sends its click to onMenuItemClick here.
		menu.add(0, MENU_DEL, 0, R.string.delete_friend).setOnMenuItemClickListener(this);
		menu.add(0, MENU_UPDATE, 0, R.string.set_remark_name).setOnMenuItemClickListener(this);
		menu.add(0, MENU_ADD_BLACK, 0, R.string.add_to_black).setOnMenuItemClickListener(this);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position indexes the list that was long-pressed, so the row is matched by phone
		// number to its entry in mFriendslist.
		List<ContactBean> shown = v == mSearchListView ? mContactBeanSearchList : mContactBeanList;
		// For example, row 3 of the search list with phone P matches P at index 7 of mFriendslist,
		// so mCurIndex becomes 7; if no phone matches, the raw row position is kept.
		String phone = shown.get(adapterMenuInfo.position).getPhoneNum();
		mCurIndex = adapterMenuInfo.position;
		for (int i = 0; i < mFriendslist.size(); i++) {
			if (TextUtils.equals(phone, mFriendslist.get(i).getMobilePhone())) {
				mCurIndex = i;
				break;
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Every action uses the index chosen when the menu opened; returning true consumes the
		// click.
		switch (item.getItemId()) {
		case MENU_DEL:
			deletefriend(mCurIndex);
			break;
		case MENU_UPDATE:
			reMarkName(mCurIndex);
			break;
		case MENU_ADD_BLACK:
			addToBlack(mCurIndex);
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Checks the network first, then blacklists the friend in RongIM by phone number. It shows a
	 * toast on success, and onError does nothing; nothing is sent if RongIM.getInstance() is null.
	 */
	private void addToBlack(int index) {

		// index points into mFriendslist, resolved from the long-pressed row when the menu opened.
		UserBean blackUser = mFriendslist.get(index);
		String mobile = blackUser.getMobilePhone();
		if (CommonUtils.isNetWorkConnected(mCxt)) {
			if (RongIM.getInstance() != null) {
				RongIM.getInstance()
						.getRongIMClient()
						.addToBlacklist(mobile, new RongIMClient.AddToBlackCallback() {

							@Override
							public void onSuccess() {
								WinToast.toast(mCxt, R.string.add_to_black_success);
							}

							@Override
							public void onError(RongIMClient.ErrorCode arg0) {

							}
						});
			}
		} else {
			WinToast.toast(mCxt, R.string.network_not);
		}
	}

	/**
	 * Passes the nickname, phone and current remark as the extras "name", "mobile" and "oldname";
	 * the list here is not refreshed afterwards.
	 */
	private void reMarkName(int index) {

		UserBean reMarkUser = mFriendslist.get(index);
		Log.i(LOGTAG, reMarkUser.getMobilePhone() + "--->"
				+ reMarkUser.getNickName());
		Intent intent = new Intent(mCxt, RongYunRemarkActivity.class);

		intent.putExtra("name", reMarkUser.getNickName());
		intent.putExtra("mobile", reMarkUser.getMobilePhone());
		intent.putExtra("oldname", reMarkUser.getRemarkName());

		startActivity(intent);
	}

	/**
	 * Sends the user's phone and token plus the friend's phone; the server's reply carries the
	 * updated friend list that DeleteFriendsTask rebuilds from.
	 */
	private void deletefriend(int index) {
		UserBean deleteUser = mFriendslist.get(index);
		Log.i(LOGTAG, "deletefriend:" + index + ",phone:"
				+ deleteUser.getMobilePhone());

		new DeleteFriendsTask().execute(ub.getMobilePhone(), ub.getToken(),
				deleteUser.getMobilePhone());

	}

	/**
	 * Params are the user's phone and token. The loading text is shown before the call and hidden
	 * only after a successful rebuild.
	 */
	private class GetFriendsTask extends
			AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			Log.i(LOGTAG, "onPreExecute");
			mLoadingText.setVisibility(View.VISIBLE);
		}

		@Override
		protected Result doInBackground(String... params) {

			// Runs on the background thread; everything else in the task runs on the UI thread.
			return PostService.getFriends(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result result) {

			// On failure the lists stay as they were. In both cases the status message goes to
			// doPostServiceReturnMsg, with false here where DeleteFriendsTask passes true.
			boolean success = result.isSuccess();
			if (success) {

				mContactBeanList = new ArrayList<ContactBean>();
				mSpecialContactBeanList = new ArrayList<ContactBean>();

				// A null data field is taken as an empty friend list.
				mFriendslist = (List<UserBean>) result.getData();
				if (mFriendslist == null) {
					mFriendslist = new ArrayList<UserBean>();
				}
				{
					for (int i = 0; i < mFriendslist.size(); i++) {
						UserBean c = mFriendslist.get(i);
						String name = c.getRemarkName();
						String number = c.getMobilePhone();
						ContactBean cb = new ContactBean();
						// Fallback chain: a remark "" with nickname "Li" gives "Li", and an empty
						// nickname as well gives the phone number.
						if (TextUtils.isEmpty(name)) {
							name = c.getNickName();
						}

						if (TextUtils.isEmpty(name)) {
							name = c.getMobilePhone();
						}
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						cb.setPhotoId(0l);

						// "#" stays the sort key if the pinyin conversion throws.
						String pinyin = "#";
						try {
							pinyin = ToPinYin.getPinYin(name);
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
						}
						cb.setSortKey(pinyin);
						String temp = "#";
						// Rows whose key maps to "#" are collected apart and appended after the
						// rest. For keys "zhang", "#1", "li" the order is zhang, li, #1, keeping
						// server order within each group, since nothing here sorts.
						if (temp.equals(ContactHomeAdapter.getAlpha(pinyin))) {
							mSpecialContactBeanList.add(cb);
						} else {
							mContactBeanList.add(cb);
						}
					}
					if (mSpecialContactBeanList.size() > 0) {
						mContactBeanList.addAll(mSpecialContactBeanList);
					}
					// a running search keeps its own list on screen
					if (mContactBeanSearchList.size() <= 0) {
						// An empty friend list binds no adapter, so whatever list was shown stays.
						if (mContactBeanList.size() > 0) {
							setAdapter(mContactBeanList, mContactsListView);
						}
					}
					mLoadingText.setVisibility(View.GONE);
				}
			}
			URLConnUtils.doPostServiceReturnMsg(mCxt, result.isSuccess(),
					result.getStatusmsg(), false);
		}
	}

	/**
	 * Params are the user's phone, the user's token and the phone of the friend to delete.
	 */
	private class DeleteFriendsTask extends
			AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			Log.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) {

			return PostService.deleteFriend(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {

			boolean success = result.isSuccess();
			if (success) {
				// The old data is cleared before the reply replaces it; the rebuild below matches
				// GetFriendsTask, but it always rebinds the main list whatever the search state.
				mFriendslist.clear();
				mContactBeanList.clear();
				mSpecialContactBeanList.clear();
				mFriendslist = (List<UserBean>) result.getData();
				if (mFriendslist == null) {
					// An empty list takes its place, and the cleared rows are refreshed below.
					Toast.makeText(mCxt, "无好友数据", Toast.LENGTH_SHORT).show();
					mFriendslist = new ArrayList<UserBean>();
				} else {

					Log.i(LOGTAG, "mFriendslist:" + mFriendslist.size());
					for (int i = 0; i < mFriendslist.size(); i++) {
						UserBean c = mFriendslist.get(i);
						String name = c.getRemarkName();
						String number = c.getMobilePhone();
						ContactBean cb = new ContactBean();
						if (TextUtils.isEmpty(name)) {
							name = c.getNickName();
						}

						if (TextUtils.isEmpty(name)) {
							name = c.getMobilePhone();
						}
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						cb.setPhotoId(0l);

						String pinyin = "#";
						try {
							pinyin = ToPinYin.getPinYin(name);
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
						}
						cb.setSortKey(pinyin);
						String temp = "#";
						if (temp.equals(ContactHomeAdapter.getAlpha(pinyin))) {
							mSpecialContactBeanList.add(cb);
						} else {
							mContactBeanList.add(cb);
						}
					}
					if (mSpecialContactBeanList.size() > 0) {
						mContactBeanList.addAll(mSpecialContactBeanList);
					}
					if (mContactBeanList.size() > 0) {
						setAdapter(mContactBeanList, mContactsListView);
					}

				}
				// Refreshes whichever adapter was bound last.
				mContactAdapter.notifyDataSetChanged();// notify
			}

			URLConnUtils.doPostServiceReturnMsg(mCxt, result.isSuccess(),
					result.getStatusmsg(), true);
		}
	}

}
