/*
 * noticeIsShownAndMarkedRead seeds one notice on the server, opens NoticeActivity, and checks that
 * the first row shows its title with the new marker. Opening and dismissing the details dialog
 * must mark the notice read on the server and hide the marker. aboutShowsVersionGuideAndAgreements
 * checks the version text of AboutMeActivity and that its entries start the guide, the user
 * agreement page and a phone call. byText finds a view by its exact text where no id is used.
 */
package com.sollavio.apple.mine;

import static com.sollavio.apple.mine.MeTests.row;
import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.NormalWebViewActivity;
import com.sollavio.apple.home.activity.GuideUIActivity;
import com.sollavio.apple.mine.activity.AboutMeActivity;
import com.sollavio.apple.mine.activity.NoticeActivity;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** System notices (read state kept by the server) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAboutTest {

    @Test
    public void noticeIsShownAndMarkedRead() throws Exception {
        StubServer server = MeTests.login("13900000501");
        String id = server.start.addNotice("系统维护", "今晚十点维护一小时").id;
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler);
        // The rows appear only after the reply arrives; the test asks for at least one row, not
        // exactly one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        // row lays the list out first, so the holder at position 0 exists.
        View first = row(list, 0);
        assertEquals("系统维护", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        // A visible marker means the notice is unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.vNew).getVisibility());

        first.findViewById(R.id.vMore).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.dismiss();
        // The read state is confirmed on the server before the view is checked.
        waitFor(() -> server.start.isRead(id, "13900000501"));
        // row is called inside the lambda, so each try lays the list out again and sees the
        // rebound holder.
        waitFor(() -> row(list, 0).findViewById(R.id.vNew).getVisibility() == View.GONE);
    }

    @Test
    public void aboutShowsVersionGuideAndAgreements() {
        AboutMeActivity a = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("3.0.3", ((TextView) a.findViewById(R.id.about_me_vercode)).getText().toString());

        a.findViewById(R.id.about_welcome).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideUIActivity.class.getName(), guide.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, since the about screen must pass 1.
        assertEquals(1, guide.getIntExtra("intype", 0));

        // The agreement entry is found by its visible text rather than by an id.
        byText(a.getWindow().getDecorView(), "用户协议").performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), web.getComponent().getClassName());

        a.findViewById(R.id.about_dialkog).performClick();
        // The confirm view in the dial dialog starts an ACTION_CALL intent with a tel URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_about_tel).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55550100", call.getDataString());
    }

    private static View byText(View root, String text) {
        // contentEquals compares against the CharSequence directly, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
