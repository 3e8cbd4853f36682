/*
 * One incoming call in the log makes the app look up the number's carrier, show it in the row and
 * cache it under the number itself. A second main screen then shows the same carrier, and the
 * server's count of lookup requests does not change, which proves the value came from the cache.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.R;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.base.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The call log shows each number's carrier, asked once and then taken from the cache. */
public class NumberLocationTest extends CallTestBase {

    @Test
    public void carrierShownAndCachedPerNumber() {
        DeviceProviders.addCall(RuntimeEnvironment.getApplication(), "13800138000", "张三", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        MainActivity main = keyboard();
        RecyclerView log = main.findViewById(R.id.recycler);
        await(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 1
                && "中国移动".equals(rowLocation(log)));
        // The cache key is the phone number itself.
        assertEquals("中国移动", CacheUtil.getInstance().getString("13800138000"));

        // Counts lookups before the second screen opens. An unchanged count afterwards shows the
        // cache answered instead of the server.
        int asked = lookups();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.llBottomTabTab1).performClick();
        RecyclerView log2 = again.findViewById(R.id.recycler);
        await(() -> log2.getAdapter() != null && "中国移动".equals(rowLocation(log2)));
        assertEquals(asked, lookups());
    }

    /**
     * Lays the list out at a fixed size so its first row exists. Returns null while there are no
     * rows, so await keeps polling.
     */
    private static String rowLocation(RecyclerView log) {
        log.measure(0, 0);
        log.layout(0, 0, 480, 800);
        return log.getChildCount() == 0 ? null : text(log.getChildAt(0), R.id.tvLocation);
    }

    private int lookups() {
        int n = 0;
        for (String r : server.requests()) {
            // Counts requests whose path ends in the carrier lookup endpoint.
            if (r.endsWith("cc/json/mobile_tel_segment.htm")) {
                n++;
            }
        }
        return n;
    }
}
