/*
 * Keeps the app in the foreground with an ongoing notification while chat is running. It is
 * started with startForegroundService when a chat connection is made. onCreate posts the
 * notification and calls startForeground. On Android O and above the notification goes through a
 * channel; below that it is built with the compat builder. The service only supports being
 * started: binding throws.
 */
package com.sollavio.apple.chat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sollavio.apple.R;

public class ChatForegroundService extends Service {

    private static final String TAG = ChatForegroundService.class.getSimpleName();

    /**
     * Channel id, used both to create the channel and to build the O+ notification.
     */
    private static final String ID = "channel_1";
    private static final String NAME = "前台服务";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Binding is not supported, so clients must start the service rather than bind to it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O, notifications need a channel, and a service started with
        // startForegroundService must call startForeground soon. Both branches call it with
        // notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForeground();
        }else{
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("国盾云微聊")
                    .setContentText("国盾云微聊正在运行中")
                    .setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                    .build();
            startForeground(1, notification);
        }

        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Keeps the base Service's return value, which decides whether the system restarts the
        // service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void setForeground(){
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists has no effect, so repeated onCreate calls are
        // harmless.
        NotificationChannel channel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, ID)
                .setContentTitle("国盾云微聊")
                .setContentText("国盾云微聊正在运行中")
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .build();
        startForeground(1, notification);
    }
}
