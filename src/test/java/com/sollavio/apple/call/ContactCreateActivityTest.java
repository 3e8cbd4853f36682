/*
 * Tests the contact editor opened with a "number" extra. The number field comes filled in, and
 * saving without a name only shows a toast. Saving with a name finishes the activity with
 * RESULT_OK and leaves one phone row in the contacts provider with that name, number and a contact
 * id.
 */
package com.sollavio.apple.call;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.ContactCreateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactCreateActivityTest extends CallTestBase {

    /** The number comes filled in; without a name nothing is saved; with one the contact is in the phone's contacts. */
    @Test
    public void savesTheContactIntoTheContactsProvider() {
        Intent intent = new Intent().putExtra("number", "13800138000");
        ContactCreateActivity activity = Robolectric.buildActivity(ContactCreateActivity.class, intent).setup().get();
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.etNumber)).getText().toString());

        // The save button is found by its label. Pressing it with the name still blank only shows
        // the toast.
        withText(activity.getWindow().getDecorView(), "完成").performClick();
        assertEquals("请输入正确的名字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etName)).setText("张三");
        withText(activity.getWindow().getDecorView(), "完成").performClick();

        // Finishing and RESULT_OK are checked with no waiting, so the save completes within the
        // click.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        try (Cursor c = activity.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // A positive contact id means the phone row is linked to a stored contact.
            assertTrue(c.getLong(2) > 0);
            assertEquals("张三", c.getString(0));
            assertEquals("13800138000", c.getString(1));
            // Exactly one row shows that the first, rejected press wrote nothing.
            assertEquals(1, c.getCount());
        }
    }
}
