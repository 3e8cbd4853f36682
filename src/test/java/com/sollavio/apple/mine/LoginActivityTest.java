/*
 * Tests the first login screen. open builds LoginActivity, ticks the agreement box, types a number
 * and taps next. The screen then asks the server whether the number is registered and starts
 * either LoginNextActivity or IdentifyCodeActivity. The refusal test reuses one activity to walk
 * through each local check in turn, and then uses the server's request log to show that no lookup
 * was sent. The last test follows the agreement link into NormalWebViewActivity and checks the
 * title and address it loads.
 */
package com.sollavio.apple.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.NormalWebViewActivity;
import com.sollavio.apple.mine.activity.IdentifyCodeActivity;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.mine.activity.LoginNextActivity;
import com.sollavio.base.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login step 1: the phone number decides between the password step and registration. */
public class LoginActivityTest extends AccountTestBase {

    private LoginActivity open(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.ck_agree)).setChecked(true);
        type(activity, R.id.login_telphone, phone);
        activity.findViewById(R.id.login_next).performClick();
        return activity;
    }

    @Test
    public void registeredNumberGoesToPasswordStep() {
        accounts.addUser("13800000001", "secret1");
        LoginActivity activity = open("13800000001");
        Intent next = awaitStarted(activity);
        assertEquals(LoginNextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("telphone"));
        // A known number is also kept in the sp_phone preference.
        assertEquals("13800000001", PreferencesUtils.getString(activity, "sp_phone"));
    }

    @Test
    public void unknownNumberGoesToRegistration() {
        Intent next = awaitStarted(open("13800000002"));
        assertEquals(IdentifyCodeActivity.class.getName(), next.getComponent().getClassName());
        // Type 0 opens the verification screen for registration rather than for password recovery.
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void agreementEmptyOrShortNumberIsRefused() {
        // Opening with an empty number only yields a ready activity; the steps below set up each
        // case explicitly.
        LoginActivity activity = open("");
        ((CheckBox) activity.findViewById(R.id.ck_agree)).setChecked(false);
        type(activity, R.id.login_telphone, "13800000001");
        activity.findViewById(R.id.login_next).performClick();
        // The agreement is checked first, even when the number is valid.
        assertEquals("请先同意用户协议和隐私政策！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.ck_agree)).setChecked(true);
        type(activity, R.id.login_telphone, "");
        activity.findViewById(R.id.login_next).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits is not empty but is too short, so the format check rejects it.
        type(activity, R.id.login_telphone, "1380000");
        activity.findViewById(R.id.login_next).performClick();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Every refusal above stops before the network: no logged request mentions isRegister.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("isRegister")));
    }

    @Test
    public void agreementLinkOpensTitledWebPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_user_agreement).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());

        NormalWebViewActivity web = Robolectric.buildActivity(NormalWebViewActivity.class, page).setup().get();
        // The title sits in the HeadBar's own TextView, reached through getTv_title.
        TextView title = ((com.sollavio.base.ui.widget.HeadBar) web.findViewById(R.id.headBar)).getTv_title();
        assertEquals("用户协议", title.getText().toString());
        assertEquals("http://www.app-site.example/agreement/user-agreement.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
