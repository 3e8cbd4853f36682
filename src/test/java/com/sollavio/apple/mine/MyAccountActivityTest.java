/*
 * Opens MyAccountActivity as a logged-in user and clicks list rows through click, which builds a
 * row view and passes it to performItemClick. The balance row asks the server and shows a dialog
 * with the time left, whose recharge button starts ChargeActivity. Other rows start their own
 * screens directly. A stale token on the balance request sends the user back to login.
 */
package com.sollavio.apple.mine;

import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.mine.activity.ChargeActivity;
import com.sollavio.apple.mine.activity.ClearCacheActivity;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.mine.activity.MyAccountActivity;
import com.sollavio.apple.mine.activity.UserInfoActivity;
import com.sollavio.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Account rows, the balance from the server, and where each row leads. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Test
    public void balanceRowsAndRefresh() throws Exception {
        StubServer server = MeTests.login("13900000201");
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // Six rows; below, position 0 leads to UserInfoActivity, 2 to ClearCacheActivity, and 5 to
        // the balance dialog.
        assertEquals(6, list.getAdapter().getCount());

        click(list, 5);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With the default balance the field shows minutes; after day is set to 30 below, it shows
        // days.
        assertEquals("30分钟", ((TextView) d.getWindow().findViewById(R.id.accountleft)).getText().toString());
        d.getWindow().findViewById(R.id.dialogrecharge).performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Changing server state between the two clicks shows that the dialog fetches again each
        // time instead of reusing the first reply.
        server.me.balanceOf("13900000201").day = 30;
        // Reset, so that waitFor sees only the dialog opened by the second click.
        ShadowAlertDialog.reset();
        click(list, 5);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("30天", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .findViewById(R.id.accountleft)).getText().toString());

        click(list, 0);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(list, 2);
        assertEquals(ClearCacheActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        UserInfoManger.getUserInfo().nickName = "改过的";
        EventBus.getDefault().post(new RefreshUserInfoEvent());
        // getView builds a fresh header row, which shows the nickname as it is after the event.
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.account_name);
        assertEquals("改过的", header.getText().toString());
    }

    @Test
    public void expiredLoginGoesBackToLogin() throws Exception {
        StubServer server = MeTests.login("13900000202");
        // A second loginToken replaces the token that login stored, so the balance request is
        // answered as expired.
        server.accounts.loginToken("13900000202");
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        click(a.findViewById(R.id.listView), 5);
        waitFor(() -> !UserInfoManger.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInfoManger.isLogin());
    }

    private static void click(ListView list, int position) {
        // The row view comes from the adapter because no layout pass has run; the position also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
