/*
 * Logs a user in through MeTests, seeds two notices on the server and opens MainActivity on the Me
 * tab. It then checks the unread badge, the profile name and its refresh on RefreshUserInfoEvent,
 * and finally the logout confirmation. Logout must clear both the server token and the local
 * session and lead to LoginActivity. Network replies come back on other threads, so every check
 * that depends on them goes through waitFor.
 */
package com.sollavio.apple.mine;

import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me tab shows the unread badge and the refreshed profile, and logs out (server, cache, login screen). */
@RunWith(RobolectricTestRunner.class)
public class LogoutFromMeTabTest {

    @Test
    public void badgeThenLogout() throws Exception {
        StubServer server = MeTests.login("13900000701");
        String[] ids = {server.start.addNotice("一", "第一条").id, server.start.addNotice("二", "第二条").id};
        // Written with commit rather than apply, so the flag is stored before MainActivity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("guidemode", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.llBottomTabTab4).performClick();
        TextView badge = m.findViewById(R.id.tvMeCount);
        // The expected count comes from server state rather than a fixed 2: if both notices are
        // unread the badge reads "2", and if one is already read it reads "1".
        waitFor(() -> badge.getVisibility() == View.VISIBLE
                && badge.getText().toString().equals(String.valueOf(unread(server, ids))));
        // The logout button belongs to the Me tab's content, which may not exist yet right after
        // the tab click.
        waitFor(() -> m.findViewById(R.id.btn_logout) != null);
        TextView name = m.findViewById(R.id.account_name);
        assertEquals("13900000701", name.getText().toString());
        UserInfoManger.getUserInfo().nickName = "改了昵称";
        // The assert straight after the post shows that the name is updated during post itself,
        // with no waiting.
        EventBus.getDefault().post(new RefreshUserInfoEvent());
        assertEquals("改了昵称", name.getText().toString());

        // Reset, so that the latest dialog is surely the confirmation opened by the next click.
        ShadowAlertDialog.reset();
        m.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getWindow().findViewById(R.id.dialogok).performClick();
        waitFor(() -> server.accounts.tokenOf("13900000701") == null && !UserInfoManger.isLogin());
        Intent next;
        // Earlier starts such as MainActivity's own may be queued first. The loop drains them
        // until it reaches LoginActivity, or ends on null if there is none.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(UserInfoManger.getUserInfo().token);
    }

    /**
     * Counts the ids the server has not marked read for this user; one unread notice out of two
     * gives 1.
     */
    private static int unread(StubServer server, String[] ids) {
        int n = 0;
        for (String id : ids) {
            n += server.start.isRead(id, "13900000701") ? 0 : 1;
        }
        return n;
    }
}
