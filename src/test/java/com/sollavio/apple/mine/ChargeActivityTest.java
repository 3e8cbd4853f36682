/*
 * Exercises ChargeActivity's three pages against StubServer after MeTests.login: minute packages
 * paid by WeChat or Alipay, yearly packages, and prepaid cards. Each server-backed step clicks a
 * button and then waits with waitFor for a toast or a list count, because replies arrive
 * asynchronously. Alipay's answer comes from the static PayTask.setResultStatus; the test sets it
 * to paid and puts "6001" back in a finally block so later steps and tests see the unpaid answer
 * again.
 */
package com.sollavio.apple.mine;

import static com.sollavio.apple.mine.MeTests.row;
import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.sollavio.apple.R;
import com.sollavio.apple.mine.activity.ChargeActivity;
import com.sollavio.apple.view.ChargeTypeChooseDialog;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.stub.server.Me;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Packages from the server, WeChat (not installed) and Alipay (unpaid unless a test pays), prepaid card. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    private static final String PHONE = "13900000301";

    @Test
    public void minutePackagesAndPayments() throws Exception {
        StubServer server = MeTests.login(PHONE);
        ChargeActivity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        View minute = a.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView cards = minute.findViewById(R.id.recycler);
        // The server offers three minute packages; the page must not be clicked until all three
        // are bound.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);

        minute.findViewById(R.id.buttonPanel).performClick();
        // With no package chosen, the button only shows a toast and sends no request, so the check
        // runs without waiting.
        assertEquals("请选择充值卡", ShadowToast.getTextOfLatestToast());
        // The first package stays selected for every payment below; the bill checks show its price
        // is 10.
        row(cards, 0).performClick();

        // another account that the server doesn't know
        ((EditText) minute.findViewById(R.id.etNum)).setText("13900000399");
        minute.findViewById(R.id.buttonPanel).performClick();
        waitFor(() -> "未找到该账户".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) minute.findViewById(R.id.etNum)).setText("");

        // WeChat: no WeChat app here
        pay(minute, R.id.vWeChat);
        // The WeChat check fails on the device before any order is made, so the server holds no
        // bill.
        assertEquals("当前微信版本不支持支付", ShadowToast.getTextOfLatestToast());
        assertTrue(server.me.bills(PHONE).isEmpty());

        // Alipay: an order is made on the server and stays unpaid
        pay(minute, R.id.vAli);
        // Under the default result status the Alipay attempt fails, but the order it created stays
        // on the server with status 0.
        waitFor(() -> "该笔订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<Me.Bill> bills = server.me.bills(PHONE);
        assertEquals(1, bills.size());
        assertEquals(0, bills.get(0).status);
        assertEquals(10f, bills.get(0).money, 0f);
        assertEquals(PHONE, bills.get(0).gdaccount);

        // the test's own call makes Alipay answer paid
        PayTask.setResultStatus("9000");
        try {
            ((EditText) minute.findViewById(R.id.etNum)).setText(PHONE);
            minute.findViewById(R.id.buttonPanel).performClick();
            waitFor(ChargeActivityTest::payDialogShown);
            // The dialog's own confirm button, reached through the dialog so it does not hit the
            // page's view with the same id.
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonPanel).performClick();
            waitFor(() -> "该笔订单支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setResultStatus("6001");
        }
        // A successful payment finishes the activity and caches the charged account under
        // MinuteAccount for PHONE.
        assertTrue(a.isFinishing());
        assertEquals(PHONE, CacheUtil.getInstance(PHONE).getString("MinuteAccount"));
    }

    @Test
    public void yearAndCardPages() throws Exception {
        StubServer server = MeTests.login("13900000302");
        ChargeActivity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // tvYear adds the year page, which sits at index 1 in the fragment list; page() waits for
        // both the fragment and its view.
        a.findViewById(R.id.tvYear).performClick();
        View year = page(a, 1);
        RecyclerView cards = year.findViewById(R.id.recycler);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        year.findViewById(R.id.buttonPanel).performClick();
        assertEquals("请输入会员编号", ShadowToast.getTextOfLatestToast());

        year.findViewById(R.id.tvCard).performClick();
        View card = page(a, 2);
        card.findViewById(R.id.buttonPanel).performClick();
        assertEquals("请输入充值卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.etNum)).setText("CARD302");
        ((EditText) card.findViewById(R.id.etPassword)).setText("pw302");
        card.findViewById(R.id.buttonPanel).performClick();
        // The server does not hold this card yet, so the charge is refused.
        waitFor(() -> "充值卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        server.me.addPrepaidCard("CARD302", "pw302", 0, 100);
        // Once the card exists, the same click succeeds, and the minute balance becomes 100, the
        // last value passed to addPrepaidCard.
        card.findViewById(R.id.buttonPanel).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        assertEquals(100, server.me.balanceOf("13900000302").minute);
    }

    private static void pay(View page, int way) throws Exception {
        // Opens the payment dialog, picks the way with the given id, then confirms with the
        // dialog's buttonPanel.
        page.findViewById(R.id.buttonPanel).performClick();
        waitFor(ChargeActivityTest::payDialogShown);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(way).performClick();
        d.findViewById(R.id.buttonPanel).performClick();
    }

    private static boolean payDialogShown() {
        // True only for a ChargeTypeChooseDialog that is still showing; steps that end in a toast
        // never make it true.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ChargeTypeChooseDialog && d.isShowing();
    }

    private static View page(ChargeActivity a, int index) throws Exception {
        // The page fragments appear only after their tab is clicked, so this first waits until the
        // list reaches index and then until that fragment has a view.
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > index);
        Fragment f = a.getSupportFragmentManager().getFragments().get(index);
        waitFor(() -> f.getView() != null);
        return f.getView();
    }
}
