/*
 * Lists system notices in a RecyclerView. loadData fetches them, and initAdapter copies them into
 * allList, creates the adapter once and shows placeholder text when the list is empty. Tapping an
 * item's more area opens a dialog. When an unread notice's dialog is dismissed, the notice is
 * reported as read and its row is redrawn without the new marker.
 */
package com.sollavio.apple.mine.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.mine.model.Notice;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.ui.widget.TipDialog;
import com.sollavio.base.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通知
 */
public class NoticeActivity extends BaseActivity {
	HeadBar headBar;
	RecyclerView recycler;
	TextView tvEmpty;

	private BaseAdapter<Notice> adapter;
	/**
	 * The adapter holds this list by reference, so it is refilled in place and never replaced.
	 */
	private List<Notice> allList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// Fills headBar, recycler and tvEmpty. It must come after setContentView, or the views
		// cannot be found.
		ButterKnife.bind(this);
		headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
		headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		headBar.setTitle("系统通知");
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recycler.setLayoutManager(layoutManager);

		loadData();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<>();
		// Sends no parameters. The result is used whether or not the call succeeded, and null data
		// just gives an empty list.
		Api.list4Notice(params, new EntityOb<List<Notice>>(context) {
			@Override
			public void onDataDeal(boolean success, int code, List<Notice> data, String msg) {
				initAdapter(data);
			}
		});
	}

	private void initAdapter(List<Notice> list) {
		allList.clear();
		if (list != null) {
			allList.addAll(list);
		}
		// The adapter is created only on the first load. Later loads reuse it and only notify it
		// of the change.
		if (adapter == null) {
			adapter = new BaseAdapter<Notice>(R.layout.item_notice, allList) {
				@Override
				protected void convert(final View convertView, final int p, int viewType) {
					// Reads from allList at bind time, so each row shows the latest data,
					// including an updated ifread.
					final Notice d = allList.get(p);
					TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
					TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
					View vMore = convertView.findViewById(R.id.vMore);
					View vNew = convertView.findViewById(R.id.vNew);

					tvDate.setText(DateUtil.formatWithMMddHHmm(d.createTime));
					tvTitle.setText(d.title);
					tvMessage.setText(d.content);
					vMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showNotice(d, p);
						}
					});
					//ifread 是否已读 0：否，1：是
					vNew.setVisibility(d.ifread == 0 ? View.VISIBLE : View.GONE);
				}
			};
			recycler.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		if (allList.isEmpty()) {
			tvEmpty.setText("您目前没有系统通知");
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * A notice is marked on dismiss, not when the dialog is shown, and only if it is still unread.
	 */
	private void showNotice(final Notice d, final int p) {
		TipDialog dialog = new TipDialog(context);
		dialog.setTitle(d.title);
		dialog.setMessage(d.content);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (d.ifread == 0) {
					markNotice(d, p);
				}
			}
		});
		dialog.show();
	}

	private void markNotice(final Notice d, final int p) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", d.id);
		Api.mark4Notice(params, new EntityOb<Object>(context) {
			@Override
			public void onDataDeal(boolean success, int code, Object data, String msg) {
				// The flag is set in the callback without checking success. notifyItemChanged then
				// rebinds only row p, which hides its new marker.
				d.ifread = 1;
				if (adapter != null) {
					adapter.notifyItemChanged(p);
				}
			}
		});
	}
}
