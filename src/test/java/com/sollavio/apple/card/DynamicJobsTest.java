/*
 * Walks the company dynamics flow end to end: the list screen opens the editor for a result, the
 * editor gathers each field through TextEditActivity and the picture through a gallery result, and
 * saving uploads to the shared StubServer. The test carries every result back by hand with
 * receiveResult, because no launched activity returns on its own. It then checks the server's
 * stored dynamic and uploaded file, the list's refresh and the entry's detail page.
 */
package com.sollavio.apple.card;

import static com.sollavio.apple.card.CardTestSupport.login;
import static com.sollavio.apple.card.CardTestSupport.settle;
import static com.sollavio.apple.card.CardTestSupport.text;
import static com.sollavio.apple.card.CardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.DynamicCompanyContentActivity;
import com.sollavio.apple.card.activity.DynamicEditActivity;
import com.sollavio.apple.card.activity.DynamicListActivity;
import com.sollavio.apple.card.activity.TextEditActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Company dynamics: post one (title, link, picture) and see it in the list. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

    @Test
    public void aPostedDynamicShowsInTheList() throws Exception {
        StubServer server = StubServer.shared();
        login(server, "13911110003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(DynamicListActivity.class).setup().get();
        // For a fresh account the empty-list notice becomes visible once loading has finished.
        waitUntil(() -> list.findViewById(R.id.noticeTextView).getVisibility() == View.VISIBLE);

        ((HeadBar) list.findViewById(R.id.headBar)).getRightIcon().performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(list).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(DynamicEditActivity.class, toEditor.intent).setup().get();
        RecyclerView rows = editor.findViewById(R.id.recycler);
        // The editor starts with a single row; its vAdd button appends a second.
        waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.vAdd).performClick();
        waitUntil(() -> rows.getChildCount() == 2);

        // an empty entry is refused before anything is sent
        editor.findViewById(R.id.btSave).performClick();
        // Saving with an unfilled first entry is refused with a toast naming entry 1, before
        // anything is sent.
        assertEquals("请完善第1条动态信息", ShadowToast.getTextOfLatestToast());

        // Title and link are each entered through a separate text editor screen, in this order, on
        // the first row.
        enterText(editor, rows, R.id.tvTitle, "新品发布");
        enterText(editor, rows, R.id.tvLink, "http://www.example.com/news/1");
        rows.getChildAt(0).findViewById(R.id.ivCover).performClick();
        // The cover's dialog entry vItem2 starts the gallery request that the next line picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.vItem2).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Lets the picture handling run before the row is read again.
        settle();
        assertEquals("新品发布", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        editor.findViewById(R.id.btSave).performClick();
        waitUntil(editor::isFinishing);
        // The server stores the title under remark. imgPath points under the server's URL, and the
        // uploaded file is kept under that same key.
        JsonObject saved = server.card.dynamics("13911110003").get(0).getAsJsonObject();
        assertEquals("新品发布", saved.get("remark").getAsString());
        assertTrue(saved.get("imgPath").getAsString().startsWith(server.url()));
        assertNotNull(server.files.get(saved.get("imgPath").getAsString()));

        // Hands the editor's result code and intent to the list, which then reloads and shows the
        // new entry.
        shadowOf(list).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil(() -> "新品发布".equals(text(list, R.id.tvRemark)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.recycler).getVisibility());

        // the entry opens its page
        ((View) list.findViewById(R.id.tvRemark).getParent()).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(DynamicCompanyContentActivity.class.getName(), page.getComponent().getClassName());
        // Building the detail activity from that intent checks that it starts with the extras the
        // list passes.
        Robolectric.buildActivity(DynamicCompanyContentActivity.class, page).setup();
    }

    /** Taps the row's field, types text in the text editor and brings it back. */
    private static void enterText(Activity editor, RecyclerView rows, int fieldId, String value) {
        // Always works on the first row. The field click starts TextEditActivity for a result.
        rows.getChildAt(0).findViewById(fieldId).performClick();
        ShadowActivity.IntentForResult toText = shadowOf(editor).getNextStartedActivityForResult();
        Activity textEdit = Robolectric.buildActivity(TextEditActivity.class, toText.intent).setup().get();
        ((EditText) textEdit.findViewById(R.id.etContent)).setText(value);
        ((HeadBar) textEdit.findViewById(R.id.headBar)).getTv_right().performClick();
        // The head bar's right action sets the result that is handed back to the editor here.
        shadowOf(editor).receiveResult(toText.intent, shadowOf(textEdit).getResultCode(), shadowOf(textEdit).getResultIntent());
    }

    private static File picture() throws Exception {
        // Same 8 by 8 PNG as in the card tests, under its own file name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dynamic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
