/*
 * Two screens change the password of a user signed in with loggedIn: ChangePasswordActivity (old,
 * new, repeat, then OK) and ResetPwdActivity (the same three fields, then commit). Local checks
 * reject mismatched or unchanged passwords with an immediate toast and send no request. The server
 * rejects a wrong old password or a stale token. Both success and the stale-token reply end in
 * LoginActivity with the session cleared, which assertReLogin checks.
 */
package com.sollavio.apple.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.mine.activity.ChangePasswordActivity;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.mine.activity.ResetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the password of a logged-in user; both screens end in a new login. */
public class PasswordChangeTest extends AccountTestBase {

    /**
     * One number for the class, so passwordIs and tokenOf read this class's user.
     */
    private static final String PHONE = "13800000005";

    private ChangePasswordActivity change(String old, String pwd, String again) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.old_password, old);
        type(activity, R.id.new_password, pwd);
        type(activity, R.id.new_password2, again);
        activity.findViewById(R.id.change_password_ok).performClick();
        return activity;
    }

    private ResetPwdActivity reset(String old, String pwd, String again) {
        ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        type(activity, R.id.oldPwdEdit, old);
        type(activity, R.id.newPwdEdit, pwd);
        type(activity, R.id.newPwdEdit2, again);
        activity.findViewById(R.id.commit_button).performClick();
        return activity;
    }

    /**
     * Both success and the expired path end here: LoginActivity has started and no session is
     * left.
     */
    private static void assertReLogin(Activity activity) {
        Intent login = awaitStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(UserInfoManger.isLogin());
    }

    @Test
    public void changePasswordThenLoginAgain() {
        loggedIn(PHONE, "secret1");
        ChangePasswordActivity activity = change("secret1", "secret2", "secret2");
        Intent login = awaitStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent clears the task, so Back cannot return to the screens of the old
        // session.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(accounts.passwordIs(PHONE, "secret2"));
        assertFalse(UserInfoManger.isLogin());
    }

    @Test
    public void changePasswordErrors() {
        loggedIn(PHONE, "secret1");
        // The mismatch is caught locally, so the toast is read without waiting.
        change("secret1", "secret2", "secret3");
        assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
        // Identical old and new passwords are refused next, even though the repeat matches.
        change("secret1", "secret1", "secret1");
        assertEquals("新老密码不能相同", ShadowToast.getTextOfLatestToast());
        // A wrong old password does reach the server, so the toast is awaited, and both the
        // password and the session stay as they were.
        change("wrong11", "secret2", "secret2");
        awaitToast("原密码错误");
        assertTrue(accounts.passwordIs(PHONE, "secret1"));
        assertTrue(UserInfoManger.isLogin());
    }

    @Test
    public void expiredLoginGoesBackToLogin() {
        loggedIn(PHONE, "secret1");
        accounts.loginToken(PHONE); // logged in elsewhere: the app's token is stale (code 201)
        ChangePasswordActivity activity = change("secret1", "secret2", "secret2");
        awaitToast("登录信息已过期，请重新登录");
        assertReLogin(activity);
        // The refused token leaves the password unchanged.
        assertTrue(accounts.passwordIs(PHONE, "secret1"));
    }

    @Test
    public void resetPasswordLogsOutEverywhere() {
        loggedIn(PHONE, "secret1");
        ResetPwdActivity activity = reset("secret1", "secret2", "secret2");
        assertReLogin(activity);
        assertTrue(accounts.passwordIs(PHONE, "secret2"));
        // Reset also removes the server token, so no device keeps the old login.
        assertNull(accounts.tokenOf(PHONE));
    }

    @Test
    public void resetPasswordErrors() {
        loggedIn(PHONE, "secret1");
        ResetPwdActivity activity = reset("secret1", "secret2", "secret3");
        // The reset screen words its mismatch toast differently from the change screen.
        assertEquals("请再次确认新密码", ShadowToast.getTextOfLatestToast());
        reset("secret1", "secret1", "secret1");
        assertEquals("新老密码不能相同", ShadowToast.getTextOfLatestToast());
        // None of the local refusals above sent a resetPassword request.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("resetPassword")));

        accounts.loginToken(PHONE); // stale token: code 201 forces a new login
        // The same inputs as a success, but the stale token turns the reply into a forced login
        // and the password stays as it was.
        activity = reset("secret1", "secret2", "secret2");
        assertReLogin(activity);
        assertTrue(accounts.passwordIs(PHONE, "secret1"));
    }
}
