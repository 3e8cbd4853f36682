/*
 * Each test logs a different phone number into the shared server, files orders under it, opens
 * PayRecordActivity and starts its refresh by calling the swipe layout's listener directly.
 * waitUntil then polls until the list matches what the server holds, because the reply arrives
 * asynchronously.
 */
package com.sollavio.apple.businesscircle;

import static com.sollavio.apple.card.CardTestSupport.login;
import static com.sollavio.apple.card.CardTestSupport.text;
import static com.sollavio.apple.card.CardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.PayDetailActivity;
import com.sollavio.apple.businesscircle.activity.PayRecordActivity;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Pay records: all of mine, then filtered by type, and one record's detail. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest {

    @Test
    public void payRecordsFilterByType() throws Exception {
        StubServer server = StubServer.shared();
        // The returned user's id is the key the orders are filed under.
        Accounts.User me = login(server, "13911110004");
        server.card.addOrder(me.id, "1", "话费充值", "话费100元", "100.00", "支付成功");
        // addOrder returns the order's id, which is checked later on the detail screen.
        String water = server.card.addOrder(me.id, "5", "水费缴纳", "水费", "35.50", "支付成功");
        // An order for a different user, so exactly two rows on the list show that only this
        // user's orders are loaded.
        server.card.addOrder("someone-else", "5", "水费缴纳", "水费", "20.00", "支付成功");

        Activity records = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.swipe_list_view);
        pull(records);
        waitUntil(() -> rows(list) == 2);

        records.findViewById(R.id.toolbar_shaixuan).performClick();
        // The filter popup is held in the activity's popupWindow field, which is read through
        // reflection.
        PopupWindow popup = ReflectionHelpers.getField(records, "popupWindow");
        popup.getContentView().findViewById(R.id.icon_payrecord_pop_sf).performClick();
        pull(records);
        // After filtering, only this user's order of type "5" remains, and its title must be
        // shown.
        waitUntil(() -> rows(list) == 1 && "水费缴纳".equals(text(records, R.id.pay_record_title)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row click starts the detail screen; its intent is replayed here to build
        // PayDetailActivity.
        Intent detail = shadowOf(records).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(PayDetailActivity.class, detail).setup().get();
        // The detail screen shows the id and the amount of the order that was clicked.
        assertEquals(water, text(shown, R.id.pay_detail_jydh));
        assertEquals("35.50", text(shown, R.id.pay_detail_monery));
    }

    @Test
    public void noRecordsShowsTheEmptyNotice() throws Exception {
        login(StubServer.shared(), "13911110005");
        Activity records = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        pull(records);
        waitUntil(() -> records.findViewById(R.id.pay_record_nodata).getVisibility() == View.VISIBLE);
        // With no orders the empty notice is shown and the swipe layout is hidden.
        assertEquals(View.GONE, records.findViewById(R.id.pay_word_listview).getVisibility());
    }

    /**
     * The refresh a pull-down ends in. (The list also starts one itself when its refresh
     * animation ends, which Robolectric's simulated view animations never report.)
     */
    private static void pull(Activity records) {
        SwipeRefreshLayout swipe = records.findViewById(R.id.pay_word_listview);
        // mListener is the field in which SwipeRefreshLayout keeps its refresh listener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Rows of the list without its load-more footer. */
    private static int rows(ListView list) {
        // The adapter's count includes the footer, so two orders plus one footer give 3 - 1 = 2.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
