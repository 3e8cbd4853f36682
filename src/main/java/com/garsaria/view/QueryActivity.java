/*
 * Shows a query screen whose date label and list header start at today's date and change together
 * when the user picks a date from a DatePickerDialog. Clicks on the back, date and query buttons
 * all reach onClick, which dispatches by view id. Resume and pause are forwarded to UMengUtils.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.util.UMengUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QueryActivity extends Activity implements View.OnClickListener {
	private TextView mTitleTxt;
	private TextView mQueryTime;
	private TextView mListHeader;
	private View mQueryBtn;
	private View mSelectDateBtn;
	private View mBackBtn;
	private DatePickerDialog mDateDialog;
	private MyDateListener mMyDateListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_activity);
		initViews();
	}

	private void initViews() {
		mTitleTxt=(TextView)findViewById(R.id.titletxt);
		mTitleTxt.setText(R.string.query_time_title);
		mQueryTime=(TextView)findViewById(R.id.querytime);
		mListHeader=(TextView)findViewById(R.id.listTimeHeader);
		mBackBtn=findViewById(R.id.settingback);
		mBackBtn.setOnClickListener(this);
		mQueryBtn=findViewById(R.id.query_button);
		mQueryBtn.setOnClickListener(this);		
		mSelectDateBtn=findViewById(R.id.select_date_button);
		mSelectDateBtn.setOnClickListener(this);
		
		// Both labels start with the same formatted text and are kept equal from then on.
		mQueryTime.setText(getCurDateTime());
		mListHeader.setText(getCurDateTime());
	}

	private String getCurDateTime() {
		// The pattern gives a zero-padded month and day, using the device's default time zone.
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate=new Date(System.currentTimeMillis());
		return format.format(curDate);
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {		
		
		switch (v.getId()) {
		case R.id.settingback:
			finish();
			break;		
		case R.id.select_date_button:
			selectDate();
			break;
		default:
			break;
		}
		
	}
	private void selectDate(){
		// The picker opens on today each time, and a new listener and dialog are built for each
		// tap.
		Calendar calendar=Calendar.getInstance();
		mMyDateListener=new MyDateListener();
		mDateDialog=new DatePickerDialog(this, mMyDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		mDateDialog.show();
	}
	private class MyDateListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added: a value of 2 shows as 3月. There is no zero
			// padding here, so day 5 reads 5日, while the initial text from getCurDateTime would
			// read 05日.
			String dateTime=new StringBuilder(String.valueOf(year)).append("年").append(monthOfYear+1).append("月").append(dayOfMonth).append("日").toString();
			mQueryTime.setText(dateTime);
			mListHeader.setText(dateTime);
		}
	}
}
