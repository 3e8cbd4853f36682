/*
 * Shows call-log entries grouped into lists, one row per group, drawn from the group's first
 * CallLogBean with a call count when the group has more than one entry. Each row's call button
 * dials that entry's number through OtherUtils.startCallService. When an entry's location text is
 * empty, getMobileBelong looks it up on a background thread, first in the "phonenumber"
 * SharedPreferences cache and then through MobileInfoService. It stores the result on the bean and
 * posts a message to mHandler, whose notifyDataSetChanged redraws the rows with the new text.
 */
package com.garsaria.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.bean.CallLogBean;
import com.garsaria.bean.Result;
import com.garsaria.mobilebelong.MobileInfoService;
import com.garsaria.util.OtherUtils;
import com.garsaria.view.KeyboardFragment;

import java.util.List;

public class HomeDialAdapter extends BaseAdapter {

	protected static final String LOGTAG = "HomeDialAdapter";

	private Context mContext;

	/**
	 * Each inner list is one row; getView reads its first element for display and its size for the
	 * count, so an inner list must not be empty.
	 */
	private List<List<CallLogBean>> mLogBeanList;
	private LayoutInflater mInflater;

	/**
	 * Caches location text per phone number across runs; only non-empty lookup results are
	 * written.
	 */
	private SharedPreferences mSp;

	private static final int UPDATE_ITEM_MSG = 1;
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the adapter; background lookups post here so the refresh happens on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_ITEM_MSG:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public HomeDialAdapter(Context context, List<List<CallLogBean>> list) {
		mContext = context;
		mLogBeanList = list;
		mInflater = LayoutInflater.from(context);
		mSp = context.getSharedPreferences("phonenumber", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return mLogBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLogBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when remove drops an earlier group.
		return position;
	}

	public void remove(int position) {
		// Does not call notifyDataSetChanged, so the list view shows the removal only after a
		// later notify.
		mLogBeanList.remove(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and kept in its tag; recycled rows reuse
		// them.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.home_dial_calllog_list_item, null);
			holder = new ViewHolder();
			holder.call_type = (ImageView) convertView
					.findViewById(R.id.call_type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.call_btn = (TextView) convertView
					.findViewById(R.id.call_btn);
			holder.calltimes = (TextView) convertView
					.findViewById(R.id.calltimes);
			holder.number_belong = (TextView) convertView
					.findViewById(R.id.number_belong);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		List<CallLogBean> clbList = mLogBeanList.get(position);
		CallLogBean clb = clbList.get(0);
		// Types other than these three leave the background the recycled row already had.
		switch (clb.getType()) {
		case Calls.INCOMING_TYPE:
			// 来电
			holder.call_type
					.setBackgroundResource(R.drawable.ic_calllog_incomming_normal);
			break;
		case Calls.OUTGOING_TYPE:
			// 去电
			holder.call_type
					.setBackgroundResource(R.drawable.ic_calllog_outgoing_nomal);
			break;
		case Calls.MISSED_TYPE:
			holder.call_type
					.setBackgroundResource(R.drawable.ic_calllog_missed_normal);
			break;
		}
        String name = KeyboardFragment.getNameFromPhoneNum(clb.getNumber());
		holder.name.setText(name);
		holder.number.setText(clb.getNumber());
		holder.time.setText(clb.getDate());

		// e.g. three calls in a group show "(3)"; a single call hides the count.
		int size = clbList.size();
		if (size > 1) {
			holder.calltimes.setVisibility(View.VISIBLE);
			holder.calltimes.setText("(" + size + ")");
		} else {
			holder.calltimes.setVisibility(View.GONE);
		}
		holder.number_belong.setText(clb.getBelong());

		// Set on every bind, replacing the listener from the row's earlier position.
		addViewListener(holder.call_btn, clb, position);

		// An empty location starts a lookup; once the bean holds text, the refresh bind finds it
		// non-empty and starts none, but each bind before that starts another thread.
		if (clb.getBelong().equals("")) {
			getMobileBelong(clb);
		}

		return convertView;
	}

	private void addViewListener(View v,final CallLogBean clb,final int position){
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				OtherUtils.startCallService(mContext,clb.getNumber());
			}
		});
	}
	private void getMobileBelong(final CallLogBean callLog) {
		// MobileInfoService
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					// A cached value skips the MobileInfoService call.
					String address = mSp.getString(callLog.getNumber(), "");
					if (TextUtils.isEmpty(address)) {

						Result values = MobileInfoService.getMobileFrom(callLog
								.getNumber());
						address = (String) values.getData();
						// Only non-empty results are cached, so failed lookups are retried next
						// time.
						if (!TextUtils.isEmpty(address)) {
							mSp.edit().putString(callLog.getNumber(), address)
									.commit();
						}

					}
					// The fallback string goes on the bean but not into the cache, so a later
					// lookup for this number calls MobileInfoService again.
					if (TextUtils.isEmpty(address)) {
						address = mContext.getResources().getString(
								R.string.default_belong);

					}
					// Written on the background thread; the new text appears on the bind that
					// follows the posted refresh.
					callLog.setBelong(address);

					Message msg = new Message();
					msg.what = UPDATE_ITEM_MSG;
					// Message.obtain(msg) sends a copy carrying what = UPDATE_ITEM_MSG.
					mHandler.sendMessage(Message.obtain(msg));

				} catch (Exception e) {
					// Any exception is only printed, so the row keeps its empty location text and
					// no refresh is posted.
					e.printStackTrace();
				}

			}
		}.start();
	}

	private static class ViewHolder {
		ImageView call_type;
		TextView time;
		TextView name;
		TextView number;
		TextView number_belong;
		TextView calltimes;
		TextView call_btn;
	}
}
