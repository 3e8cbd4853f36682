/*
 * Two calls with one number appear as a single row in the call log. Tapping that row starts the
 * record screen for the number; the test builds that screen from the captured intent, sees both
 * calls, and uses the call icon on the first one to place a call-back to the same number.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.CallRecordActivity;
import com.sollavio.apple.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A number's calls from its call-log row, and calling back from them. */
public class CallRecordActivityTest extends CallTestBase {

    @Test
    public void callsOfANumberAndCallingBack() {
        long now = System.currentTimeMillis();
        // An incoming call a minute ago and an outgoing call now share one number, which is why
        // the log's adapter waits for exactly one item.
        DeviceProviders.addCall(RuntimeEnvironment.getApplication(), "13800138000", "张三", CallLog.Calls.INCOMING_TYPE, now - 60000);
        DeviceProviders.addCall(RuntimeEnvironment.getApplication(), "13800138000", "张三", CallLog.Calls.OUTGOING_TYPE, now);
        MainActivity main = keyboard();
        RecyclerView log = main.findViewById(R.id.recycler);
        await(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 1);
        log.measure(0, 0);
        log.layout(0, 0, 480, 800);
        log.getChildAt(0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CallRecordActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is only recorded, so the activity is built from it to receive the
        // same extras.
        CallRecordActivity record = Robolectric.buildActivity(CallRecordActivity.class, next).setup().get();
        RecyclerView calls = record.findViewById(R.id.recycler);
        calls.measure(0, 0);
        calls.layout(0, 0, 480, 800);
        // Two children means one row per call, and both fit in the 800px layout.
        assertEquals(2, calls.getChildCount());
        assertEquals("13800138000", text(calls.getChildAt(0), R.id.tvName));

        calls.getChildAt(0).findViewById(R.id.ivCall).performClick();
        awaitToast("回拨成功,请注意接听来电");
        assertEquals("13800138000", server.calls.placed().get(0).to);
    }
}
