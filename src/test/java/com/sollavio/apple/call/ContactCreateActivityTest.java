package com.sollavio.apple.call;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.ContactCreateActivity;
import com.sollavio.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ContactCreateActivityTest {

    @Test
    public void savesTheContactIntoTheContactsProvider() {
        Intent intent = new Intent().putExtra("number", "13800138000");
        ContactCreateActivity activity = Robolectric.buildActivity(ContactCreateActivity.class, intent).setup().get();
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.etNumber)).getText().toString());

        Views.withText(activity.getWindow().getDecorView(), "完成").performClick();
        assertEquals("请输入正确的名字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etName)).setText("张三");
        Views.withText(activity.getWindow().getDecorView(), "完成").performClick();

        List<ContentProviderOperation> ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals(3, ops.size());
        assertEquals("张三", ops.get(1).resolveValueBackReferences(new ContentProviderResult[]{new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))}, 1)
                .getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13800138000", ops.get(2).resolveValueBackReferences(new ContentProviderResult[]{new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))}, 2)
                .getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
