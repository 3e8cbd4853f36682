/*
 * open starts a password screen with phone, type and validateCode extras, fills in the password
 * and its confirmation, and taps next. With type 0 and a code from smsSentTo, RegisterActivity
 * creates the user, logs in and starts MainActivity. With type 1 it replaces a forgotten password,
 * sets RESULT_OK and opens LoginNextActivity. RegisterNoSmsCodeActivity registers with no code at
 * all. Local length and match checks refuse before any request is sent. The server refuses a code
 * it did not send and a number that is already registered.
 */
package com.sollavio.apple.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.mine.activity.LoginNextActivity;
import com.sollavio.apple.mine.activity.RegisterActivity;
import com.sollavio.apple.mine.activity.RegisterNoSmsCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Setting the password: at registration, after a forgotten one, and registration without SMS. */
public class RegisterActivityTest extends AccountTestBase {

    private static final String PHONE = "13800000004";

    /**
     * Generic over the screen class because both screens use the same field and button ids.
     */
    private <T extends Activity> T open(Class<T> screen, int type, String code, String password, String confirm) {
        Intent intent = new Intent().putExtra("telphone", PHONE).putExtra("type", type).putExtra("validateCode", code);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        type(activity, R.id.login_password, password);
        type(activity, R.id.login_password_confirm, confirm);
        activity.findViewById(R.id.register_next).performClick();
        return activity;
    }

    @Test
    public void registrationCreatesTheUserAndLogsIn() {
        // smsSentTo supplies the code the server issued for this number, which the register call
        // then checks.
        RegisterActivity activity = open(RegisterActivity.class, 0, smsSentTo(PHONE), "secret1", "secret1");
        Intent main = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(accounts.passwordIs(PHONE, "secret1"));
        assertEquals(accounts.tokenOf(PHONE), UserInfoManger.getUserInfo().token);
        assertTrue(UserInfoManger.isLogin());
    }

    @Test
    public void forgottenPasswordIsReplacedThenLoginAgain() {
        accounts.addUser(PHONE, "oldpass");
        RegisterActivity activity = open(RegisterActivity.class, 1, smsSentTo(PHONE), "newpass", "newpass");
        Intent login = awaitStarted(activity);
        assertEquals(LoginNextActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(accounts.passwordIs(PHONE, "newpass"));
        // RESULT_OK is the result the identify screen needs before it finishes, as
        // IdentifyCodeActivityTest shows.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void shortOrDifferentPasswordsAreRefused() {
        // Three characters is below the six-character minimum, so the length check fails first and
        // the code "123456" is never sent.
        RegisterActivity activity = open(RegisterActivity.class, 0, "123456", "abc", "abc");
        assertEquals("密码必须在6~16个字符", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_password, "secret1");
        type(activity, R.id.login_password_confirm, "secret2");
        activity.findViewById(R.id.register_next).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // No logged request contains "register", which covers both refusals.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("register")));
    }

    @Test
    public void codeTheServerDidNotSendIsRefused() {
        // An SMS is issued first so that a real code exists, making "bad" a wrong code rather than
        // a missing one.
        smsSentTo(PHONE);
        RegisterActivity activity = open(RegisterActivity.class, 0, "bad", "secret1", "secret1");
        awaitToast("验证码错误");
        // No user is created when the code is refused.
        assertNull(accounts.user(PHONE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationWithoutSms() {
        // A null code, since this screen sends none.
        RegisterNoSmsCodeActivity activity = open(RegisterNoSmsCodeActivity.class, 0, null, "secret1", "secret1");
        Intent main = awaitStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(accounts.passwordIs(PHONE, "secret1"));
        assertEquals(accounts.tokenOf(PHONE), UserInfoManger.getUserInfo().token);
    }

    @Test
    public void registrationWithoutSmsOfAKnownNumberIsRefused() {
        accounts.addUser(PHONE, "secret1");
        RegisterNoSmsCodeActivity activity = open(RegisterNoSmsCodeActivity.class, 0, null, "other12", "other12");
        awaitToast("该手机号已注册");
        // The known user's password is left untouched.
        assertTrue(accounts.passwordIs(PHONE, "secret1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
