/*
 * Static helpers for the chat tests, run on the test thread against Robolectric's main looper.
 * Accounts live on StubServer.shared(), so users and relations made in one test can still exist in
 * the next; user therefore reuses a phone that is already registered. login sets the app's current
 * user and reconnects the IM, and returns only once the IM reports that phone as its current user.
 * The view helpers walk the view tree, so they see only views that exist, while rows builds every
 * row through its adapter.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavio.apple.chat.rongyun.RongYunService;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;

/** Users on the backend stand-in, logging in as one of them, and waiting for the app's calls. */
abstract class ChatTestSupport {

    static StubServer server() throws Exception {
        return StubServer.shared();
    }

    /** Registers phone (once) with the given nickname. */
    static Accounts.User user(String phone, String nickName) throws Exception {
        // Looking the phone up first keeps a phone from an earlier test from being added twice;
        // the nickname is overwritten either way.
        Accounts.User u = server().accounts.user(phone);
        if (u == null) {
            // Every new account gets the same password.
            u = server().accounts.addUser(phone, "secret1");
        }
        u.nickName = nickName;
        return u;
    }

    /** Logs phone in as the login screen would and connects the IM, which loads the friend list. */
    static void login(String phone) throws Exception {
        Accounts.User u = server().accounts.user(phone);
        // The bean copies the server's record of the user, the way the login screen's result would
        // fill it.
        UserBean bean = new UserBean();
        bean.id = u.id;
        bean.mobilePhone = u.mobilePhone;
        bean.nickName = u.nickName;
        bean.myid = u.myid;
        bean.avatar = u.avatar;
        // A fresh login token on each call; later requests send it from UserInfoManger.
        bean.token = server().accounts.loginToken(phone);
        UserInfoManger.setUserInfo(bean);
        // Logging out before connecting drops the previous user's session, and the wait below
        // confirms that the new user is in.
        RongIM.getInstance().logout();
        RongYunService.connect(RuntimeEnvironment.getApplication());
        waitUntil(() -> phone.equals(RongIM.getInstance().getCurrentUserId()));
        idle();
    }

    static void idle() throws Exception {
        // Five rounds of idle with 30 ms sleeps, plus a final idle, give work from other threads
        // about 150 ms to post back to the main looper. A single idle would only run what is
        // already queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls answer on it). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time, polled every 20 ms; the looper runs before each check, so
        // callbacks queued on it are seen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Boolean.TRUE.equals treats a null result as false instead of throwing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so a timeout ends the test.
        fail("timed out");
    }

    /** Builds the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // built only once; when nothing was started the intent is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the activity the application context started last. */
    static <T extends Activity> T next(Class<T> type) {
        // For activities started through the application context, such as RongIM's chat and list
        // starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** All text shown under view, joined. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            // Each TextView adds its text on its own line; buttons and edit texts are TextViews,
            // so they count too.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, so texts come out in view-tree order.
                sb.append(text(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The text of every row of an adapter view (built through its adapter). */
    static String rows(android.widget.AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, including
            // rows that are off screen; rows are separated by "|".
            sb.append(text(list.getAdapter().getView(i, null, list))).append("|");
        }
        return sb.toString();
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String wanted) {
        // contentEquals compares against any CharSequence, including styled text, and needs the
        // whole text to match, not just contain wanted.
        if (root instanceof TextView && wanted.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches, so a caller's performClick then throws NullPointerException.
        return null;
    }
}
