/*
 * Shows a query screen with a title, a back button and two date fields, begin and end, both
 * initially set to today's date. Each date button opens a DatePickerDialog, and its listener
 * writes the picked date into the field it was bound to. SavePriceTask sends four strings to
 * PostService.querySavePrice on a background thread while a progress dialog shows. It then passes
 * the result's success flag and status message to URLConnUtils for display.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.DialogUtils;
import com.garsaria.util.URLConnUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SavePriceActivity extends Activity implements View.OnClickListener{
	private TextView mTitleTxt;
	private View mBackBtn;
	private View mQueryBtn;
	private View mSelectDateBtn;
	private TextView mQueryBeginTime;
	private TextView mQueryEndTime;
	
	private DatePickerDialog mDateDialog;
	private MyDateListener mMyDateListener;
	private UserBean mUserBean;
	private Context mCxt;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.save_price_activity);
		mCxt = this;
		initData();
		initViews();
	}
	private void initData() {
		// The user record comes from the application-wide instance at creation time and is not
		// refreshed later.
		mUserBean = ZXTApplication.getInstance().getUserBean();
	}
	private void initViews() {
		mTitleTxt = (TextView)findViewById(R.id.titletxt);
		
		mTitleTxt.setText(R.string.setting_more_saveprice_title);
		mQueryBeginTime = (TextView)findViewById(R.id.querybegintime);
		mQueryEndTime = (TextView)findViewById(R.id.queryendtime);
		// The pattern zero-pads month and day, so March 7 shows as 03月07日.
		mQueryBeginTime.setText(getCurDateTime());
		mQueryEndTime.setText(getCurDateTime());
		mBackBtn = findViewById(R.id.settingback);
		mBackBtn.setOnClickListener(this);
		mQueryBtn = findViewById(R.id.query_button);
		mQueryBtn.setOnClickListener(this);
		mSelectDateBtn = findViewById(R.id.select_begin_date_button);
		mSelectDateBtn.setOnClickListener(this);
		mSelectDateBtn = findViewById(R.id.select_end_date_button);
		mSelectDateBtn.setOnClickListener(this);

	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy so DialogUtils can drop any dialog it created with this
		// activity's context.
		DialogUtils.destroyDialog();
	}
	private String getCurDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.settingback:
			finish();
			break;
		case R.id.select_begin_date_button:
			selectDate(mQueryBeginTime);
			break;
		case R.id.select_end_date_button:
			selectDate(mQueryEndTime);
			break;
		default:
			break;
		}
	}
	private void selectDate(View view) {
		// The picker always opens on today's date, not on the date already shown in the field.
		Calendar c = Calendar.getInstance();
		// A new listener is made for each call and bound to the given field, so one method serves
		// both the begin and end fields.
		mMyDateListener = new MyDateListener(view);
		mDateDialog = new DatePickerDialog(SavePriceActivity.this, mMyDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mDateDialog.show();
	}

	private class MyDateListener implements DatePickerDialog.OnDateSetListener {
		private TextView mView;
		public MyDateListener(View view) {
			mView = (TextView)view;
			
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added, and nothing is padded: March 7 gives 3月7日,
			// while the initial text reads 03月07日.
			String dateTime = year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日";
			mView.setText(dateTime);
		}
		
	}
	private class SavePriceTask extends AsyncTask<String, Object, Result>{

			@Override
			protected void onPreExecute() {
				DialogUtils.showProgessDialog(mCxt, "", "正在查询请稍后...");
			}

			@Override
			protected Result doInBackground(String... params) {
				// At least four arguments are required and are passed in the same order; fewer
				// throw ArrayIndexOutOfBoundsException.
				return PostService.querySavePrice(params[0],params[1],params[2],params[3]);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				// The progress dialog is closed before the outcome message is shown, and result
				// must be non-null here.
				DialogUtils.dismissProgessDialog();
				result.isSuccess();
				URLConnUtils.doPostServiceReturnMsg(mCxt, result.isSuccess(), result.getStatusmsg(), true);
			}

		}
}
