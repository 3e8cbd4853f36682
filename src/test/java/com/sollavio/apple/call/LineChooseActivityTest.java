/*
 * The line screen, opened from the settings, lists a default entry ahead of the server's two
 * lines, and the default is checked. Picking the second line stores its server name in the cache,
 * and the next call-back goes out on that line.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.LineChooseActivity;
import com.sollavio.apple.mine.activity.SettingMoreActivity;
import com.sollavio.base.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The line chosen in the settings is stored and the next call goes out on it. */
public class LineChooseActivityTest extends CallTestBase {

    @Test
    public void chosenLineIsUsedByTheNextCall() {
        SettingMoreActivity settings = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        settings.findViewById(R.id.settingLine).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LineChooseActivity.class.getName(), next.getComponent().getClassName());

        RadioGroup lines = Robolectric.buildActivity(LineChooseActivity.class, next).setup().get().findViewById(R.id.rgContainer);
        // The lines load from the server asynchronously. Three buttons means the default entry
        // plus the two lines added in set-up.
        await(() -> lines.getChildCount() == 3);
        assertEquals("默认服务器", ((RadioButton) lines.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) lines.getChildAt(0)).isChecked());
        assertEquals("线路二", ((RadioButton) lines.getChildAt(2)).getText().toString());
        // Index 2 is the line added second in set-up, whose server name is sip2.
        lines.getChildAt(2).performClick();
        assertEquals("sip2", CacheUtil.getInstance().getString("Cache_Key_CALL_SERVER"));

        dial(keyboard(), "13800138000");
        awaitToast("回拨成功,请注意接听来电");
        assertEquals("sip2", server.calls.placed().get(0).server);
    }
}
