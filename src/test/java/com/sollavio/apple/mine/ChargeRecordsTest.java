/*
 * Checks the screens that read and write charge records on StubServer for a logged-in user: the
 * bill log before and after a prepaid card is used through RechargeActivity, the charge list, and
 * the WeChat pay callback. Every server-backed step waits on a toast or a list count through
 * MeTests.waitFor.
 */
package com.sollavio.apple.mine;

import static com.sollavio.apple.mine.MeTests.row;
import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsaria.wxapi.WXPayEntryActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.home.activity.ChargeListActivity;
import com.sollavio.apple.mine.activity.ChargeActivity;
import com.sollavio.apple.mine.activity.ChargeLogActivity;
import com.sollavio.apple.mine.activity.RechargeActivity;
import com.sollavio.stub.server.StubServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bill records, the old card screen, the charge list and the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordsTest {

    @Test
    public void billRecordsFollowTheServer() throws Exception {
        StubServer server = MeTests.login("13900000401");
        ChargeLogActivity empty = Robolectric.buildActivity(ChargeLogActivity.class).setup().get();
        TextView tvEmpty = empty.findViewById(R.id.tvEmpty);
        // With no bills, the empty label becomes visible only after the server's reply arrives.
        waitFor(() -> tvEmpty.getVisibility() == View.VISIBLE);
        assertEquals("您目前没有充值记录", tvEmpty.getText().toString());

        // the old recharge screen: a wrong card, then a card the server holds
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        r.findViewById(R.id.recharge_button).performClick();
        // Empty card fields are rejected on the device, so the toast is already there.
        assertEquals("请输入有效的充值卡信息", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.cardnum)).setText("CARD401");
        ((EditText) r.findViewById(R.id.password)).setText("pw401");
        r.findViewById(R.id.recharge_button).performClick();
        waitFor(() -> "充值卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        server.me.addPrepaidCard("CARD401", "pw401", 1, 365);
        r.findViewById(R.id.recharge_button).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        r.findViewById(R.id.recharge_button).performClick();
        // A card can be used only once: the second try is refused, and the day balance stays at
        // the 365 the first charge added.
        waitFor(() -> "该充值卡已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(365, server.me.balanceOf("13900000401").day);

        ChargeLogActivity log = Robolectric.buildActivity(ChargeLogActivity.class).setup().get();
        RecyclerView list = log.findViewById(R.id.recycler);
        // The single bill is the one the card charge created.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View first = row(list, 0);
        // The row shows the server's order number after its prefix.
        assertEquals("订单号：" + server.me.bills("13900000401").get(0).ordernum,
                ((TextView) first.findViewById(R.id.tvNum)).getText().toString());
        assertEquals("(年卡)", ((TextView) first.findViewById(R.id.tvMoneyType)).getText().toString());
        assertEquals("充值成功", ((TextView) first.findViewById(R.id.tvState2)).getText().toString());

        // the unreached charge list loads nothing
        ChargeListActivity charges = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
        // This screen never sets an adapter on its list.
        assertEquals(null, ((RecyclerView) charges.findViewById(R.id.recycler)).getAdapter());
    }

    @Test
    public void weChatCallbackReachesTheChargeScreen() throws Exception {
        MeTests.login("13900000402");
        // A ChargeActivity is created first, because the flow under test runs from the callback
        // back to that screen.
        Robolectric.buildActivity(ChargeActivity.class).setup();
        WXPayEntryActivity cb = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // In the WeChat SDK, -2 is the user-cancel code; on it the callback finishes and shows the
        // cancelled-payment toast.
        resp.errCode = -2;
        cb.onResp(resp);
        assertTrue(cb.isFinishing());
        assertEquals("支付失败，用户取消支付", ShadowToast.getTextOfLatestToast());
    }
}
