/*
 * Builds the common starting state in a fixed order: the constructor ends any earlier session and
 * resets the shared server with a single account, then chainable calls each add one piece and
 * return this. The static start and idle helpers let tests open activities from intents and
 * advance the main looper together with real time, so network replies and other background work
 * can reach the screens.
 */
package com.sollavio.apple;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;

import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start tests and the launcher set up: the backend stand-in with a user, banners and
 * notices; the phone's call log and contacts; permissions the user granted. Plus helpers to start
 * activities from intents and to let the main looper run.
 */
public class StartScene {
    /**
     * The credentials of the one account the constructor adds; loggedIn and the launcher log in
     * with these same values.
     */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "secret1";

    /**
     * The same server object is shared by every scene through StubServer.shared() and is reset
     * here for each scene.
     */
    public final StubServer server;
    public final Application app;

    public StartScene() throws IOException, InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // a session an earlier test left (the app's user is kept in a static field) ends here:
        // the replies to the start-up work it began arrive and what they opened is dropped
        UserInfoManger.setUserInfo(new UserBean());
        idle(300);
        // Drops activities started while the old session wound down, so a test's
        // getNextStartedActivity sees only the starts it caused itself.
        shadowOf(app).clearNextStartedActivities();
        server = StubServer.shared();
        // Reset comes before addUser, so accounts and data from earlier tests are gone and only
        // this one user remains.
        server.reset();
        server.accounts.addUser(PHONE, PASSWORD).avatar = "";
    }

    /** Home and Me banners, two notices, a call log entry and a contact. */
    public StartScene withData() throws IOException {
        server.start.addBanner("zhuye_banner_1080", "首页活动", "http://app.example/act");
        server.start.addBanner("gengduo_banner_1080", "更多活动", "http://app.example/more");
        server.start.addNotice("话费通知", "本月话费已到账");
        server.start.addNotice("系统通知", "欢迎使用盾生活");
        // Providers are installed before the rows are added, because the inserts go through the
        // resolver.
        DeviceProviders.install();
        // The call is dated one minute before now.
        DeviceProviders.addCall(app, "13900000002", "张三", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000);
        DeviceProviders.addContact(app, "李四", "13900000003");
        return this;
    }

    /** The user granted contacts, phone and storage permissions and the overlay setting. */
    public StartScene granted() {
        // Granted at application level through the shadow, so the app's permission checks report
        // these as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes the overlay check report that the app may draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        return this;
    }

    /** The first-run guide has been seen. */
    public StartScene guideSeen() {
        // commit writes synchronously, so the flag is stored before the next activity reads it;
        // false means the guide is not shown as a first run.
        app.getSharedPreferences("guidemode", Activity.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        return this;
    }

    /** Logs the user in through the app's login client and keeps the session as the login screen does. */
    public StartScene loggedIn() {
        // A blocking call, so it needs the server to be up already; first() takes the single
        // reply.
        UserBean user = RetrofitManager.getmInstance().getApiService().login(PHONE, PASSWORD).toBlocking().first().getData();
        UserInfoManger.setUserInfo(user);
        return this;
    }

    public StartScene loggedOut() {
        // An empty UserBean is stored rather than null, the same value the constructor uses to end
        // a session.
        UserInfoManger.setUserInfo(new UserBean());
        return this;
    }

    /** The launcher intent the manifest declares. */
    public Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must be explicit; an intent
        // without a component fails with a NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and its clock run for ms milliseconds (network replies, image loads, queries, animations). */
    public static void idle(long ms) throws InterruptedException {
        // The loop body runs at least once, even for 0 ms; each pass moves the looper clock by 20
        // ms and then sleeps 20 ms of real time, so idle(300) makes about 15 passes and background
        // threads get real time to post their replies.
        long until = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < until);
    }
}
