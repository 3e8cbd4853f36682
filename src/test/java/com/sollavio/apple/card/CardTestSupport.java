/*
 * Helpers shared by the card and business-circle tests. login sets up the same user on the server,
 * in the app's cached user state and in preferences. waitUntil and settle step the Robolectric
 * main looper, so posted work and delayed callbacks run while background threads get real time.
 */
package com.sollavio.apple.card;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.base.utils.PreferencesUtils;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Log-in and waiting helpers shared by the card and business-circle tests. */
public class CardTestSupport {

    /** Registers phone on the stand-in and logs the app in as that user. */
    public static Accounts.User login(StubServer server, String phone) {
        // Every account gets the same password. The returned id is written into both the cached
        // UserBean and the sp_userid preference, so both places hold the same user.
        Accounts.User u = server.accounts.addUser(phone, "secret1");
        UserBean bean = new UserBean();
        bean.id = u.id;
        bean.mobilePhone = phone;
        // For an 11-digit number such as 13911110021, substring(7) keeps the last four digits,
        // giving 用户0021. A number shorter than 7 characters throws.
        bean.nickName = "用户" + phone.substring(7);
        bean.token = server.accounts.loginToken(phone);
        UserInfoManger.setUserInfo(bean);
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "sp_userid", u.id);
        return u;
    }

    /** Runs the main looper (and its clock) until cond holds, for at most about 4 s. */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // Each pass moves the looper clock 50 ms and sleeps 10 ms of real time. 400 passes allow
        // 20 s of looper time and about 4 s of sleep, and the loop stops early once cond holds.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Fails the test when the condition never held within the passes.
        assertTrue(cond.getAsBoolean());
    }

    /** Lets background work (compression, uploads) run for about a second. */
    public static void settle() throws InterruptedException {
        // 20 passes give 1 s of looper time and 0.6 s of real sleep. Nothing is checked here, so
        // callers assert afterwards.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null instead of throwing when the id is not in the layout, so
        // "x".equals(text(...)) inside a condition simply stays false.
        return view == null ? null : view.getText().toString();
    }
}
