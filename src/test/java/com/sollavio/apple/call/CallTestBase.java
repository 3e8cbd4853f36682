/*
 * Base class for the call tests. Before each test it resets the shared server, gives it two lines,
 * creates a user with 30 minutes and stores that user as logged in; it then grants permissions,
 * marks the guide as seen and installs the phone's contacts and call-log providers. The helpers
 * drive the UI as a user would: keyboard() opens the dial tab, type() and dial() click keys found
 * by tag, overlay() finds the dialing window, and await() pumps the main looper until a condition
 * holds.
 */
package com.sollavio.apple.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the call tests: a fresh stand-in server with two call lines, a logged-in user
 * (phone 13900001111) with minutes left, the phone's call log and contacts, the permissions and
 * the overlay permission granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class CallTestBase {
    /**
     * The logged-in user's phone number. Tests compare it with the caller the server recorded and
     * pass it with telephony state changes.
     */
    protected static final String ME = "13900001111";
    protected StubServer server;

    @Before
    public void setUpPhone() throws Exception {
        // The server instance is shared across tests, so it is reset here, and its calls are reset
        // separately, before new data is added.
        server = StubServer.shared();
        server.reset();
        server.calls.reset();
        // Line order matters: with no line stored, a call is expected to go out on sip1, the first
        // one added.
        server.start.addLine("线路一", "sip1");
        server.start.addLine("线路二", "sip2");
        Accounts.User user = server.accounts.addUser(ME, "123456");
        server.calls.setMinutes(ME, 30);
        UserBean bean = new UserBean();
        bean.id = user.id;
        bean.mobilePhone = ME;
        // The token is issued by the server's own login, so the app's requests carry a token the
        // server created for this user.
        bean.token = server.accounts.loginToken(ME);
        UserInfoManger.setUserInfo(bean);

        Application app = RuntimeEnvironment.getApplication();
        // Uses commit rather than apply, so the value is on disk before any activity reads it.
        app.getSharedPreferences("guidemode", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // The overlay permission lets the app add the dialing window that overlay() searches for.
        ShadowSettings.setCanDrawOverlays(true);
        DeviceProviders.install();
        // Every media source reports a 60000 ms duration and no preparation delay, so the player's
        // shadow has info for any sound the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The main screen on its keyboard tab. */
    protected MainActivity keyboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the keyboard tab, then idles so the tab switch finishes before the caller looks
        // up views.
        main.findViewById(R.id.llBottomTabTab1).performClick();
        idle();
        return main;
    }

    /** Types the number on the dial pad. */
    protected static void type(MainActivity main, String number) {
        View pad = main.findViewById(R.id.dialPad);
        for (char c : number.toCharArray()) {
            // Each key carries its character as its tag. A character with no matching key yields
            // null here and the click throws, so callers pass only characters the pad has.
            pad.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /** Types the number on the dial pad and presses call. */
    protected static void dial(MainActivity main, String number) {
        type(main, number);
        // idle() runs only work already queued on the main thread. Results from other threads
        // still need await() or awaitToast().
        main.findViewById(R.id.dialPad).findViewWithTag("call").performClick();
        idle();
    }

    /** The dialing overlay window, or null when none is shown. */
    protected static View overlay() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Scans every view added through the WindowManager and returns the first one containing
        // the hang-up icon, or null if none does.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            if (v.findViewById(R.id.hangupIcon) != null) {
                return v;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Finds a shown view by its text, as a user would. */
    protected static View withText(View root, String text) {
        // Searches depth-first in child order and returns the first match, so when texts repeat
        // the earliest view in the tree wins; contentEquals also compares text that is not a plain
        // String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (replies and queries finish on other threads). */
    protected static void await(BooleanSupplier done) {
        // Five seconds of wall-clock time. On timeout the message includes the latest toast, since
        // the app reports most failures that way.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Idling and then sleeping 10 ms gives background threads time to post their results
            // before the next check.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast that was already replaced by
        // another one does not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
