/*
 * Sends JPush broadcasts to the app's own receivers and starts services by hand. The results are
 * then read off Robolectric shadows: posted notifications and their PendingIntents, started
 * activities and services, shown dialogs and cached values. Broadcast delivery is queued on the
 * main looper, so each test idles it before looking. The started helper removes intents from the
 * application's started-service queue as it searches, so a later call sees only services started
 * after the earlier one. Tests that need a user log in first through MeTests.
 */
package com.sollavio.apple.push;

import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.rongyun.RongYunService;
import com.sollavio.apple.chat.service.ChatForegroundService;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.mine.MeTests;
import com.sollavio.apple.util.ConfigService;
import com.sollavio.apple.util.Constants;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.stub.server.StubServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push messages and the start-up services. */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {

    @Test
    public void customMessageNotifiesAndOpensMainWithItsDialog() throws Exception {
        MeTests.login("13900000601");
        Application app = RuntimeEnvironment.getApplication();
        // Sets isFirst to false so that MainActivity is built below as on a later launch rather
        // than a first one.
        app.getSharedPreferences("guidemode", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        // setPackage keeps the broadcast inside the app, so only its own receivers get it.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "通知")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "今晚十点系统维护"));
        shadowOf(Looper.getMainLooper()).idle();

        // The test relies on 101 being the id under which the receiver posts custom messages.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals("您有新的消息", shadowOf(n).getContentText().toString());
        // The saved Intent shows where a tap would lead without firing the PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Building MainActivity with that Intent stands in for the tap. The message then reaches
        // the screen only through the dialog that waitFor polls for.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        waitFor(() -> pushDialogText() != null);
        assertEquals("今晚十点系统维护", pushDialogText());
    }

    /**
     * Pops queued started-service intents until one names the given class and returns false once
     * the queue is empty. Popped intents are gone for later calls.
     */
    private static boolean started(Application app, Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Every queued intent is assumed to carry a component, since its class name is read
            // without a null check.
            if (service.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text of the first shown dialog that has tv_dialog_content, or null while there
     * is none, so waitFor can poll it.
     */
    private static String pushDialogText() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.tv_dialog_content);
            if (content != null) {
                return content.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void openedNotificationBringsMainForward() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts MainActivity itself, and getNextStartedActivity takes that Intent
        // off the application's queue.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra(JPushInterface.EXTRA_ALERT));
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity is brought forward and the
        // screens above it are closed.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void configServiceCachesTheFirstCallLine() throws Exception {
        // Resetting the shared server first makes line-a the only call line, so it is also the
        // first.
        StubServer.shared().reset();
        StubServer server = MeTests.login("13900000602");
        server.start.addLine("线路一", "line-a");
        Application app = RuntimeEnvironment.getApplication();
        // the application starts it at start-up
        assertTrue(started(app, ConfigService.class));
        // Removing the cached value ensures the value awaited below was written by this run of the
        // service, not left from an earlier one.
        CacheUtil.getInstance().remove(Constants.Cache_Key_CALL_SERVER);
        // Runs the service's start path directly, with flags 0 and start id 1.
        Robolectric.buildService(ConfigService.class, new Intent(app, ConfigService.class)).create().startCommand(0, 1);
        waitFor(() -> "line-a".equals(CacheUtil.getInstance().getString(Constants.Cache_Key_CALL_SERVER)));
        assertEquals("line-a", CacheUtil.getInstance().getString(Constants.Cache_Key_CALL_SERVER));
    }

    @Test
    public void chatServiceStartsWhenALoggedInUsersChatConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nobody logged in: the application's start leaves it off
        assertFalse(started(app, ChatForegroundService.class));
        MeTests.login("13900000603");
        // as the login reply has it
        UserInfoManger.getUserInfo().avatar = "";
        RongYunService.connect(app);
        // The earlier check emptied the queue, so any match here was started by connect.
        assertTrue(started(app, ChatForegroundService.class));
        // A fresh instance is created to read the notification that its creation passed to
        // startForeground.
        ChatForegroundService s = Robolectric.buildService(ChatForegroundService.class).create().get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("国盾云微聊正在运行中", shadowOf(n).getContentText().toString());
        // A channel is required for notifications on Android 8 and later.
        assertEquals("channel_1", n.getChannelId());
    }
}
