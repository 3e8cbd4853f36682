/*
 * Lists the user's payment records page by page and lets the user filter them by business type.
 * The SwipeListView's refresh and load-more callbacks set mCurPage and call loadData. loadData
 * sends the paging values and the optional bizType from mCurtype to Api.orderQuery, then merges
 * the result into mOrderDatas, which is the same list OrderAdapter renders. The filter popup
 * changes mCurtype and asks the list to refresh, so the next request reads the new type. Tapping a
 * row opens PayDetailActivity with that row's bean.
 */
package com.sollavio.apple.businesscircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.PayRecordBean;
import com.sollavio.apple.home.bean.PayRecordList;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.SwipeListView;
import com.sollavio.base.utils.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayRecordActivity extends BaseActivity {

	Toolbar mToolbar;
	private SwipeListView mListView;
	TextView mShaixuanTv;
	OrderAdapter mAdapter;
	private PopupWindow popupWindow;
	/**
	 * Rows requested per page; loadData also compares the returned row count with it to spot a
	 * short, final page.
	 */
	private final int PAGESIZE = 10;
	/**
	 * The adapter holds this same list by reference (see initListView), so it must be changed in
	 * place, never reassigned, and followed by notifyDataSetChanged.
	 */
	ArrayList<PayRecordBean> mOrderDatas = new ArrayList<PayRecordBean>();
	/**
	 * -1 means no filter and leaves bizType out of the request; the popup options set the codes 1
	 * to 7.
	 */
	private int mCurtype = -1;
	/**
	 * 1-based page index sent as pageIndex; it is reset to 1 on refresh and taken from the list's
	 * page number on load more.
	 */
	private int mCurPage = 1;
	private ProgressDialog mDialog;
	private TextView mNoDataTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_record_layout);
		ButterKnife.bind(this);
		mListView = (SwipeListView) findViewById(R.id.pay_word_listview);
		mShaixuanTv = (TextView) findViewById(R.id.toolbar_shaixuan);
		mNoDataTv = (TextView) findViewById(R.id.pay_record_nodata);
		mToolbar = findView(R.id.rl_top_bar_payrecord);
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mToolbar.setNavigationOnClickListener(view -> finish());
		initListView();
		
		mShaixuanTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopuptWindow();
			}
		});
		
		// position is used directly as an index into mOrderDatas, so list rows and adapter
		// positions must stay aligned.
		mListView.setmOnSwipeItemClickListener( new SwipeListView.OnSwipeItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PayRecordBean bean = mOrderDatas.get(position);
				Intent intent = new Intent(PayRecordActivity.this, PayDetailActivity.class);
				intent.putExtra("data", bean);
				startActivity(intent);
			}
		});
		
		mListView.setOnLoadListener( new SwipeListView.OnLoadCallback() {

			@Override
			public void onLoadMore(int page) {
				Log.e("PAGE", page + "");
				mCurPage = page;
				loadData(false);
			}

			@Override
			public void onRefresh() {
				mCurPage = 1;
				loadData(true);
			}
		});
	}

	private void initListView() {
		mAdapter = new OrderAdapter(mOrderDatas);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Requests one page for the current mCurPage and mCurtype, with the user id read from the
	 * "sp_userid" preference; isRefresh decides whether the response replaces mOrderDatas or
	 * extends it.
	 */
	private void loadData(boolean isRefresh) {
		String userid = PreferencesUtils.getString(this, "sp_userid");
		startLoading();
		// type stays empty unless a filter is set, for example mCurtype 5 becomes "5"; the empty
		// check below then leaves bizType out of the map.
		String type = "";
		if(mCurtype != -1){
			type = mCurtype + "";
		}
		Map<String, Object> param = new HashMap<>();
		param.put("userId", userid);
		if(!TextUtils.isEmpty(type))
			param.put("bizType",type);
		param.put("pageIndex",mCurPage);
		param.put("pageSize",PAGESIZE);
		
		Api.orderQuery(param, new EntityOb<PayRecordList>(context, bindToLifecycle()) {
			@Override
			public void onDataDeal(boolean success, int errcode, PayRecordList t, String resulte) {
				stopLoading();
				if(t != null  ){
					List<PayRecordBean>  listData = t.dataList;
					if(isRefresh){
						mOrderDatas.clear();
					}
					if(listData != null){
						mOrderDatas.addAll(listData);
					}
					if(mOrderDatas.size() == 0){
						mListView.setVisibility(View.GONE);
						mNoDataTv.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mNoDataTv.setVisibility(View.GONE);
					}
					// With PAGESIZE 10, a page of 7 rows calls loadComplete(false), while 10 rows
					// or a null dataList call loadComplete(true).
					if(listData != null && listData.size() < PAGESIZE){
						mListView.loadComplete(false);
					} else {
						mListView.loadComplete(true);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// On a null result the rows already loaded stay on screen; the no-data text
					// appears only when nothing has been loaded.
					if(mOrderDatas.size() == 0){
						mListView.setVisibility(View.GONE);
						mNoDataTv.setVisibility(View.VISIBLE);
					}
					mListView.loadComplete(true);
				}
			}
		});
	}

	/**
	 * Parses a time in yyyy-MM-dd HH:mm:ss form and turns Calendar's 0-based month into 1 to 12; a
	 * March time gives MONTH 2 and returns 3. Text that does not parse yields 1.
	 */
	private int getMonth(String time){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = dateFormat.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar.get(Calendar.MONTH) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * Renders mOrderDatas through the shared datas reference, so getCount follows each change
	 * loadData makes.
	 */
	private class OrderAdapter extends BaseAdapter {
		ArrayList<PayRecordBean> datas;
		LayoutInflater mInflater;
		private int mCurMonth;

		public OrderAdapter(ArrayList<PayRecordBean> datas) {
			super();
			this.datas = datas;
			mInflater = LayoutInflater.from(PayRecordActivity.this);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayRecordBean bean = this.datas.get(position);
			int month = getMonth(bean.getCreateTime());
			// A new row is inflated on every call and convertView is ignored, so no recycled view
			// carries text or an icon over from another row.
			convertView = mInflater.inflate(R.layout.item_pay_order_liat, null);
			TextView titleTv = (TextView) convertView.findViewById(R.id.pay_record_title);
			TextView stateTv =  (TextView) convertView.findViewById(R.id.pay_record_status);
			TextView timeTv =  (TextView) convertView.findViewById(R.id.pay_record_ctime);
			ImageView iconIv = (ImageView) convertView.findViewById(R.id.item_payrecord_icon);
			TextView monthTv = (TextView) convertView.findViewById(R.id.item_payrecord_month);
			titleTv.setText(bean.getDesp() + "");
			stateTv.setText(bean.getBizStatusDesp() + "");
			timeTv.setText(bean.getCreateTime() + "");
			// The string bizType codes "1" to "7" pick the row icon and match the codes the popup
			// assigns to mCurtype; any other code keeps the layout's default image.
			if("1".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_pay_record_hf);
			}else if("2".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_pay_record_sphy);
			}else if("3".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_pay_record_jtfk);
			}else if("4".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_pay_record_jyk);
			}else if("5".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_pay_record_sf);
			}else if("6".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_pay_record_cd);
			}else if("7".equals(bean.getBizType())){
				iconIv.setImageResource(R.drawable.icon_item_rqf);
			}
			
			mCurMonth = month;
			return convertView;
		}

	}
	
	
	/**
	 * Builds a new popup each time the filter text is tapped. Each option sets mCurtype, asks the
	 * list to auto refresh and dismisses the popup. A touch on the popup's root view also
	 * dismisses it and clears popupWindow.
	 */
	protected void initPopuptWindow() {
		// popupwindow 自定义布局
		View pop = getLayoutInflater().inflate(R.layout.pay_record_popwindow,
				null, false);
		// 初始化宽高
		 popupWindow = new PopupWindow(
				pop,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setFocusable(true);
		pop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		// This option clears the filter by restoring -1, so bizType is left out again.
		TextView tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_syhf); //全部
		tvIcon.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 mCurtype = -1;
				 mListView.autoRefresh();
				 popupWindow.dismiss();
			}
		});
		
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_hf);

		tvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 mCurtype = 1;
				 mListView.autoRefresh();
				 popupWindow.dismiss();
			}
		});
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_df);
		tvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 mCurtype = 6;
				 popupWindow.dismiss();
				 mListView.autoRefresh();
			}
		});
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_sf);
		tvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurtype = 5;
				 mListView.autoRefresh();
				 popupWindow.dismiss();
			}
		});
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_jyk);
		tvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 mCurtype = 4;
				 mListView.autoRefresh();
				 popupWindow.dismiss();
			}
		});
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_jtfk);
		tvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 mCurtype = 3;
				 mListView.autoRefresh();
				 popupWindow.dismiss();
			}
		});
		
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_sphy);
		tvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 mCurtype = 2;
				 mListView.autoRefresh();
				 popupWindow.dismiss();
			}
		});
		tvIcon = (TextView) pop.findViewById(R.id.icon_payrecord_pop_rqf); //燃气费
		tvIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCurtype = 7;
				mListView.autoRefresh();
				popupWindow.dismiss();
			}
		});
		// Anchors the popup directly below the filter text.
		popupWindow.showAsDropDown(mShaixuanTv);
	}
}
