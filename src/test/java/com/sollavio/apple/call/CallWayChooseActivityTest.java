package com.sollavio.apple.call;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.CallWayChooseActivity;
import com.sollavio.base.BaseApplication;
import com.sollavio.base.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CallWayChooseActivityTest {

    /** Call-back is checked by default; choosing direct stores it and shows it checked next time. */
    @Test
    public void choosingAWayStoresIt() {
        RadioGroup group = Robolectric.buildActivity(CallWayChooseActivity.class).setup().get().findViewById(R.id.rgContainer);
        assertEquals(6, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) group.getChildAt(0)).getText().toString().startsWith("回拨拨号"));

        group.getChildAt(2).performClick();
        assertEquals("直拨拨号", CacheUtil.getInstance().getString("Cache_Key_CALL_WAY"));

        group = Robolectric.buildActivity(CallWayChooseActivity.class).setup().get().findViewById(R.id.rgContainer);
        assertTrue(((RadioButton) group.getChildAt(2)).isChecked());
    }
}
