/*
 * Shows the signed-in user's friends in a list sorted by the first letter of each display name,
 * with a letter side bar, a text filter and a context menu. onCreate wires the views and starts
 * GetFriendsTask. Its result fills mFriendslist, which filledData turns into SortModel rows; these
 * are sorted into SourceDateList and handed to a new SortAdapter. mFriendslist, mUnsortedList and
 * mShownList are kept aligned so that getFriendAt can map a visible row back to its UserBean for
 * chatting, deleting, blacklisting or renaming. Deleting a friend rebuilds the list the same way
 * from the server's reply.
 */
package com.garsaria.view.rongyun;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.CommonUtils;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.ui.WinToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles its own context menu items, so each MenuItem added in onCreateContextMenu is routed to
 * onMenuItemClick.
 */
public class RongYunFriendListActivity extends Activity implements
		MenuItem.OnMenuItemClickListener {
	private static final String LOGTAG = "RongYunFriendListActivity";
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Friends in server order; entry i matches name i passed to filledData and entry i of
	 * mUnsortedList.
	 */
	private List<UserBean> mFriendslist;
	private UserBean ub = null;
	/**
	 * Row position captured when the context menu opens and read later by onMenuItemClick; it
	 * indexes mShownList, not mFriendslist.
	 */
	private int mCurIndex;
	private static final int MENU_DEL = 0;
	private static final int MENU_UPDATE = 1;
	private static final int MENU_ADD_BLACK = 2;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Rows sorted by pinyinComparator and held by the adapter; filterData sorts this list in place
	 * when the filter is empty, because it is then used directly.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * Copy of the rows in mFriendslist order, taken before sorting; it holds the same SortModel
	 * objects, so a row's index here is its friend's index.
	 */
	private List<SortModel> mUnsortedList;
	/**
	 * Rows currently displayed, in adapter order, so ListView positions index into it.
	 */
	private List<SortModel> mShownList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ry_friend_list_activity);

		// The views must exist before the task starts, because its onPostExecute sets the adapter
		// on sortListView and filledData uses characterParser.
		initViews();
		ub = ZXTApplication.getInstance().getUserBean();
		new GetFriendsTask().execute(new String[] { ub.getMobilePhone(),
				ub.getToken() });
	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				try {
					// The position refers to the displayed list, which may be sorted and filtered,
					// so it is mapped back through getFriendAt; the friend's mobile phone is used
					// as the chat target id.
					UserBean clickUser = getFriendAt(position);
					RongIM.getInstance().startPrivateChat(
							RongYunFriendListActivity.this,
							clickUser.getMobilePhone(), "聊天");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The activity supplies the menu items through its onCreateContextMenu.
		sortListView.setOnCreateContextMenuListener(this);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		// Builds one row per name in order; name i must belong to mFriendslist entry i, whose
		// mobile is copied onto the row. Sort letter example: if getSelling returns "wang" the
		// letter is "W"; if it returns "3d" or an empty string the letter is "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = "";
			if (!TextUtils.isEmpty(pinyin)) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			// mFriendslist.size()与date.length长度一定要保持一致，否则会出现数组越界的异常
			String mobile = mFriendslist.get(i).getMobilePhone();
			sortModel.setMobile(mobile);

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		// The copy is taken before callers sort the returned list, which keeps friend order for
		// getFriendAt.
		mUnsortedList = new ArrayList<SortModel>(mSortList);
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// Typing before the first load finishes does nothing, since neither the list nor the
		// adapter exists yet.
		if (SourceDateList == null || adapter == null) {
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			// A row matches when its name contains the text, or when getSelling of the name starts
			// with it; for example "zh" matches a name whose spelling is "zhangsan". Both checks
			// are case sensitive.
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Kept in step with the adapter so that later row positions resolve against the list the
		// user sees.
		mShownList = filterDateList;
		adapter.updateListView(filterDateList);
	}

	/**
	 * Maps a displayed position to its friend: position 2 in mShownList gives a SortModel, and
	 * that row's index in mUnsortedList, say 5, is its index in mFriendslist. This works only
	 * while all three lists come from the same filledData call.
	 */
	private UserBean getFriendAt(int position) {
		return mFriendslist.get(mUnsortedList.indexOf(mShownList.get(position)));
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, MENU_DEL, Menu.NONE, R.string.delete_friend)
				.setOnMenuItemClickListener(this);
		menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE, R.string.set_remark_name)
				.setOnMenuItemClickListener(this);
		menu.add(Menu.NONE, MENU_ADD_BLACK, Menu.NONE, R.string.add_to_black)
				.setOnMenuItemClickListener(this);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Saved for onMenuItemClick, which gets no menu info of its own.
		mCurIndex = info.position;

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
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
		// Returning true marks every item click as handled, including unknown ids.
		return true;
	}

	private void addToBlack(int position) {

		UserBean blackUser = getFriendAt(position);
		final String mobile = blackUser.getMobilePhone();
		// Without a network only a toast is shown; with one, the blacklist call runs only if
		// RongIM has an instance, and success shows a toast.
		if (CommonUtils.isNetWorkConnected(getApplicationContext())) {
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().getRongIMClient()
						.addToBlacklist(mobile, new RongIMClient.AddToBlackCallback() {

							@Override
							public void onSuccess() {
								WinToast.toast(RongYunFriendListActivity.this,
										R.string.add_to_black_success);
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
							}
						});
			}

		} else {
			WinToast.toast(this, R.string.network_not);
		}

	}

	private void reMarkName(int position) {

		UserBean reMarkUser = getFriendAt(position);
		Log.i(LOGTAG, "1234567890" + reMarkUser.getMobilePhone() + "--->"
				+ reMarkUser.getNickName());
		// The extras name, mobile and oldname are read by RongYunRemarkActivity to fill its labels
		// and to know whose remark to set.
		Intent intent = new Intent(this, RongYunRemarkActivity.class);
		intent.putExtra("name", reMarkUser.getNickName());
		intent.putExtra("mobile", reMarkUser.getMobilePhone());
		intent.putExtra("oldname", reMarkUser.getRemarkName());
		startActivity(intent);
	}

	private void deletefriend(int position) {

		UserBean deleteUser = getFriendAt(position);
		// Sends the current user's phone and token plus the friend's phone; the reply carries the
		// updated friend list.
		new DeleteFriendsTask().execute(new String[] { ub.getMobilePhone(),
				ub.getToken(), deleteUser.getMobilePhone() });

	}

	private class DeleteFriendsTask extends
			AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			Log.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String[] params) {
			return PostService.deleteFriend(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean success = result.isSuccess();
			if (success) {
				// The old list is emptied before the reference is replaced. If the server returns
				// null data, an empty list takes its place and the rows are rebuilt empty.
				mFriendslist.clear();
				mFriendslist = (List<UserBean>) result.getData();
				if (mFriendslist == null) {
					Toast.makeText(RongYunFriendListActivity.this, "无好友数据",
							Toast.LENGTH_SHORT).show();
					mFriendslist = new ArrayList<UserBean>();
				}

				// A non-empty remark name is shown instead of the nickname.
				String[] friendName = new String[mFriendslist.size()];
				for (int i = 0; i < mFriendslist.size(); i++) {
					String remarkName = mFriendslist.get(i).getRemarkName();
					if (TextUtils.isEmpty(remarkName)) {
						friendName[i] = mFriendslist.get(i).getNickName();
					} else {
						friendName[i] = remarkName;
					}
				}
				SourceDateList = filledData(friendName);

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new SortAdapter(RongYunFriendListActivity.this,
						SourceDateList);
				sortListView.setAdapter(adapter);
				// Reset to the unfiltered list because the new adapter shows all rows, even if
				// filter text is still in the box.
				mShownList = SourceDateList;

			}
			// Runs on success and on failure, reporting the server's status message.
			URLConnUtils.doPostServiceReturnMsg(RongYunFriendListActivity.this,
					result.isSuccess(), result.getStatusmsg(), true);
		}
	}

	private class GetFriendsTask extends
			AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			Log.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String[] params) {
			return PostService.getFriends(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean success = result.isSuccess();
			if (success) {
				mFriendslist = (List<UserBean>) result.getData();
				// Unlike the delete path, a missing list here shows no toast.
				if (mFriendslist == null) {
					mFriendslist = new ArrayList<UserBean>();
				}
				String[] friendName = new String[mFriendslist.size()];
				for (int i = 0; i < mFriendslist.size(); i++) {
					String remarkName = mFriendslist.get(i).getRemarkName();
					if (TextUtils.isEmpty(remarkName)) {
						friendName[i] = mFriendslist.get(i).getNickName();
					} else {
						friendName[i] = remarkName;
					}
				}
				SourceDateList = filledData(friendName);

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new SortAdapter(RongYunFriendListActivity.this,
						SourceDateList);
				sortListView.setAdapter(adapter);
				mShownList = SourceDateList;

			}
			URLConnUtils.doPostServiceReturnMsg(RongYunFriendListActivity.this,
					result.isSuccess(), result.getStatusmsg(), true);
		}
	}

}
