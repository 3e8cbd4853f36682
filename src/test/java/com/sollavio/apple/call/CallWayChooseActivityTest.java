/*
 * Opens the call-way screen from the settings and checks that call-back is selected by default. It
 * then picks the direct way and checks that the cache holds that option's label. Finally it dials
 * and sees that the direct way only shows its notice and places no call on the server.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.CallWayChooseActivity;
import com.sollavio.apple.mine.activity.SettingMoreActivity;
import com.sollavio.base.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The call way chosen in the settings is stored; direct calls only show their notice. */
public class CallWayChooseActivityTest extends CallTestBase {

    @Test
    public void chosenWayIsStoredAndUsed() {
        SettingMoreActivity settings = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        settings.findViewById(R.id.settingCallWay).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CallWayChooseActivity.class.getName(), next.getComponent().getClassName());

        RadioGroup ways = Robolectric.buildActivity(CallWayChooseActivity.class, next).setup().get().findViewById(R.id.rgContainer);
        // call-back by default; each way is followed by a divider
        assertTrue(((RadioButton) ways.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) ways.getChildAt(0)).getText().toString().startsWith("回拨拨号"));
        ways.getChildAt(2).performClick();
        // The cache stores the option's label, not an index.
        assertEquals("直拨拨号", CacheUtil.getInstance().getString("Cache_Key_CALL_WAY"));

        // on Wi-Fi or after the data notice the direct way only answers with its notice
        CacheUtil.getInstance().put("Cache_Key_GPRS_NOTICE", false);
        dial(keyboard(), "13800138000");
        awaitToast("直拨暂时无效,还在调整");
        // An empty list of placed calls shows the direct way never reached the server.
        assertTrue(server.calls.placed().isEmpty());
    }
}
