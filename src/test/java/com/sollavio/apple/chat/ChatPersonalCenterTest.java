/*
 * Tests the personal centre tab inside the business hub. A signature edited through
 * InfoEditActivity is saved on the stub server and shown in the rows, the ID row refuses a second
 * set, and the QR row opens its screen. personalCenter and click are package-level helpers that
 * ChatCollectForwardTest also uses to reach "my collections".
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.card.activity.InfoEditActivity;
import com.sollavio.apple.chat.personalcenter.MyQRCodeActivity;
import com.sollavio.apple.chat.personalcenter.PersonalCenterFragment;
import com.sollavio.base.ui.widget.HeadBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The chat's personal centre tab: a field edited there reaches the server; its rows open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatPersonalCenterTest extends ChatTestSupport {

    /** The personal centre's rows once they show the user's name. */
    static ListView personalCenter(BusinessActivity hub, String name) throws Exception {
        // Runs pending looper work so the hub's fragments are added before they are searched.
        idle();
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) {
                ListView rows = f.getView().findViewById(R.id.lv_setting);
                // The rows load asynchronously. Waiting for the user's name shows that they are
                // filled.
                waitUntil(() -> rows(rows).contains(name));
                return rows;
            }
        }
        // Fails when the hub has no personal centre fragment added.
        throw new AssertionError("no personal centre");
    }

    static void click(ListView rows, String row) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Matches the adapter item itself against the row text, then clicks by position with a
            // null view. The first matching row wins.
            if (row.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // The failure message lists the rows that were present.
        throw new AssertionError(row + " not in " + rows(rows));
    }

    @Test
    public void signatureEditedReachesTheServer() throws Exception {
        String rita = "13700000801";
        // The account's ID is set on the server before login, so it already appears in the rows
        // and can't be set again.
        user(rita, "Rita").myid = "rita88";
        login(rita);
        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        ListView rows = personalCenter(hub, "Rita");
        assertTrue(rows(rows), rows(rows).contains("rita88"));

        click(rows, "个性签名");
        // The signature row starts the editor for a result from the hub activity itself, so the
        // result is handed back to the hub.
        Intent toEdit = shadowOf(hub).getNextStartedActivityForResult().intent;
        InfoEditActivity edit = Robolectric.buildActivity(InfoEditActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("天天向上");
        ((HeadBar) edit.findViewById(R.id.headBar)).getTv_right().performClick();
        // Confirming with the head bar's right action finishes the editor at once.
        assertTrue(edit.isFinishing());
        shadowOf(hub).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Delivering the result triggers the upload, and the server's stored signature then
        // changes.
        waitUntil(() -> "天天向上".equals(server().accounts.user(rita).sign));
        idle();
        assertTrue(rows(rows), rows(rows).contains("天天向上"));

        // the ID is set once only
        click(rows, "我的ID");
        // Because an ID already exists, the ID row only shows this toast.
        assertEquals("ID只能设置一次", ShadowToast.getTextOfLatestToast());
        click(rows, "我的二维码");
        assertEquals(MyQRCodeActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
