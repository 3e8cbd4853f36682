/*
 * Shows the app's single status-bar notification for incoming contact messages from the IM
 * service, through one shared instance holding the application context. A "Request" message gets a
 * tap action that opens RYRequestUserInfoActivity with the source and target ids. An
 * "AcceptResponse" message also calls the add-friend service for the sender and broadcasts
 * FRIEND_CHANGED on success. isNotifyShow records whether the notification was posted so
 * hideNotification only cancels it when needed.
 */
package com.garsaria.view.rongyun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.URLConnUtils;

import io.rong.message.ContactNotificationMessage;

public class NotificationUtils {

	/**
	 * Every notification uses this one id, so each new message replaces the previous one.
	 */
	private static final int ID = 0;

	private Context mContext;
	private static NotificationUtils instance;

	private NotificationManager notificationManager;

	private NotificationUtils(Context context) {
		// Keeps the application context, so the shared instance does not hold the caller's
		// activity.
		mContext = context.getApplicationContext();
		notificationManager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotificationUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationUtils(context);
		}
		return instance;
	}

	private boolean isNotifyShow = false;

	public void showNotification(ContactNotificationMessage message) {
		String operationFlag = message.getOperation();
		String suid = message.getSourceUserId();
		String tuid = message.getTargetUserId();
		Intent mainIntent = new Intent(mContext,
				RYRequestUserInfoActivity.class);
		mainIntent.putExtra("sourceId", suid);
		mainIntent.putExtra("targetId", tuid);

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		String appName = mContext.getResources().getString(R.string.app_name);
		String content = message.getMessage();
		if (TextUtils.isEmpty(content)) {
			content = "您有新的消息";
		}
		Notification noti = new Notification.Builder(mContext)
				.setContentTitle(appName).setContentText(content)
				.setSmallIcon(R.drawable.login_user).build();

		// Only requests get a content intent. FLAG_UPDATE_CURRENT with request code 0 makes each
		// new request overwrite the extras of the previous pending intent.
		if ("Request".equals(operationFlag)) {
			PendingIntent mainPendingIntent = PendingIntent
					.getActivity(mContext, 0, mainIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			noti.contentIntent = mainPendingIntent;

		} else if ("AcceptResponse".equals(operationFlag)) {
			UserBean ub = ZXTApplication.getInstance().getUserBean();
			if (ub != null) {
				Log.i("NotificationUtils", "ACCEPT_RESPONSE");
				new AddFriendsTask().execute(ub.getMobilePhone(),ub.getToken(), suid);
			}
		}

		// Auto-cancel removes the notification on tap, but isNotifyShow stays true until
		// hideNotification or setNotifyShow resets it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(ID, noti);
		isNotifyShow = true;

	}

	public void hideNotification() {
		if (isNotifyShow) {
			notificationManager.cancel(ID);
			isNotifyShow = false;
		}
	}

	public boolean isNotifyShow() {
		return isNotifyShow;
	}

	public void setNotifyShow(boolean isNotifyShow) {
		this.isNotifyShow = isNotifyShow;
	}

	
	private class AddFriendsTask extends
			AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Result doInBackground(String... params) {
			// Parameters are the own mobile number, the token and the friend's id.
			return PostService.addFriend(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			boolean flag = result.isSuccess();
			if (flag) {
				// Other screens listening for this action can refresh their friend lists.
				Intent intent = new Intent("com.garsaria.intent.action.FRIEND_CHANGED");
				mContext.sendBroadcast(intent);
			}
			URLConnUtils.doPostServiceReturnMsg(mContext, result.isSuccess(),
					result.getStatusmsg(), false);
		}
	}
	
	
}
