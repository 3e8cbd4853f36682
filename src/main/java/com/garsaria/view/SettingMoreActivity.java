/*
 * Builds the settings screen: each row gets a title, an icon and this activity as its click
 * listener, and onClick sends taps either to other activities or to one of two background tasks.
 * UpgradeTask asks the server for the newest version, compares it with the installed one through
 * compareVersions, and either opens the upgrade page or reveals the up-to-date label. LogoutTask
 * sends the stored phone and token and returns to login on success. A voice switch mirrors a
 * boolean kept in private SharedPreferences, and initViews must run before initData because
 * initData applies the stored value to the switch that initViews looks up.
 */
package com.garsaria.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UpgradeInfo;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.DialogUtils;
import com.garsaria.util.OtherUtils;
import com.garsaria.util.UMengUtils;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.ui.CheckSwitchButton;

import java.io.File;

public class SettingMoreActivity extends Activity implements View.OnClickListener {
	/**
	 * Name of the private preference file and the key under which the voice switch state is
	 * stored.
	 */
	public static final String SHAREPREFRENE_NAME = "settingconfig";
	public static final String ISCHECKED_KEY = "isChecked";
	
	private View mSettingBack;
	private TextView mCurVersionView;
	private View mUpgradelayout;
	private TextView mLastedVersion;
	private View mPricelayout;
	private View mRechargelayout;
	private View mQuerylayout;
	private View mViplayout;
	private View mQuitBtn;
	private View mSavePricelayout;
	private View mLineSelLayout;
	private View mCallWaySelLayout;
	private View mResetPwdLayout;
	private View mShareLayout;
	private View mSoftCardLayout;
	/**
	 * Current user, taken from the application in initData; gotoQuitView later reads its phone and
	 * token.
	 */
	private UserBean mUserBean;
	private CheckSwitchButton mVoiceControlSwitch;
	private SharedPreferences mPre;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_more_page);

		// Order matters: initData calls setChecked on mVoiceControlSwitch, which is only assigned
		// in initViews.
		initViews();
		initData();
	}
	
	private void initData(){
		mUserBean = ZXTApplication.getInstance().getUserBean();
		mPre = getSharedPreferences(SHAREPREFRENE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as true, so the switch starts on until a change has been saved.
		boolean isChecked = mPre.getBoolean(ISCHECKED_KEY, true);
		mVoiceControlSwitch.setChecked(isChecked);
		// The listener is attached after the stored value is applied, so restoring that value
		// never reaches it and is not written back.
		mVoiceControlSwitch.setOnCheckedChangeListener(onCheckedChange);
	}
	
	private void initViews() {
		mSettingBack = findViewById(R.id.settingback);
		mSettingBack.setOnClickListener(this);
		mUpgradelayout = findViewById(R.id.upgradelayout);
		mUpgradelayout.setOnClickListener(this);
		
		mLastedVersion = (TextView) findViewById(R.id.lastedversion);
		
		setCurVersion();
		
		mLineSelLayout = findViewById(R.id.lineselectlayout);
		mLineSelLayout.setOnClickListener(this);
		setItemTitle(mLineSelLayout, R.string.setting_more_line_title,R.drawable.setting_line_select);
		
		mCallWaySelLayout = findViewById(R.id.callwayselectlayout);
		mCallWaySelLayout.setOnClickListener(this);
		setItemTitle(mCallWaySelLayout, R.string.setting_more_callway_title,R.drawable.setting_call_select);
		
		mResetPwdLayout = findViewById(R.id.resetPwdlayout);
		mResetPwdLayout.setOnClickListener(this);
		setItemTitle(mResetPwdLayout, R.string.setting_more_resetpwd_title,R.drawable.setting_set_passward);
		
		mSoftCardLayout = findViewById(R.id.softcardlayout);
		mSoftCardLayout.setOnClickListener(this);
		setItemTitle(mSoftCardLayout, R.string.setting_soft_card,R.drawable.setting_card);
		
		mShareLayout = findViewById(R.id.sharesoftlayout);
		mShareLayout.setOnClickListener(this);
		setItemTitle(mShareLayout, R.string.share_soft,R.drawable.setting_share);
		
		mQuitBtn = findViewById(R.id.quitBtn);
		mQuitBtn.setOnClickListener(this);
		
		mVoiceControlSwitch = (CheckSwitchButton) findViewById(R.id.click_voice_switch);
	}
	
	/**
	 * Each row layout has to contain a TextView with id title and an ImageView with id Icon; the
	 * icon is set as the view's background, not as its image source.
	 */
	private void setItemTitle(View parent, int titleResId, int iconResId){
		TextView view = (TextView) parent.findViewById(R.id.title);
		view.setText(titleResId);
		
		ImageView iconView = (ImageView) parent.findViewById(R.id.Icon);
		iconView.setBackgroundResource(iconResId);
	}
	
	private void setCurVersion(){
		mCurVersionView = (TextView) findViewById(R.id.upgradetitle);
		String version = OtherUtils.getVersion(this);
		String format = getResources().getString(R.string.updateSoftware);
		// The resource string is a format pattern, and the installed version is substituted into
		// its placeholder.
		String curVersion = String.format(format, version);
		
		mCurVersionView.setText(curVersion);
	}

	@Override
	public void onClick(View v) {
		// These ids match the rows registered in initViews; any other id falls through to default
		// and does nothing.
		switch (v.getId()) {
			case R.id.settingback : finish(); break;
			case R.id.lineselectlayout : gotoLineSelect();break;
			case R.id.callwayselectlayout : gotoCallWaySelect();break;
			case R.id.resetPwdlayout : gotoResetPwd();break;
			case R.id.softcardlayout : gotoSoftCard();break;
			case R.id.sharesoftlayout : gotoShare();break;
			case R.id.upgradelayout : gotoUpgrade();break;
			case R.id.quitBtn : gotoQuitView();break;

			default : break;
		}
	}
	
	//分享
	private void gotoShare() {
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, "很好用的一个可以免费拨打电话的软件，国盾互联：点击地址进行下载：http://www.wandoujia.com/apps/com.garsaria");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser dialog is titled with this activity's title.
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	

	/**
	 * Static variant usable from any Context; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
	 * start the chooser. With a null or empty imgPath the share is plain text; otherwise, when the
	 * path names an existing regular file, the file is attached as a PNG stream through a file
	 * Uri, alongside the subject and text.
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
	
	//软卡激活
	private void gotoSoftCard() {
		Intent intent = new Intent(this, SoftCardActivity.class);
		startActivity(intent);
	}

	private void gotoSavePrice() {
		Intent intent = new Intent(this, SavePriceActivity.class);
		startActivity(intent);
	}
	
	//主叫选择
	private void gotoCallWaySelect(){
		Intent intent = new Intent();
		intent.setClass(this, CallWaySelectActivity.class);
		startActivity(intent);
	}
	//重置密码
	private void gotoResetPwd(){
		Intent intent = new Intent();
		intent.setClass(this, ResetPwdActivity.class);
		startActivity(intent);
	}
	//注销操作
	private void gotoQuitView() {
		// Phone comes before token because LogoutTask hands params[0] and params[1] to
		// PostService.logout in that order.
		String phonenum = mUserBean.getMobilePhone();
		String token = mUserBean.getToken();

		new LogoutTask().execute(phonenum, token);
	}

	private void gotoPrice() {
		Intent intent = new Intent();
		intent.setClass(this, PriceDescriptionActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShareLayout.requestFocus();
		// Paired with uMengAgentPause in onPause, so each resume is matched by a pause.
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
		mLastedVersion.setVisibility(View.INVISIBLE);
		// UpgradeTask shows its progress dialog through static DialogUtils calls, so that dialog
		// is released here when the activity goes away.
		DialogUtils.destroyDialog();
	}

	//软件更新
	private void gotoUpgrade() {
		// The installed version is the task's only parameter and is kept there for the comparison
		// after the request.
		String version = OtherUtils.getVersion(this);
		new UpgradeTask().execute(version);
	}

	/**
	 * Returns negative, zero or positive, like a comparator. Missing parts count as 0, so "1.2"
	 * and "1.2.0" are equal, and "2.0" against "1.9.9" returns 1 at the first part. Parts are
	 * parsed left to right, so "1.2" against "2.x" returns -1 at part 0 before the text fallback
	 * is reached. "" against "1.0" throws on the empty part and compares as text instead.
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		try {
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
				int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
				if (x != y) {
					return x < y ? -1 : 1;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	private class UpgradeTask extends AsyncTask<String, Object, Result> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI-thread callback.
		 */
		private String mCurVer;

		@Override
		protected void onPreExecute() {
			// Shown before the request starts and dismissed first thing in onPostExecute.
			DialogUtils.showProgessDialog(SettingMoreActivity.this, "", "正在检查更新请稍后...");
		}

		@Override
		protected Result doInBackground(String... params) {
			mCurVer = params[0];
			// Runs off the UI thread; the Result carries the success flag, the payload and a
			// status message.
			return PostService.upgrade(mCurVer);
		}

		@Override
		protected void onPostExecute(Result result) {
			DialogUtils.dismissProgessDialog();
			if (result.isSuccess()) {
				// On success the payload is read as an UpgradeInfo holding the server's version
				// and download URL.
				UpgradeInfo info = (UpgradeInfo) result.getData();
				// 比较版本，
				String ver = info.getUpgradeVersion();
				// The comparison is numeric per dot-separated part, so "1.10" sorts after "1.9".
				// Versions with non-numeric parts fall back to a case-insensitive text comparison.
				int equal = compareVersions(mCurVer, ver);
				// Example: installed 1.9 against server 1.10 gives -1 and opens the upgrade URL,
				// while an equal or older server version shows the up-to-date label instead.
				if (equal < 0)// 有新版本
				{
					OtherUtils.gotoUpgradeWebSite(SettingMoreActivity.this, info.getUpgradeUrl());
				} else {
					mLastedVersion.setVisibility(View.VISIBLE);
				}
			}
			// The status message is reported for both outcomes, after any navigation above.
			URLConnUtils.doPostServiceReturnMsg(SettingMoreActivity.this, result.isSuccess(), result.getStatusmsg(),
					true);
		}
	}

	// 充值
	private void gotoRecharge() {
		Intent intent = new Intent();
		intent.setClass(this, RechargeActivity.class);
		startActivity(intent);
	}

	// 查询
	private void gotoQuery() {
		Intent intent = new Intent();
		intent.setClass(this, QueryActivity.class);
		startActivity(intent);
	}

	// 开通vip会员
	private void gotoVip() {
		Intent intent = new Intent();
		intent.setClass(this, VipActivity.class);
		startActivity(intent);
	}

	// 线路选择
	private void gotoLineSelect() {
		Intent intent = new Intent();
		intent.setClass(this, LineSelectActivity.class);
		startActivity(intent);
	}

	/**
	 * Takes the phone and then the token. On success it sends the user back to login, and the
	 * server's status message is toasted either way.
	 */
	private class LogoutTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.logout(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result.isSuccess()) {
				URLConnUtils.gotoReLogin(SettingMoreActivity.this);
			}
			Toast.makeText(SettingMoreActivity.this, result.getStatusmsg(), Toast.LENGTH_LONG).show();
		}
	}
	
	public CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// commit writes synchronously, so the value is stored before the callback returns.
			mPre.edit().putBoolean(ISCHECKED_KEY, isChecked).commit();
		}
	};
}
