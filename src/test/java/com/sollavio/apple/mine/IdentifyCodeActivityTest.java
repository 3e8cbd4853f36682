/*
 * Drives IdentifyCodeActivity against the accounts fixture: askSms opens the screen with a phone
 * and a type extra, waits for a captcha session, fills in the image code and taps the SMS button,
 * and next types the SMS code and taps next step. Tests read the codes the server issued back from
 * accounts, so each step can only run after the request before it has been answered, which is why
 * the tests await between steps. Type 0 hands on to RegisterActivity for registration, and type 1
 * does the same for a forgotten password.
 */
package com.sollavio.apple.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.mine.activity.IdentifyCodeActivity;
import com.sollavio.apple.mine.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SMS and image-captcha verification, for registration (type 0) and a forgotten password (type 1). */
public class IdentifyCodeActivityTest extends AccountTestBase {

    /**
     * One number for every test here, so smsCode(PHONE) always reads this class's own code.
     */
    private static final String PHONE = "13800000003";

    /** Opens the screen, waits for its captcha, types imageCode (null: the one drawn) and asks for the SMS. */
    private IdentifyCodeActivity askSms(int type, String imageCode) {
        Intent intent = new Intent().putExtra("telphone", PHONE).putExtra("type", type);
        IdentifyCodeActivity activity = Robolectric.buildActivity(IdentifyCodeActivity.class, intent).setup().get();
        // Both conditions must hold before typing: the server has issued a session, and the
        // captcha view's text is empty.
        await(() -> accounts.lastCaptchaSession() != null
                && ((TextView) activity.findViewById(R.id.identifybt_imgcode)).getText().length() == 0);
        // Null means the right code, looked up from the latest session; the wrong-code test passes
        // "x" instead.
        type(activity, R.id.login_img_code, imageCode != null ? imageCode : accounts.imageCode(accounts.lastCaptchaSession()));
        activity.findViewById(R.id.identifybt_smscode).performClick();
        return activity;
    }

    private void next(Activity activity, String smsCode) {
        type(activity, R.id.login_sms_code, smsCode);
        activity.findViewById(R.id.login_next_step).performClick();
    }

    @Test
    public void rightCodesLeadToSettingThePassword() {
        IdentifyCodeActivity activity = askSms(0, null);
        await(() -> accounts.smsCode(PHONE) != null);
        // The SMS button label changing to the resend prefix shows that the screen reacted to a
        // successful send.
        await(() -> ((TextView) activity.findViewById(R.id.identifybt_smscode)).getText().toString().startsWith("重新获取"));
        next(activity, accounts.smsCode(PHONE));
        Intent register = awaitStarted(activity);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(0, register.getIntExtra("type", -1));
        // The code handed on is exactly the one the server issued, so the register screen can
        // submit it.
        assertEquals(accounts.smsCode(PHONE), register.getStringExtra("validateCode"));
    }

    @Test
    public void forgotPasswordClosesOnceReset() {
        IdentifyCodeActivity activity = askSms(1, null);
        await(() -> accounts.smsCode(PHONE) != null);
        next(activity, accounts.smsCode(PHONE));
        Intent register = awaitStarted(activity);
        assertEquals(1, register.getIntExtra("type", -1));
        // Returning RESULT_OK from the register screen is what makes this screen finish.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongImageCodeSendsNoSms() {
        IdentifyCodeActivity activity = askSms(0, "x");
        awaitToast("图形验证码错误");
        assertNull(accounts.smsCode(PHONE));
        // After a refused captcha the button stays enabled for another try, and the empty field
        // then fails locally, so the toast is read without waiting.
        assertTrue(activity.findViewById(R.id.identifybt_smscode).isEnabled());
        type(activity, R.id.login_img_code, "");
        activity.findViewById(R.id.identifybt_smscode).performClick();
        assertEquals("图形验证码不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        IdentifyCodeActivity activity = askSms(0, null);
        await(() -> accounts.smsCode(PHONE) != null);
        // Picks a six-digit code that surely differs from the issued one: if the server issued
        // 000000, 111111 is sent instead.
        next(activity, "000000".equals(accounts.smsCode(PHONE)) ? "111111" : "000000");
        awaitToast("验证码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
