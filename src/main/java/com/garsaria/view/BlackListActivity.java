/*
 * Shows the RongIM blacklist as a list of user ids and lets the user remove one from it. initData
 * asks the RongIM client for the blacklist only when a RongIM instance exists and the network is
 * connected. The callback then fills mUserInfoList and builds the adapter from it. Tapping a row
 * opens a confirm dialog, again only with a network. The dialog's positive button removes that id
 * on the server first and then from the local list.
 */
package com.garsaria.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garsaria.R;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.CommonUtils;
import com.garsaria.util.UMengUtils;
import com.garsaria.view.ui.WinToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 * 
 */
public class BlackListActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	private String TAG = "BlackListActivity";

	private ListView mBlackList;

	private BlackListAdapter mBlackListAdapter;
	private AlertDialog dialog;
	private List<String> mUserInfoList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys on this screen adjust the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setContentViewResId());
		initView();
		initData();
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
	 * Subclasses can override this to supply another layout, which must still contain the
	 * black_list and list_empty ids that initView looks up.
	 */
	protected int setContentViewResId() {
		return R.layout.black_list;
	}

	public void back(View v) {
		this.finish();
	}

	protected void initView() {
		mBlackList = (ListView) findViewById(R.id.black_list);
		mBlackList.setEmptyView(findViewById(R.id.list_empty));
	}

	protected void initData() {
		if (RongIM.getInstance() != null && CommonUtils.isNetWorkConnected(this)) {
			RongIM.getInstance().getRongIMClient().getBlacklist(new RongIMClient.GetBlacklistCallback() {
				@Override
				public void onSuccess(String[] blacklistsId) {
					DebugLog.i(TAG, "-------getBlacklist onSuccess--------:");
					for (String info : blacklistsId) {
						mUserInfoList.add(info);
					}
					// The adapter is created only once the ids arrive. Until then the list has no
					// adapter and shows its empty view.
					mBlackListAdapter = new BlackListAdapter(BlackListActivity.this, mUserInfoList);
					mBlackList.setAdapter(mBlackListAdapter);
					mBlackListAdapter.notifyDataSetChanged();
				}

				@Override
				public void onError(RongIMClient.ErrorCode e) {
					DebugLog.i(TAG, "-------getBlacklist onError--------:" + e.getMessage());
				}
			});
		} else {
			WinToast.toast(this, R.string.network_not);
		}
		// The click listener is set even when the fetch was skipped, but rows exist only after a
		// successful fetch.
		mBlackList.setOnItemClickListener(this);

	}

	private void dialog(final String info) {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(BlackListActivity.this);
		mBuilder.setMessage("确认要将 " + info + " 移除黑名单？");
		mBuilder.setTitle("提示");
		mBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().getRongIMClient().removeFromBlacklist(info,
							new RongIMClient.RemoveFromBlacklistCallback() {
								@Override
								public void onSuccess() {
									// The id is removed locally only after the server confirms the
									// removal. On error nothing changes and no message is shown.
									mUserInfoList.remove(info);
									mBlackListAdapter.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "移除成功。", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {
								}
							});
				}

			}
		});

		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog = mBuilder.create();
		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mUserInfoList, the same list the adapter was built from.
		String infoId = mUserInfoList.get(position);
		if (CommonUtils.isNetWorkConnected(this)) {
			dialog(infoId);
		} else {
			WinToast.toast(this, R.string.network_not);
		}
	}

}
