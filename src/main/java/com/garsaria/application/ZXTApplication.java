/*
 * Holds process-wide state for the app: the logged-in user, the server line list, the friend list
 * and the current call, and starts background work when the app launches. onCreate checks the
 * current process name. In the main process it records the singleton, starts T9Service, loads
 * saved server lines from the local database and runs async tasks that fetch the server list, the
 * gateway line numbers and the friend list. In the io.rong.push process it only initialises
 * RongIM. Login data is kept both in fields and in the default SharedPreferences, and setUserBean
 * writes the preferences before it reconnects to RongIM.
 */
package com.garsaria.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garsaria.Constant;
import com.garsaria.R;
import com.garsaria.bean.CallBean;
import com.garsaria.bean.ContactBean;
import com.garsaria.bean.Result;
import com.garsaria.bean.ServerInfo;
import com.garsaria.bean.UserBean;
import com.garsaria.db.DataBaseAccess;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.gdlog.LogcatHelper;
import com.garsaria.service.MyDownLoadMgr;
import com.garsaria.service.PostService;
import com.garsaria.service.T9Service;
import com.garsaria.util.CallLogInstance;
import com.garsaria.util.ContactsUtils;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.RongCloudEvent;
import com.garsaria.view.rongyun.ContactNotificationMessageProvider;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ZXTApplication extends Application {
	private static final String LOGTAG = "ZXTApplication";
	private static final String USER_MOBILE_PHONE = "mobilePhone";
	private static final String USER_PASSWORD = "password";
	private static final String USER_TOKEN = "token";
	/**
	 * Set only by onCreate in the main process, so getInstance returns null in the push process
	 * and before onCreate has run.
	 */
	private static ZXTApplication instance;
	public static boolean shouldDisplayKeyboardAdv = true;
	/**
	 * Static, so every caller sees the same value; setPostUrl writes it.
	 */
	public static String mPostUrl = "";

	/**
	 * Filled in by getAdvertisementTask; mAdvfiles holds the file name taken from each URL at the
	 * same index, so the two lists stay in the same order.
	 */
	private ArrayList<String> mAdvUrls = new ArrayList<String>();
	private ArrayList<String> mAdvfiles = new ArrayList<String>();
	/**
	 * Replaced, never changed in place, by both getDbDataThread (database) and getServerListTask
	 * (server); whichever finishes last wins, and getServerInfo returns the list in place at the
	 * moment of the call.
	 */
	private ArrayList<ServerInfo> mServerInfo = new ArrayList<ServerInfo>();
	/**
	 * Cleared and refilled on each GetFriendsTask result; the RongIM user info provider searches
	 * it on every lookup.
	 */
	private ArrayList<UserInfo> friendsList = new ArrayList<UserInfo>();
	
	//拨打通知
	private volatile CallBean mCallBean;
	/**
	 * Built from preferences by initUserBean, or replaced by setUserBean.
	 */
	private volatile UserBean userBean;
	private List<ContactBean> contactBeanList;
	
	/**
	 * Written by the RongIM connect callbacks and by setConnectSuccess.
	 */
	private boolean isConnectSuccess = false;
	private boolean isZxtCall = false;
	private boolean isCanDirectCall = false; 

	/**
	 * Created while the Application is constructed, so it is bound to the main thread; messages
	 * get only the default handling.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	public ArrayList<ServerInfo> getServerInfo() {
		return mServerInfo;
	}

	public ArrayList<String> getAdvFiles() {
		return mAdvfiles;
	}

	public void setPostUrl(String postUrl) {
		mPostUrl = postUrl;
	}

	/**
	 * These accessors lock on the application object, so a reader never runs while setCallBean is
	 * running.
	 */
	public synchronized CallBean getCallBean() {
		return mCallBean;
	}

	public synchronized void setCallBean(CallBean mCallBean) {
		this.mCallBean = mCallBean;
	}

	public synchronized List<ContactBean> getContactBeanList() {
		return contactBeanList;
	}

	public synchronized void setContactBeanList(
			List<ContactBean> contactBeanList) {
		this.contactBeanList = contactBeanList;
	}
	
	public UserBean getUserBean() {
		// Logs only whether a token is present, never the token itself.
		DebugLog.i(LOGTAG, "getUserBean hasToken=" + !TextUtils.isEmpty(userBean.getToken()));
		return userBean;
	}

	/**
	 * The preferences are committed synchronously before the field is replaced; connectRongyun
	 * then runs with the new bean, but it prefers the "yongyuntoken" preference over the bean's
	 * own RongIM token.
	 */
	public void setUserBean(UserBean userBean) {
		// 保存登录信息。
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(USER_MOBILE_PHONE, userBean.getMobilePhone());
		editor.putString(USER_PASSWORD, userBean.getPassword());
		editor.putString(USER_TOKEN, userBean.getToken());
		editor.commit();
		DebugLog.i(LOGTAG, "setUserBean hasToken=" + !TextUtils.isEmpty(userBean.getToken()));

		this.userBean = userBean;
		connectRongyun();

	}

	/**
	 * This and the two getters below return "" when nothing has been saved yet or after logout.
	 */
	public String getMobilephone() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getString(USER_MOBILE_PHONE, "");
	}

	public String getMobilePassword() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getString(USER_PASSWORD, "");
	}

	public String getMobileToken() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getString(USER_TOKEN, "");
	}

	/**
	 * Always returns the CALLBACK ordinal; saveSelectCallWay stores nothing, so no saved choice is
	 * ever read back.
	 */
	public int getSelectCallWay() {
		return Constant.CallWaySelect.CALLBACK.ordinal();
	}

	public void saveSelectCallWay(Object val) {
	}

	public String getSelectLine() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getString("lineInfo", "");
	}

	/**
	 * A null info stores "", which getSelectLine returns just as it does when no line was ever
	 * chosen.
	 */
	public void saveSelectLine(ServerInfo info) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		if (info == null)
			editor.putString("lineInfo", "");
		else
			editor.putString("lineInfo", info.getServerVal());
		editor.commit();
	}

	/**
	 * Returns a fixed address; the value that saveSelectServer writes under "serverInfo" is not
	 * read here.
	 */
	public String getSelectServer() {
		return "http://phone.example/";
	}

	public void saveSelectServer(ServerInfo info) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		if (info == null)
			editor.putString("serverInfo", "");
		else
			editor.putString("serverInfo", info.getServerVal());
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.i(LOGTAG, "onCreate");

		// getCurProcessName can return null; calling equals on the literal handles that without an
		// exception and falls through to the next branch.
		if ("com.garsaria".equals(getCurProcessName(getApplicationContext()))) {
			instance = this;
			DebugLog.i(LOGTAG, "onCreate start");

			Intent t9Service = new Intent(ZXTApplication.this,T9Service.class);
			startService(t9Service);

			// 从数据库获取服务器列表
			new getDbDataThread().start();

			// 从服务器获取列表
			getServerListTask getSrvList = new getServerListTask();
			// The database thread and this task both assign mServerInfo, with no ordering between
			// them. The order of the calls below matters: initUserBean must run before initChat,
			// because initChat reads userBean both for the friend request and for the RongIM
			// connection.
			getSrvList.execute();

			// 获取用户信息
			initUserBean();

			// 初始化融云
			initChat();

			// 初始化极光推送
			initJPush();

			// 从服务器获取国盾物理网关
			insertGDLine();
		
			// 初始化calllog
			initCallLogInstance();
			
			// Logcat capture starts only after the main-process setup above.
			LogcatHelper.getInstance(this).start();
		} 
		else if ("io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
			// 初始化融云
			initChat();
		}

	}

	private void initCallLogInstance() {
		// Passes the instance field, which onCreate has already set by the time this runs.
		CallLogInstance.getInstance(instance);
	}

	
	/** 从服务器获取国盾物理网关 ---*/
	private void insertGDLine() {
		DebugLog.i(LOGTAG, "insertGDLine start");
		new getGDLineTask().execute();
	}

	/**
	 * Debug mode is set before init so that it applies from the start.
	 */
	private void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
	

	private void initUserFriends() {
		// The phone and token become params[0] and params[1] of GetFriendsTask, in that order.
		new GetFriendsTask().execute(userBean.getMobilePhone(), userBean.getToken());
	}


	/**
	 * RongIM.init runs first in every process, because connectRongyun below needs it. The
	 * listener, friend list, input view and message template setup runs only in the main process,
	 * and a successful connection repeats the friend request and the input view setup.
	 */
	private void initChat() {
		// 初始化融云
		RongIM.init(this);
		// 主进程
		if ("com.garsaria".equals(getCurProcessName(getApplicationContext()))) {
			RongCloudEvent.init(this);
			// 设置接收消息的属性。
			RongCloudEvent.getInstance().setOtherListener();
			
			//获取好友列表
			initUserFriends();	
			
			// 初始化自定义的inputprovider。
			initInputView();
			
			RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
		}

		// 连接融云。
		connectRongyun();
	}

	/**
	 * Matches this process's pid against the running app processes; returns null when no entry
	 * matches.
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Does nothing without a userBean. The token comes from the "yongyuntoken" preference and
	 * falls back to the bean's RongIM token when that is empty. An exception thrown by connect is
	 * printed and dropped, and isConnectSuccess is left as it was.
	 */
	private void connectRongyun() {

		if (userBean != null) {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			String token = sharedPref.getString("yongyuntoken", "");
			if (TextUtils.isEmpty(token) && userBean != null)
				token = userBean.getRongyunToken();
			DebugLog.i(LOGTAG, "hasToken :" + !TextUtils.isEmpty(token));

			try {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String userId) {
						DebugLog.i(LOGTAG, "Login successfully.");
						// On success the flag is set and the listeners, friend list and input view
						// are set up again for the new connection.
						isConnectSuccess = true;
						// 设置接收消息的属性。
						RongCloudEvent.getInstance().setOtherListener();
						// 获取好友列表。
						initUserFriends();
						//初始化自定义的输入框。
						initInputView();

					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						DebugLog.i(LOGTAG, "Login failed.");
						// onError clears the flag; onTokenIncorrect below leaves it unchanged.
						isConnectSuccess = false;
					}

					@Override
					public void onTokenIncorrect() {

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化自定义的输入输入框
	 */
	protected void initInputView() {
		// 可以重写 IInputBoardExtensionProvider，自定义更丰富的功能。
		InputProvider.ExtendProvider[] provider = {
		new ImageInputProvider(RongContext.getInstance()),// 自带的图片。
				new CameraInputProvider(RongContext.getInstance()),// 自带的摄像头。
		};
		// Replaces the extension providers for private conversations, leaving only the image and
		// camera entries listed above.
		RongIM.getInstance().resetInputExtensionProvider(
				Conversation.ConversationType.PRIVATE, provider);

	}

	/**
	 * 初始化个人信息设置
	 */
	private void initUserBean() {
		// Builds the bean only when none exists, so a bean already set by setUserBean is kept. The
		// RongIM token is not filled in here, so connectRongyun falls back on the "yongyuntoken"
		// preference.
		if (userBean == null) {
			userBean = new UserBean();
			userBean.setMobilePhone(getMobilephone());
			userBean.setPassword(getMobilePassword());
			DebugLog.i(LOGTAG, "initUserBean hasToken=" + !TextUtils.isEmpty(getMobileToken()));
			userBean.setToken(getMobileToken());
		}
	}

	public static ZXTApplication getInstance() {
		return instance;
	}

	/** 退出登录---- */
	public void logout() {
		// Blanks the fields of the existing bean object in place and the three login preference
		// keys; the "yongyuntoken" preference and the RongIM connection are left as they are.
		DebugLog.i(LOGTAG, "logout start");
		// 删除数据
		userBean.setMobilePhone("");
		userBean.setPassword("");
		userBean.setToken("");
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(USER_MOBILE_PHONE, "");
		editor.putString(USER_PASSWORD, "");
		editor.putString(USER_TOKEN, "");
		editor.commit();
	}

	private class getAdvertisementTask extends AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
		}

		/*
		 * 后台执行post操作
		 */
		@Override
		protected Result doInBackground(String... params) {
			return PostService.getAdvertisement();
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean bResult = result.isSuccess();

			if (bResult) {
				// Replaces the URL list, starts the image downloads, then rebuilds the file names
				// in the same order; for example, two URLs give two names at indexes 0 and 1.
				mAdvUrls = (ArrayList<String>) result.getData();
				MyDownLoadMgr.getInstance(ZXTApplication.instance).downLoadAdvImgs(
						mAdvUrls);

				mAdvfiles.clear();
				for (int i = 0; i < mAdvUrls.size(); i++) {
					mAdvfiles.add(URLConnUtils.getFileNameFromUrl(mAdvUrls.get(i)));
				}
			}

			// 是否显示错误信息。
			URLConnUtils.doPostServiceReturnMsg(
					ZXTApplication.instance.getApplicationContext(),
					result.isSuccess(), result.getStatusmsg(), false);
		}
	}

	/*
	 * 获取服务器列表
	 */
	public class getServerListTask extends AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
		}

		/*
		 * 后台执行post操作
		 */
		@Override
		protected Result doInBackground(String... params) {
			return PostService.getServerList();
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean bResult = result.isSuccess();

			if (bResult) {
				// The database thread reads mServerInfo when it runs, which is this newly assigned
				// list unless another assignment comes first.
				mServerInfo = (ArrayList<ServerInfo>) result.getData();
				// 数据库更新。
				insertDbDataThread insertDbThread = new insertDbDataThread();
				insertDbThread.start();
			}

			// 是否显示错误信息。
			URLConnUtils.doPostServiceReturnMsg(
					ZXTApplication.instance.getApplicationContext(),
					result.isSuccess(), result.getStatusmsg(), false);
		}
	}

	/*
	 * 获取国盾网关
	 */
	public class getGDLineTask extends AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
		}

		/*
		 * 后台执行post操作
		 */
		@Override
		protected Result doInBackground(String... params) {
			return PostService.getGDLine();
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean bResult = result.isSuccess();
			DebugLog.i(LOGTAG, "onPostExecute success=" + bResult);

			if (bResult) {
				// The line strings are handed to a separate thread so that the contact writes run
				// off the main thread.
				ArrayList<String> lineInfo = (ArrayList<String>) result.getData();
				insertGDLineDataThread insertGDLineThread = new insertGDLineDataThread(
						lineInfo);
				insertGDLineThread.start();
			}

			// 是否显示错误信息。
			URLConnUtils.doPostServiceReturnMsg(
					ZXTApplication.instance.getApplicationContext(),
					result.isSuccess(), result.getStatusmsg(), false);
		}
	}

	public class insertDbDataThread extends Thread {

		@Override
		public void run() {
			super.run();

			// Reads the field at run time rather than a copy taken at creation.
			DataBaseAccess.getInstance(instance).insertServerInfo(mServerInfo);
		}
	}

	// 添加国盾网关
	public class insertGDLineDataThread extends Thread {

		private ArrayList<String> mLines;

		public insertGDLineDataThread(ArrayList<String> data) {
			// Keeps a reference to the caller's list, not a copy.
			mLines = data;
		}

		@Override
		public void run() {
			super.run();

			// Uses the singleton's application context, not the context of a task.
			insertGuoDunLines(getInstance().getApplicationContext(), mLines);
		}
	}

	/**
	 * Reads the linename, lineval and lineusable columns into a new list. lineusable is parsed
	 * with Boolean.parseBoolean, so only "true" in any case gives true; "1" or null gives false.
	 * The cursor is always closed in finally.
	 */
	public class getDbDataThread extends Thread {
		@Override
		public void run() {
			super.run();

			ArrayList<ServerInfo> dbServerInfo = new ArrayList<ServerInfo>();

			Cursor cur = null;
			
			try {
				cur = DataBaseAccess.getInstance(instance).getServerInfo();
				if (cur != null && cur.getCount() > 0) {
					while (cur.moveToNext()) {
						ServerInfo info = new ServerInfo();

						String lineName = cur.getString(cur.getColumnIndex("linename"));
						info.setServerName(lineName);

						String lineVal = cur.getString(cur.getColumnIndex("lineval"));
						info.setServerVal(lineVal);

						String lineUsable = cur.getString(cur.getColumnIndex("lineusable"));
						Boolean usable = Boolean.parseBoolean(lineUsable);
						info.setServerUsable(usable);

						dbServerInfo.add(info);
					}

					// Assigned only when at least one row was read, so an empty table leaves the
					// current list in place.
					mServerInfo = dbServerInfo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cur != null)
					cur.close();
			}

		}
	}

	
	/**
	 * 获取好友关系列表 --
	 */
	private class GetFriendsTask extends AsyncTask<String, Object, Result> {

		@Override
		protected void onPreExecute() {
			DebugLog.i(LOGTAG, "onPreExecute");
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.getFriends(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(final Result res) {
			// Cleared before the result is checked, so a failed request leaves the friend list
			// empty.
			friendsList.clear();
			boolean bResult = res.isSuccess();
			if (bResult) {
				List<UserBean> list = (List<UserBean>) res.getData();
				for (int i = 0; i < list.size(); i++) {
					UserBean ub = list.get(i);
					// nickname作为默认名字
					UserInfo user = new UserInfo(ub.getMobilePhone(), ub
							.getNickName(), null);
					// Each friend becomes a UserInfo whose id is the mobile phone and whose name
					// is the nickname, with no portrait.
					DebugLog.i(LOGTAG,ub.getMobilePhone());
					friendsList.add(user);
				}

				// 提供当前使用的用户id和名称
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String id) {
						DebugLog.i(LOGTAG,"getUserInfo-id:"+ id);
						// Linear search by id; an unknown id gets a UserInfo that uses the id as
						// its name, so "123" shows as "123".
						for (UserInfo cu : friendsList) {
							if (id.equals(cu.getUserId())) {
								return cu;
							}
						}
						//设置一个不存在的。
						UserInfo user = new UserInfo(id, id, null);
						return user;
					}
				}, true);

			}

			// 是否显示错误信息。
			URLConnUtils.doPostServiceReturnMsg(
					ZXTApplication.instance.getApplicationContext(),res.isSuccess(), res.getStatusmsg(), false);
		}

	}





	/**
	 * 插入国盾物理网关
	 * 
	 * @param cxt
	 * @param lines
	 */
	public void insertGuoDunLines(Context cxt, ArrayList<String> lines) {

		// Finds a raw contact by the given name from the guodunName string resource. If one is
		// found and its given name, read back by id, equals that name exactly, the contact is
		// updated with the lines; otherwise a new contact is inserted. For example, an id of 42
		// with a matching name means an update, and -1 means an insert.
		String insertTag = "insertGuoDunLines";

		// 1、查询国盾的contact是否存在。
		Context ctx = cxt;
		String name = ctx.getResources().getString(R.string.guodunName);
		// 存在更新，不存在，新增。
		long contactId = queryContact(ctx, name);
		Log.i(insertTag, "insert contactId :" + contactId);
		DebugLog.i(LOGTAG, "insertGDLineDataThread mLines=" + lines.size() + ";contactId="+ contactId);

		if (contactId > 0) {
			boolean isGuodun = false;

			// 判读该contactId是否是已存在的国盾。
			String queryName = getContactNameById(cxt, contactId);
			Log.i(insertTag, "insert contactId :" + contactId + ",queryName:"+ queryName);

			// An empty name read back, for example from a failed query, counts as no match and
			// leads to an insert.
			if (!TextUtils.isEmpty(queryName) && name.equals(queryName)) {
				isGuodun = true;

			}

			if (isGuodun) {
				// 更新.
				Log.i(insertTag, "contactId >0 update");
				// 国盾存在，更新。
				ContactsUtils.updateContacts(cxt, contactId, name,
						lines);
			} else {
				// 重新添加国盾。
				Log.i(insertTag, "insert contactId >0 but name not equal "
						+ name);
				// 国盾不存在，插入。
				ContactsUtils.insertContacts(cxt, name,
						lines);
			}
		} else {
			// 添加国盾。
			Log.i(insertTag, "contactId <=0 no exit");
			// 国盾不存在，插入。
			ContactsUtils.insertContacts(cxt, name, lines);
		}
	}

	/**
	 * Queries Data rows with this raw contact id and the StructuredName MIME type, and returns the
	 * given name of the first row. It returns "" on no row, a null cursor or an exception.
	 * Phone.RAW_CONTACT_ID names the same raw_contact_id column that every Data row has.
	 */
	private String getContactNameById(Context ctx, long contactId) {
		String ret = "";

		ContentResolver cr = ctx.getContentResolver();

		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
			   };

		String[] selectionArgs = new String[] { String.valueOf(contactId), "vnd.android.cursor.item/name" };
		String selection = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
				+ " = ? AND " + ContactsContract.Data.MIMETYPE + " =?";

		Cursor cursor = null;

		try {
			cursor = cr.query(uri, projection, selection, selectionArgs,null);
			if (cursor == null) {
				return ret;
			}
			int cnt = cursor.getCount();
			if (cnt > 0 && cursor.moveToFirst()) {
				ret = cursor.getString(0);
			}
			DebugLog.i(LOGTAG, "queryContact cnt=" + cnt + ";contactId="+ contactId);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * 查询国盾contacts是否存在。
	 * 
	 * @param cxt
	 * @param cName
	 * @return raw contact id，不存在时为-1
	 */
	private long queryContact(Context cxt, String cName) {
		// Returns the raw contact id of the first Data row whose given name equals cName with the
		// StructuredName MIME type. When several contacts match, the provider's first row wins; it
		// returns -1 when there is no row, a null cursor or an exception.
		long ret = -1;

		Context ctx = cxt;
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = ContactsContract.Data.CONTENT_URI;

		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				};

		String[] selectionArgs = new String[] { cName,
				"vnd.android.cursor.item/name" };
		String selection = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME
				+ " = ? AND " + ContactsContract.Data.MIMETYPE + " =?";

		Cursor cursor = null;

		try {
			cursor = cr.query(uri, projection, selection, selectionArgs,null);
			if (cursor == null) {
				return ret;
			}
			int cnt = cursor.getCount();
			if (cnt > 0 && cursor.moveToFirst()) {
				ret = cursor.getLong(0);
			}
			DebugLog.i(LOGTAG, "queryContact cnt=" + cnt + ";contactId=" + ret);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * 是否可以直拨
	 * @return
	 */
	public boolean canDirectCall()
	{
		// This and the other flag accessors below read and write plain fields with no locking.
		return isCanDirectCall;
	}
	
	/**
	 * 设置直拨的开关
	 */
	public void setCallDirectCall(boolean can)
	{
		isCanDirectCall = can;
	}
	
	/**
	 * 是否链接成功
	 * @return
	 */
	public boolean isConnectSuccess() {
		return isConnectSuccess;
	}

	public void setConnectSuccess(boolean isConnectSuccess) {
		this.isConnectSuccess = isConnectSuccess;
	}
	
	
	public boolean isZxtCall() {
		return isZxtCall;
	}

	public void setZxtCall(boolean isZxtCall) {
		this.isZxtCall = isZxtCall;
	}
}
