/*
 * Shows the "my info" page: a title image that scrolls across the screen without end, plus four
 * buttons for recharge, balance query, calling the hotline and the "more" page. The balance query
 * runs AcountLeftTask, which shows a progress dialog and calls PostService.userleft() with the
 * user's mobile and token. On success it stores the balance string in mLeftVal and opens a dialog
 * showing it, with a button that leads to recharge. getInstance() hands out one shared instance,
 * which onDestroyView() clears.
 */
package com.garsaria.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.bean.UserLeft;
import com.garsaria.service.PostService;
import com.garsaria.util.DialogUtils;
import com.garsaria.util.URLConnUtils;

/**
 * @ClassName SettingFragment
 * @Description 我的信息
 * 
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Matches the four buttons looked up in initViews().
	 */
	private static final int BUTTON_NUM = 4;
	/**
	 * Reused by getInstance() until onDestroyView() sets it back to null, after which the next
	 * call makes a new fragment.
	 */
	private static SettingFragment sInstance;// 本类实例
	private ImageButton[] mImgBtns = null;
	/**
	 * Written by AcountLeftTask just before gotoQueryLeft() displays it.
	 */
	private String mLeftVal = "";
	private UserBean mUserBean;
	private Activity mCxt;
	private View mTitleImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.setting_fragment_layout, container, false);
		mCxt = getActivity();
		// initViews() must run before initTitle(), because initTitle() animates mTitleImageView,
		// which initViews() looks up.
		initViews(parent);
		initTitle();
		initData();
		return parent;
	}
	
	private void initData() {
		mUserBean = ZXTApplication.getInstance().getUserBean();
	}
	
	private void initTitle() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mCxt.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		final int widthPixels= mDisplayMetrics.widthPixels;
		// Moves the title from one screen width right of its place to one width left of it. On a
		// 1080-pixel screen it slides from x=1080 to x=-1080 over 10 seconds, then starts again.
		TranslateAnimation translateAnimation = new TranslateAnimation(widthPixels, -widthPixels, 0, 0); 
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(10000);
		translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation.setRepeatMode(TranslateAnimation.RESTART);
		mTitleImageView.startAnimation(translateAnimation);
	}
	
	
	private void initViews(ViewGroup parent) {
		mImgBtns = new ImageButton[BUTTON_NUM];
		mImgBtns[0] = (ImageButton) parent.findViewById(R.id.recharge);
		mImgBtns[1] = (ImageButton) parent.findViewById(R.id.query);
		mImgBtns[2] = (ImageButton) parent.findViewById(R.id.hotline);
		mImgBtns[3] = (ImageButton) parent.findViewById(R.id.more);
		for (int i = 0; i < mImgBtns.length; i++) {
			mImgBtns[i].setOnClickListener(this);
		}
		mTitleImageView = parent.findViewById(R.id.iv_title);
	}
	

	public static SettingFragment getInstance(String alert) {
		if (sInstance == null) {
			sInstance = new SettingFragment();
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
		// Drops any dialog held by DialogUtils along with the view.
		DialogUtils.destroyDialog();
		sInstance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			gotoRecharge();
			break;
		case R.id.query:
			startQueryLeftTask();
			break;
		case R.id.hotline:
			gotoCallHotLine();
			break;
		case R.id.more:
			gotoMore();
			break;
		default:
			break;
		}
	}

	// 去商城网站
	private void gotoShopWebSite() {
		String website = "http://www.shop.example";
		Uri uri = Uri.parse(website);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	// 查询话费
	private void startQueryLeftTask() {
		// Relies on mUserBean, which initData() set in onCreateView().
		new AcountLeftTask().execute(new String[] { mUserBean.getMobilePhone(), mUserBean.getToken() });
	}

	// 显示查询余额dialog
	private void gotoQueryLeft() {
		final AlertDialog dialog = new AlertDialog.Builder(mCxt).create();
		// The content view is set only after show(), so it replaces the layout the AlertDialog
		// installs when it is shown.
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.query_dialog);
		TextView account = (TextView) win.findViewById(R.id.accountnum);
		TextView accountleft = (TextView) win.findViewById(R.id.accountleft);
		account.setText(mUserBean.getMobilePhone());
		accountleft.setText(mLeftVal);
		Button shutdown = (Button) win.findViewById(R.id.dialogshutdown);
		shutdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button recharge = (Button) win.findViewById(R.id.dialogrecharge);
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the recharge screen first, then closes the balance dialog.
				gotoRecharge();
				dialog.cancel();
			}
		});
	}

	// 去充值页面
	private void gotoRecharge() {
		Intent intent = new Intent();
		intent.setClass(mCxt, RechargeActivity.class);
		startActivity(intent);
	}

	// 拨打客服号码
	private void gotoCallHotLine() {
		String phonenum = "01000000000";
		// ACTION_CALL dials at once without the dialer confirmation screen, which needs the
		// CALL_PHONE permission.
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenum));
		startActivity(i);
	}

	// 去总网站
	private void gotoOfficeWebSite() {
		String website = "http://www.office.example";
		Uri uri = Uri.parse(website);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	// 去到更多页面
	private void gotoMore() {
		Intent intentMoreActivity = new Intent();
		intentMoreActivity.setClass(mCxt, SettingMoreActivity.class);
		startActivity(intentMoreActivity);
	}

	private class AcountLeftTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			// Stays up until onPostExecute() dismisses it, which it does before looking at the
			// result.
			DialogUtils.showProgessDialog(mCxt, "", "正在查询余额请稍后...");
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.userleft(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result result) {
			DialogUtils.dismissProgessDialog();
			if (result.isSuccess()) {
				// The result data is taken to be a UserLeft whenever the call succeeds; the dialog
				// opens only then, and the status message is reported in both cases.
				UserLeft left = (UserLeft) result.getData();
				mLeftVal = left.getUserLeftLeftValStr();
				gotoQueryLeft();
			}
			URLConnUtils.doPostServiceReturnMsg(mCxt, result.isSuccess(), result.getStatusmsg(), true);
		}
	}
}
