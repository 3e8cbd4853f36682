/*
 * Seeds one missed call, opens the call log on the keyboard tab and long-presses its row twice.
 * The first time it takes the option that starts the contact editor with the number; the second
 * time it deletes the entry and confirms, after which both the provider and the list are empty.
 * Each dialog is fetched as the latest shown one, so every step relies on the click just before it
 * having opened a new dialog.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.ContactCreateActivity;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.view.CallLogOptDialog;
import com.sollavio.base.ui.widget.NoticeDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** From the call log: a long-press offers a new contact with the number, or deletes the entry. */
public class CallLogOptDialogTest extends CallTestBase {

    @Test
    public void newContactOrDeleteFromTheCallLog() {
        // With a null name, the number is the only label the row has, and the dialog title shows
        // it.
        DeviceProviders.addCall(RuntimeEnvironment.getApplication(), "13800138000", null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        MainActivity main = keyboard();
        RecyclerView log = main.findViewById(R.id.recycler);
        await(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 1);
        // Measuring and laying out by hand at 480x800 makes the RecyclerView create its child
        // views. Without this, getChildAt(0) would be null.
        log.measure(0, 0);
        log.layout(0, 0, 480, 800);

        log.getChildAt(0).performLongClick();
        CallLogOptDialog dialog = (CallLogOptDialog) ShadowDialog.getLatestDialog();
        assertEquals("13800138000", text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        // The new-contact option passes the number as the "number" extra, the same extra the
        // contact editor test supplies.
        dialog.findViewById(R.id.vItem2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactCreateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("number"));

        log.getChildAt(0).performLongClick();
        // Delete takes effect only after the confirmation dialog's button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.vItem1).performClick();
        NoticeDialog confirm = (NoticeDialog) ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "确定").performClick();
        // The provider query shows the call is gone from the phone's log, not only from the list.
        try (Cursor c = main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(log.getAdapter().getItemCount() == 0);
    }
}
