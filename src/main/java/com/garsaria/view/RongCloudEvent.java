/*
 * Bridges RongIM events into the app through one process-wide instance. init creates the instance
 * once and registers it as the conversation-behaviour listener and the location provider.
 * setOtherListener must be called separately to hook the receive, send and connection-status
 * callbacks. Each received message raises a system notification when RYMessageUtils reports the
 * chat screen is not resumed, and is then logged by type. A contact "AcceptResponse" starts a
 * background add-friend request that broadcasts a change on success. Clicks on image and
 * friend-request messages open app screens. The other behaviour callbacks return false so the
 * library's default handling applies.
 */
package com.garsaria.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.rongyun.PhotoActivity;
import com.garsaria.view.rongyun.RYConvationChatActivity;
import com.garsaria.view.rongyun.RYMessageUtils;
import com.garsaria.view.rongyun.RYRequestUserInfoActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

public final class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,
		RongIM.OnSendMessageListener, RongIM.ConversationBehaviorListener,
		RongIMClient.ConnectionStatusListener, RongIM.LocationProvider, RongIMClient.OnReceivePushMessageListener,RongIM.ConversationListBehaviorListener{

	/**
	 * The single instance. It is null until init runs, and getInstance returns it as is.
	 */
	private static RongCloudEvent mRongCloudInstance;

	/**
	 * The context first passed to init. It is used for string resources, the friend-request intent
	 * and the broadcast, and it stays referenced for as long as the singleton exists.
	 */
	private Context mContext;

	private static final String TAG = RongCloudEvent.class.getSimpleName();

	public static void init(Context context) {

		// Double-checked creation. The outer test skips the lock once the instance exists. The
		// inner test stops a thread that was waiting on the lock from building a second instance.
		// Later calls with a different context are ignored.
		if (mRongCloudInstance == null) {

			synchronized (RongCloudEvent.class) {

				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(context);
				}
			}
		}
	}

	private RongCloudEvent(Context context) {

		mContext = context;
		initDefaultListener();
	}

	/**
	 * Only these two registrations happen at construction. Receive, send and connection listeners
	 * are added only when setOtherListener is called.
	 */
	private void initDefaultListener() {
		RongIM.setConversationBehaviorListener(this);
		// 设置地理位置提供者
		RongIM.setLocationProvider(this);
	}

	/**
	 * 设置消息接收、消息发送和连接状态的监听器。
	 */
	public void setOtherListener() {
		// The return value is discarded. The registration itself is done by the static setter on
		// RongIMClientWrapper.
		RongIM.getInstance().getRongIMClient();
		RongIMClientWrapper.setOnReceiveMessageListener(this);

		RongIM.getInstance().setSendMessageListener(this);// 设置发送消息的监听

		RongIM.getInstance().getRongIMClient();
		RongIMClientWrapper.setConnectionStatusListener(this);// 设置连接状态变化的监听器.
	}
	@Override
	public boolean onReceivePushMessage(PushNotificationMessage msg) {
		// Logs the push content and always returns true.
		DebugLog.i(TAG, "onReceived-onPushMessageArrive:"+msg.getContent());
		return true;
	}
	private Bitmap getAppIcon(){
		// Loads the application's launcher icon through RongContext's package manager and unwraps
		// the bitmap. Only the Honeycomb-and-later notification builder uses it as the large icon.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
		Bitmap bm = bitmapDrawable.getBitmap();
		return bm;
	}
	/**
	 * 获取 RongCloudEvent 实例。
	 *
	 * @return RongCloudEvent 实例，未初始化时为 null。
	 */
	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * 接收消息的监听器，界面不在前台时发出通知。
	 *
	 * @param message 接收到的消息的实体信息。
	 * @return 总是返回 true。
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onReceived(Message message, int offline) {
		MessageContent messageContent = message.getContent();
		// While the chat screen is resumed the message is only logged. Otherwise a notification is
		// built that opens the conversation list.
		if (RYMessageUtils.isResume()){
			DebugLog.i(TAG, "onPushMessageArrive-RYMessageUtils.isResume:true");
		}else{
			Intent notifyIntent = new Intent(RongContext.getInstance(),RYConvationChatActivity.class);
			notifyIntent.setAction(Intent.ACTION_VIEW);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
					.appendPath("conversationlist").build();
			notifyIntent.setData(uri);
			DebugLog.i(TAG, "onPushMessageArrive-url:" + uri.toString());
			// Request code 0 with FLAG_UPDATE_CURRENT means every message updates the same
			// PendingIntent rather than adding a new one.
			PendingIntent pi = PendingIntent.getActivity(RongContext.getInstance(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = null;
			
			String notifyTitle = mContext.getResources().getString(R.string.notifation_title);
			String notifyContent = mContext.getResources().getString(R.string.notifation_content);
			// The pre-Honeycomb path uses the legacy constructor and fields, with no title or
			// text. The builder path adds the title and content strings, the large icon and
			// DEFAULT_ALL.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				notification = new Notification(RongContext.getInstance().getApplicationInfo().icon, "", System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentIntent = pi;
			}else{
				Notification.Builder builder = new Notification.Builder(RongContext.getInstance())
						.setLargeIcon(getAppIcon())
						.setSmallIcon(R.drawable.ic_launcher)  
						.setContentTitle(notifyTitle)  
						.setContentText(notifyContent)  
						.setContentIntent(pi)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_ALL);
				notification = builder.build();
			}			
			NotificationManager nm = (NotificationManager) (RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
			// The id is always 100, so each new message replaces the previous notification instead
			// of stacking.
			nm.notify(100,notification);
		}

		// Type-based logging runs whether or not a notification was shown.
		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
			DebugLog.i(TAG, "onReceived-TextMessage:"+textMessage.getContent());
		}
		else if (messageContent instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) messageContent;
			DebugLog.i(TAG, "onReceived-ImageMessage:"+imageMessage.getRemoteUri());
		} else if (messageContent instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			DebugLog.i(TAG, "onReceived-voiceMessage:"+voiceMessage.getUri().toString());
		} else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			DebugLog.i(TAG, "onReceived-RichContentMessage:"+richContentMessage.getContent());
		} else if (messageContent instanceof InformationNotificationMessage){
			InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage)messageContent;
			DebugLog.i(TAG, "onReceived-informationNotificationMessage:"+informationNotificationMessage.getMessage());
		}  else if(messageContent instanceof ContactNotificationMessage){   //好友消息处理
			ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage)messageContent;
			String operationFlag = contactNotificationMessage.getOperation();
			String suid = contactNotificationMessage.getSourceUserId();
			String tuid = contactNotificationMessage.getTargetUserId();
			DebugLog.i(TAG, "onReceived-contactNotificationMessage:"+contactNotificationMessage.getMessage());
			DebugLog.i(TAG, "onReceived-operationFlag:"+operationFlag+",suid:"+suid+",tuid:"+tuid);
			/**
			 * 收到好友添加的响应消息
			 */
			if("AcceptResponse".equals(operationFlag)){
				UserBean ub = ZXTApplication.getInstance().getUserBean();
				if(ub!=null){
					// 添加对方为好友
					DebugLog.i("NotificationUtils", "ACCEPT_RESPONSE");
					new AddFriendsTask().execute(new String[]{ub.getMobilePhone(),ub.getToken(),suid});

				}
			}
		} else {
			DebugLog.i(TAG, "onReceived-其他消息，自己来判断处理");
		}

		// Returns true for every message type.
		return true;
	}
	@Override
	public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
		return true;
	}

	@Override
	public Message onSend(Message message) {
		// 可以在此对要发送的消息进行处理
		MessageContent messageContent = message.getContent();
		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
			DebugLog.i(TAG, "onSent-TextMessage:"+textMessage.getContent());
		}
		else if (messageContent instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) messageContent;
			DebugLog.i(TAG, "onSent-ImageMessage:"+imageMessage.getRemoteUri());
		} else if (messageContent instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			DebugLog.i(TAG, "onSent-voiceMessage:"+voiceMessage.getUri().toString());
		} else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			DebugLog.i(TAG, "onSent-RichContentMessage:"+richContentMessage.getContent());
		}else if(messageContent instanceof ContactNotificationMessage){   //好友消息处理
			ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage)messageContent;
			DebugLog.i(TAG, "onSend-contactNotificationMessage:"+contactNotificationMessage.getMessage());
		}else {
			DebugLog.i(TAG, "onSent-其他消息，自己来判断处理");
		}

		return message;
	}
	/**
	 * 当点击用户头像后执行。
	 *
	 * @param context
	 *            上下文。
	 * @param conversationType
	 *            会话类型。
	 * @param user
	 *            被点击的用户的信息。
	 * @return 如果用户自己处理了点击后的逻辑，则返回true，否则返回false，false为使用融云默认的处理方式。
	 */
	@Override
	public boolean onUserPortraitClick(Context context,
			Conversation.ConversationType conversationType, UserInfo user) {
		DebugLog.i(TAG, "onUserPortraitClick");
		DebugLog.i("Begavior", conversationType.getName() + ":" + user.getName());
		// Returning false leaves portrait clicks to the library's default handling.
		return false;
	}

	/**
	 * 当长按用户头像后执行。
	 *
	 * @param context
	 *            上下文。
	 * @param conversationType
	 *            会话类型。
	 * @param userInfo
	 *            被长按的用户信息。
	 * @return 如果用户自己处理了点击后的逻辑，则返回true， 否则返回false，false为使用融云默认的处理方式。
	 */
	@Override
	public boolean onUserPortraitLongClick(Context context,
			Conversation.ConversationType conversationType, UserInfo userInfo) {
		return false;
	}

	/**
	 * 当点击消息时执行。
	 *
	 * @param context
	 *            上下文。
	 * @param message
	 *            被点击的消息的实体信息。
	 * @return 如果用户自己处理了点击后的逻辑，则返回true， 否则返回false，false
	 *         为使用融云默认的处理方式。
	 */
	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		// Even after starting an activity here, the method returns false. By the contract in the
		// Javadoc above, the library's default handling is still requested.
		DebugLog.i(TAG, "onMessageClick");
		/** 点击消息跳转到指定界面 **/
		if (message.getContent() instanceof LocationMessage) {
			// 位置消息不做处理
		} else if (message.getContent() instanceof RichContentMessage) {
			RichContentMessage mRichContentMessage = (RichContentMessage) message
					.getContent();
			DebugLog.i("Begavior", "extra:"+mRichContentMessage.getExtra());
		} else if (message.getContent() instanceof ImageMessage) {
			//点击放大图片
			ImageMessage imageMessage = (ImageMessage) message.getContent();
			Intent intent = new Intent(context, PhotoActivity.class);
			// The local URI is preferred when present, and the remote URI is the fallback. The
			// thumbnail is added only when it exists.
			intent.putExtra("photo",imageMessage.getLocalUri() == null?imageMessage.getRemoteUri():imageMessage.getLocalUri());
			if (imageMessage.getThumUri() != null)
				intent.putExtra("thumbnail", imageMessage.getThumUri());
			context.startActivity(intent);
		}else if(message.getContent() instanceof ContactNotificationMessage){   //好友消息处理
			ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage)message.getContent();
			String operationFlag = contactNotificationMessage.getOperation();
			String suid = contactNotificationMessage.getSourceUserId();
			String tuid = contactNotificationMessage.getTargetUserId();
			/**
			 * 收到好友添加的请求消息。
			 */
			if("Request".equals(operationFlag)){
				// The intent is built with the stored mContext but started with the click's
				// context. The source and target ids are passed under the keys "sourceId" and
				// "targetId".
				Intent it = new Intent(mContext, RYRequestUserInfoActivity.class);
				it.putExtra("sourceId",suid);
				it.putExtra("targetId", tuid);
				context.startActivity(it);
			}
		}

		DebugLog.i("Begavior", message.getObjectName()+":" + message.getMessageId());

		return false;
	}

	/**
	 * 当长按消息时执行。
	 *
	 * @param context
	 *            上下文。
	 * @param view
	 *            触发点击的 View。
	 * @param message
	 *            被长按的消息的实体信息。
	 * @return 如果用户自己处理了长按后的逻辑，则返回 true，否则返回 false，false 为使用融云默认的处理方式。
	 */
	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {

		return false;
	}

	/**
	 * 当点击链接消息时执行。
	 *
	 * @param link
	 *            被点击的链接。
	 * @return 如果用户自己处理了点击后的逻辑处理，则返回 true,， 否则返回 false, false 为使用融云默认的处理方式。
	 */
	@Override
	public boolean onMessageLinkClick(String link) {

		return false;
	}

	@Override
	public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {

	}

	/**
	 * 连接状态监听器，以获得连接相关状态。
	 */
	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		DebugLog.i(TAG, "onChanged:" + connectionStatus);

		// Compares the statuses by their message strings rather than by enum identity. The branch
		// is empty, so a disconnect is only logged.
		if(connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage())) {
			// 连接断开时不做处理
		}

	}

	/**
	 * 会话列表界面，会话的点击事件
	 * @param context  上下文
	 * @param view  被点击的 View
	 * @param uiConversation  会话实例
	 * @return 总是返回 false
	 */
	@Override
	public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
		return false;
	}

	/**
	 * 会话列表界面，会话的长按事件
	 * @param context  上下文
	 * @param view  被长按的 View
	 * @param uiConversation  会话实例
	 * @return 总是返回 false
	 */
	@Override
	public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
		return false;
	}
	/**
	 * Expects its parameters as phone, token, friend id. onReceived passes them in exactly that
	 * order.
	 */
	private class AddFriendsTask extends AsyncTask<String, Object, Result> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(String... params) {
			return PostService.addFriend(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(com.garsaria.bean.Result result) {
			boolean flag = result.isSuccess();
			if (flag) {
				// 广播更新
				Intent intent = new Intent("com.garsaria.intent.action.FRIEND_CHANGED");
				mContext.sendBroadcast(intent);
			}
			// Runs whether or not the request succeeds. The last argument is false here, while
			// both activities in this package pass true.
			URLConnUtils.doPostServiceReturnMsg(mContext, result.isSuccess(), result.getStatusmsg(), false);
		}
	}
}
