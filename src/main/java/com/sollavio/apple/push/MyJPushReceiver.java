/*
 * Handles the push SDK's broadcasts by action. It logs registration ids, received notifications,
 * rich-push callbacks and connection changes, and ignores nothing silently: unknown actions are
 * logged too. A tapped notification opens the main screen with the push extras attached. A custom
 * message is turned into a local system notification that opens the main screen.
 */
package com.sollavio.apple.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollavio.apple.R;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.base.log.MyLog;

public class MyJPushReceiver extends BroadcastReceiver {
    private final static String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras are read once, and each branch takes its own keys from them.
        Bundle bundle = intent.getExtras();

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            MyLog.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            MyLog.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            MyLog.i(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            MyLog.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Intent i = new Intent(context, MainActivity.class);
            // All push extras are copied so MainActivity can read them; NEW_TASK is needed because
            // a receiver context has no activity task, and CLEAR_TOP clears the screens above an
            // existing MainActivity in the task.
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            MyLog.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // The extra defaults to false when it is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            MyLog.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            MyLog.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    // 为自定义消息显示通知
    private void processCustomMessage(Context context, Bundle bundle) {
        // A message with no extras produces no notification.
        if (bundle == null) {
            return;
        }
        String title = bundle.getString("cn.jpush.android.TITLE");
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        // If the message text is empty, the alert text is used instead.
        if (TextUtils.isEmpty(message)) {
            message = bundle.getString("cn.jpush.android.ALERT");
        }
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");

        MyLog.i(TAG, "title:" + title);
        MyLog.i(TAG, "message:" + message);
        MyLog.i(TAG, "extras:" + extras);
        MyLog.i(TAG, "type:" + contentType);
        // If both the message and the alert are empty, nothing is shown.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent i = new Intent(context, MainActivity.class);
        i.putExtras(bundle);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String intentTitle = context.getResources().getString(R.string.app_name);
        // The notification shows the app name and a fixed text, not the pushed message; the
        // message reaches MainActivity only through the extras.
        Notification notification = new Notification
                .Builder(context)
                .setContentTitle(intentTitle)
                .setContentText("您有新的消息")
                .setSmallIcon(R.drawable.app_icon)
                .build();
        // With request code 0 and FLAG_UPDATE_CURRENT, each new message overwrites the extras of
        // the existing pending intent.
        notification.contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // The fixed id 101 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(101, notification);
    }

}
