/*
 * Tests the password screen, which is opened with a phone extra: open builds LoginNextActivity,
 * types a password and taps login. On success the session lands in UserInfoManger with the
 * server's token, a login broadcast goes out, MainActivity starts and the screen finishes. A
 * refusal leaves the user logged out and starts nothing. The forgot link opens verification in
 * recovery mode.
 */
package com.sollavio.apple.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.mine.activity.IdentifyCodeActivity;
import com.sollavio.apple.mine.activity.LoginNextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Login step 2: the password logs the user in and the app keeps the session. */
public class LoginNextActivityTest extends AccountTestBase {

    private LoginNextActivity open(String password) {
        Intent intent = new Intent().putExtra("telphone", "13800000001");
        LoginNextActivity activity = Robolectric.buildActivity(LoginNextActivity.class, intent).setup().get();
        type(activity, R.id.login_password, password);
        activity.findViewById(R.id.login_next_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordLogsInAndOpensMain() {
        accounts.addUser("13800000001", "secret1");
        LoginNextActivity activity = open("secret1");
        Intent main = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(UserInfoManger.isLogin());
        // The stored token must be the one the server now holds for this number, not just any
        // non-null value.
        assertEquals(accounts.tokenOf("13800000001"), UserInfoManger.getUserInfo().token);
        // Broadcasts are read from the application shadow; the action matched here is the one sent
        // on a completed login.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.garsaria.loginsuccess".equals(sent.getAction())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() {
        accounts.addUser("13800000001", "secret1");
        LoginNextActivity activity = open("");
        // The empty password is refused. The same activity is then reused for the wrong password,
        // which does reach the server, hence the await.
        awaitToast("密码不能为空");
        type(activity, R.id.login_password, "wrong1");
        activity.findViewById(R.id.login_next_login).performClick();
        awaitToast("密码错误");
        assertFalse(UserInfoManger.isLogin());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordStartsVerification() {
        // No user is added; the empty password only yields a ready activity before the forgot link
        // is tapped.
        LoginNextActivity activity = open("");
        activity.findViewById(R.id.login_next_forgetpaswd).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentifyCodeActivity.class.getName(), next.getComponent().getClassName());
        // Type 1 sends verification down the password-recovery path.
        assertEquals(1, next.getIntExtra("type", -1));
    }
}
