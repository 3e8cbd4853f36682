/*
 * Tests the contacts tab. The first test adds twenty contacts under one letter and one under the
 * next, so the last contact starts off-screen; it touches the side bar in the second letter's slot
 * and waits until that contact's row lies within the list's bounds. The second test long-presses a
 * contact row, picks delete, and checks through the contacts provider that only the other contact
 * is left.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.R;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.view.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contacts tab: the side bar's letter brings that letter's first contact into the list; a
 * long-press deletes that contact from the phone.
 */
public class ContactBookTest extends CallTestBase {

    @Test
    public void sideBarLetterShowsItsFirstContact() {
        for (int i = 1; i <= 20; i++) {
            // 1380013 followed by 8001 to 8020 gives twenty distinct numbers, from 13800138001 to
            // 13800138020.
            DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "安琪" + i, "1380013" + (8000 + i));
        }
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "白雪", "13900002222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab2).performClick();
        RecyclerView list = main.findViewById(R.id.recycler);
        // Twenty-one contacts give 23 items. The adapter holds two entries beyond the contacts, as
        // in the delete test, where two contacts give 4.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 23);
        // Before the touch, the contact under the second letter is not among the drawn rows.
        assertNull(withText(list, "白雪"));

        // a touch on the side bar's "B"
        SideBar sideBar = main.findViewById(R.id.sideBar);
        // The middle of the second letter's slot: with a height of 540 and 27 letters, 540 * 1.5 /
        // 27 = 30, halfway through the slot from 20 to 40.
        float y = sideBar.getHeight() * 1.5f / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the wait that follows shows the side bar acts on the down
        // event alone.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        await(() -> withText(list, "白雪") != null);
        View row = withText(list, "白雪");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // The row's bottom edge is at or above the list's bottom edge, so the row is fully inside
        // the list, not just bound.
        assertTrue(at[1] + row.getHeight() <= listAt[1] + list.getHeight());
    }

    @Test
    public void longPressDeletesThatContact() {
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "安琪", "13800138001");
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "白雪", "13900002222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab2).performClick();
        RecyclerView list = main.findViewById(R.id.recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = withText(list, "白雪");
        // withText returns the TextView inside the row, so the loop climbs to the list's direct
        // child, the row the long-press is sent to.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vItem1).performClick();
        // The deletion finishes off the main thread, so the phone table is polled until only one
        // number is left.
        await(() -> {
            try (Cursor c = main.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 1;
            }
        });
        // A single raw contact shows the whole contact was removed, not only its phone row.
        try (Cursor c = main.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("安琪", c.getString(c.getColumnIndex("display_name")));
        }
    }
}
