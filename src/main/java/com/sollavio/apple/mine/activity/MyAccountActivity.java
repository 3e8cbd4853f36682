/*
 * Account page. It builds a fixed six-row list from the cached user info (a profile header, spacer
 * rows and three entries) and routes each tap by the row's distance from the end of the list. The
 * free-days row queries the balance API and shows the result in a custom dialog that offers a
 * recharge. The activity is registered with EventBus between onCreate and onDestroy, so a
 * RefreshUserInfoEvent rebuilds the list from the current user info.
 */
package com.sollavio.apple.mine.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.home.bean.UserBalance;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.mine.adapter.AccountAdapter;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyAccountActivity extends BaseWithTitleActivity implements AdapterView.OnItemClickListener {

	private ImageView mBackBtn;

	private ListView mListView;

	private AccountAdapter mAdapter;

	/**
	 * Rows in display order. constructListData replaces the whole list each time it runs.
	 */
	private ArrayList<AccountAdapter.ItemData> mListData;

	private UserBean mUserBean;

	/**
	 * Balance text shown in the dialog. If the server returns a type outside 0 to 2, it keeps its
	 * previous value, which starts out empty.
	 */
	private String mLeftVal = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		EventBus.getDefault().register(this);
		initView();
		initData();
	}

	@Override
	public void initData() {
		mUserBean = UserInfoManger.getUserInfo();
		mAdapter = new AccountAdapter(this);
		constructListData();
		mAdapter.setAdapterData(mListData);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initView() {
		setTitle("我的账户");
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
	}

	private void constructListData() {
		// Empties any previous list before a new one is built and assigned at the end.
		if (mListData != null) {
			mListData.clear();
		}
		ArrayList<AccountAdapter.ItemData> itemData = new ArrayList<AccountAdapter.ItemData>();
		AccountAdapter.ItemData data = null;
		AccountAdapter.Type1 type1 = null;
		AccountAdapter.Type2 type2 = null;

		// Resulting order: 0 header, 1 spacer, 2 account settings, 3 spacer, 4 notices, 5 free
		// days. onItemClick relies on this order.
		data = new AccountAdapter.ItemData();
		data.mType = AccountAdapter.ITEM_TYPE1;
		type1 = new AccountAdapter.Type1(mUserBean.avatar, mUserBean.nickName, mUserBean.mobilePhone);
		data.mData = type1;
		itemData.add(data);

		addDataType3(itemData);
		type2 = new AccountAdapter.Type2(R.drawable.account_setting, "账号设置", "");
		addDataType2(itemData, type2, false);

		addDataType3(itemData);
		type2 = new AccountAdapter.Type2(R.drawable.my_notice, "我的通知", "");
		addDataType2(itemData, type2, true);
		type2 = new AccountAdapter.Type2(R.drawable.account_freedays, "免费天数", "");
		addDataType2(itemData, type2, false);

		mListData = itemData;
	}

	/**
	 * Adds a spacer row that carries no data.
	 */
	private void addDataType3(ArrayList<AccountAdapter.ItemData> itemData) {
		AccountAdapter.ItemData data;
		data = new AccountAdapter.ItemData();
		data.mType = AccountAdapter.ITEM_TYPE3;
		itemData.add(data);
	}

	/**
	 * Adds a labelled entry. bDivider sets its showDivider flag, which the adapter reads.
	 */
	private void addDataType2(ArrayList<AccountAdapter.ItemData> itemData, AccountAdapter.Type2 type2, boolean bDivider) {
		AccountAdapter.ItemData data = new AccountAdapter.ItemData();
		data.mType = AccountAdapter.ITEM_TYPE2;
		data.mData = type2;
		data.showDivider = bDivider;
		itemData.add(data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are counted from the end. With six rows, count-1 is free days (5), count-2 is
		// notices (4), count-4 is account settings (2) and count-6 is the header (0). Spacer rows
		// match no branch, so tapping them does nothing.
		int totalCount = mAdapter.getCount();
		if (position == totalCount - 1) {
			startQueryLeftTask();
		} else if (position == totalCount - 2) {
			showToast("即将上线，敬请期待");
		} else if (position == totalCount - 4) {
			Intent intent = new Intent(this, ClearCacheActivity.class);
			startActivity(intent);
		} else if (position == totalCount - 6) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Posts phone and token to the balance API. The callback stops loading, formats mLeftVal by
	 * response type and opens the dialog only on success, then hands the outcome to JumpIntent in
	 * either case. bindToLifecycle ties the request to this activity's lifecycle.
	 */
	private void startQueryLeftTask() {
		startLoading();
		Map<String, Object> params = new HashMap<>();
		params.put("mobilePhone", mUserBean.mobilePhone);
		params.put("token", mUserBean.token);
		//请求账户余额
		Api.getBalance(params, new EntityOb<UserBalance>(context,bindToLifecycle()) {
			@Override
			public void onDataDeal(boolean success, int code, UserBalance data, String msg) {
				stopLoading();
				if (success) {
					//type 0： 显示首次赠送分钟，1：显示免费天数，2：显示收费分钟
					switch (data.type) {
						case 0:
							mLeftVal = data.initMinute + "分钟";
							break;
						case 1:
							mLeftVal = data.day + "天";
							break;
						case 2:
							mLeftVal = data.minute + "分钟";
							break;
					}
					gotoQueryLeft();
				}
				JumpIntent.doPostServiceReturnMsg(MyAccountActivity.this, success, msg, code, !success);
			}
		});
	}

	private void gotoQueryLeft() {
		// The custom layout is set after show(), because the dialog installs its own content when
		// it is first shown and would otherwise replace this one.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.query_dialog);
		TextView account = (TextView) window.findViewById(R.id.accountnum);
		TextView left = (TextView) window.findViewById(R.id.accountleft);
		account.setText(mUserBean.mobilePhone);
		left.setText(mLeftVal);
		Button cancel = (Button) window.findViewById(R.id.dialogshutdown);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});
		// Recharge opens the charge screen and then dismisses the dialog.
		Button recharge = (Button) window.findViewById(R.id.dialogrecharge);
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goActivity(ChargeActivity.class);
				alertDialog.cancel();
			}
		});

	}

	@Subscribe
	public void onEventMainThread(RefreshUserInfoEvent obj) {
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so EventBus stops holding this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
}
