/*
 * Debounced search over the friend list held by FriendDataManager. Each non-empty text edit pushes
 * a tick into a PublishSubject that is debounced by one second on the main thread and then calls
 * doSearch, while the search button and the keyboard's search action call doSearch at once after
 * checking for input. doSearch scans the shared list on a pool thread, testing the key with
 * StringUtil.contains against myid, nickName, mobilePhone and remark. It posts the matches back
 * through a main-thread Handler, dropping them if the activity is destroyed or the text has
 * changed. Tapping a result opens ChatUserInfoActivity for that friend's phone number.
 */
package com.sollavio.apple.chat.friend.localsearch;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.friend.vm.FriendBeanVM;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.StringUtil;
import com.sollavio.base.utils.ThreadManager;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Searches the locally loaded friend list.
 */
public class FriendLocalSearchActivity extends BaseActivity {

	/**
	 * Besides filling this field, the binding class wires this view's clicks to onClick.
	 */
	@BindView(R.id.tv_search)
	TextView tvSearch;
	@BindView(R.id.edt_search)
	EditText edtSearch;
	@BindView(R.id.friend_recycler)
	RecyclerView friendRecyclerView;
	@BindView(R.id.progress_bar)
	ProgressBar progressBar;

	/**
	 * Holds the rows on screen; passing it a null list clears them.
	 */
	private LocalSearchResultAdapter adapter;
	/**
	 * Gets one tick per non-empty text change; the value 0 is ignored, since only the timing of
	 * ticks matters.
	 */
	private PublishSubject subject;
	/**
	 * Created in onCreate on the main thread, so its posted runnables run on the UI thread and may
	 * touch views.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chat_friend_search);
		ButterKnife.bind(this);
		// Puts the cursor after any text already in the field.
		if (edtSearch.getText() != null && edtSearch.getText().length() > 0) {
			edtSearch.setSelection(edtSearch.getText().length());
		}

		adapter = new LocalSearchResultAdapter();
		adapter.setOnSearchActionListener(new LocalSearchResultAdapter.OnSearchActionListener() {

			@Override
			public void onItemClick(final FriendBean bean) {
				// The friend's mobilePhone is the key the user info screen is opened with.
				ChatUserInfoActivity.startActivity(FriendLocalSearchActivity.this, bean.mobilePhone);
			}

			@Override
			public void onAdd(FriendBean bean) {

			}
		});
		friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		friendRecyclerView.setAdapter(adapter);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onClick();
				}
				// Returning false lets the editor still run its default handling of the action.
				return false;
			}
		});
		handler = new Handler();
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text clears the results at once instead of waiting for the debounce; a
				// tick still pending will later reach doSearch, which clears again on an empty
				// key.
				if (editable != null && editable.length() > 0) {
					subject.onNext(0);
				} else {
					adapter.setFriendBean(null);
				}
			}
		});
		subject = PublishSubject.create();
		// Emits only after one second with no new tick, on the main thread. For example "a", "ab"
		// and "abc" typed half a second apart give a single search one second after the last
		// keystroke.
		Observable observable = subject.debounce(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
		observable.subscribe(new Observer() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(Object o) {
				// doSearch reads the field's current text; the emitted item is not used.
				doSearch();
			}
		});
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Always passes 0 and 0, so every transition animation requested for this activity is
		// suppressed.
		super.overridePendingTransition(0, 0);
	}

	@OnClick(R.id.img_back)
	void onClickBack() {
		finish();
	}

	@OnClick(R.id.tv_search)
	void onClick() {
		if (edtSearch.getText() == null || edtSearch.getText().length() <= 0) {
			ToastManager.getInstance().show("请输入搜索内容");
			return;
		}
		doSearch();
	}

	private void doSearch() {
		// The key is captured once so the background scan and the staleness check below compare
		// the same snapshot.
		final String key = edtSearch.getText().toString();
		if (StringUtil.isEmpty(key)) {
			adapter.setFriendBean(null);
			return;
		}
		// The scan runs off the UI thread so long friend lists do not block input.
		ThreadManager.getNormalPool().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<FriendBean> searchResultList = new ArrayList<>();
				// Reads the singleton's list directly and walks it by index.
				ArrayList<FriendBeanVM> friendBeanVMList = FriendDataManager.getInstance().friendBeanVMList;
				for (int i = 0; i < friendBeanVMList.size(); i++) {
					FriendBeanVM vm = friendBeanVMList.get(i);
					// Entries without a friendBean are skipped; a friend matching several fields
					// is added only once because the || chain stops at the first match.
					if (vm.friendBean != null && (StringUtil.contains(vm.friendBean.myid, key)
							|| StringUtil.contains(vm.friendBean.nickName, key)
							|| StringUtil.contains(vm.friendBean.mobilePhone, key)
							|| StringUtil.contains(vm.friendBean.remark, key))) {
						searchResultList.add(vm.friendBean);
					}
				}
				// Results are handed back to the main thread before any view or adapter is
				// touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Avoids updating views of an activity that has already been destroyed.
						if (isDestroyed()) {
							return;
						}
						// Ignore results for a query the user has since changed
						if (StringUtil.equal(key, edtSearch.getText().toString()) == false) {
							return;
						}
						// The list is never null here, so only the empty case applies: it shows a
						// toast and clears the rows.
						if (searchResultList == null || searchResultList.size() == 0) {
							ToastManager.getInstance().show("搜索无结果");
							adapter.setFriendBean(null);
						} else {
							adapter.setFriendBean(searchResultList);
						}
					}
				});
			}
		});
	}
}
