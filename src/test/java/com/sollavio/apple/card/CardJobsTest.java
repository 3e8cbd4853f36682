/*
 * Covers the card flow on the shared server, logged in through CardTestSupport. The first test
 * waits for the default nickname, opens the editor for paper type "1", changes the nickname
 * through the field editor, adds a text item through the add row and the rich-text dialog, saves,
 * and reads the card back on a new card screen. The second test shows the field editor keeps a
 * five-digit phone number from being saved and the card screen refuses the QR code without an
 * image.
 */
package com.sollavio.apple.card;

import static com.sollavio.apple.card.CardTestSupport.login;
import static com.sollavio.apple.card.CardTestSupport.text;
import static com.sollavio.apple.card.CardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.CardMainActivity;
import com.sollavio.apple.card.activity.CardMainEditActivity;
import com.sollavio.apple.card.activity.InfoEditActivity;
import com.sollavio.apple.card.model.Type;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My card: edit a field, save, and see it on the card screen after the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    @Test
    public void editedCardShowsOnTheCardScreenAfterARestart() throws Exception {
        StubServer server = StubServer.shared();
        login(server, "13911110001");
        ActivityController<CardMainActivity> main = Robolectric.buildActivity(CardMainActivity.class).setup();
        // This is the name shown before any edit, so waiting for it means the card has loaded.
        waitUntil(() -> "昵称".equals(text(main.get(), R.id.tvName)));

        // edit icon -> editor, opened for the person card
        ((HeadBar) main.get().findViewById(R.id.headBar)).getRightIcon().performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(main.get()).getNextStartedActivityForResult();
        // Paper type "1" is the same key the saved card is read back with after saving.
        assertEquals("1", toEditor.intent.getStringExtra("paperType"));
        ActivityController<CardMainEditActivity> editor = Robolectric.buildActivity(CardMainEditActivity.class, toEditor.intent).setup();
        waitUntil(() -> editor.get().findViewById(R.id.tvNick) != null);

        // nickname row -> field editor -> back with the new name
        editor.get().findViewById(R.id.tvNick).performClick();
        ShadowActivity.IntentForResult toField = shadowOf(editor.get()).getNextStartedActivityForResult();
        Activity field = Robolectric.buildActivity(InfoEditActivity.class, toField.intent).setup().get();
        ((EditText) field.findViewById(R.id.etContent)).setText("张三");
        ((HeadBar) field.findViewById(R.id.headBar)).getTv_right().performClick();
        // Robolectric does not deliver activity results on its own, so the field editor's result
        // code and intent are handed back to the editor here.
        shadowOf(editor.get()).receiveResult(toField.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        assertEquals("张三", text(editor.get(), R.id.tvNick));

        // a text item through the add row and the rich-text dialog
        RecyclerView rich = editor.get().findViewById(R.id.recycler);
        // Position 1 is the first content row. Clicking its add view reveals the options view, and
        // the test waits for that before choosing text.
        row(rich, 1).findViewById(R.id.vAdd).performClick();
        waitUntil(() -> rich.findViewHolderForAdapterPosition(1) != null
                && rich.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vOpt).getVisibility() == View.VISIBLE);
        row(rich, 1).findViewById(R.id.vText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRichText)).setText("欢迎合作");
        dialog.findViewById(R.id.tvRichEnter).performClick();

        // save: uploads nothing, stores the card, closes the editor
        editor.get().findViewById(R.id.btSave).performClick();
        // The save completes asynchronously, so the test waits for the editor to finish before
        // reading the server.
        waitUntil(() -> editor.get().isFinishing());
        assertEquals("张三", server.card.card("13911110001", "1").get("userName").getAsString());
        // multiMedia holds exactly the one text item added through the rich-text dialog.
        assertEquals(1, server.card.card("13911110001", "1").getAsJsonArray("multiMedia").size());

        // restart: a new card screen reads the saved card
        main.pause().stop().destroy();
        CardMainActivity again = Robolectric.buildActivity(CardMainActivity.class).setup().get();
        waitUntil(() -> "张三".equals(text(again, R.id.tvName)));
        RecyclerView shown = again.findViewById(R.id.recycler);
        assertEquals("欢迎合作", ((TextView) row(shown, 1).findViewById(R.id.tvRemark)).getText().toString());
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(RecyclerView recycler, int position) throws InterruptedException {
        // Scrolls to the position, then polls because the holder for that position can still be
        // null until the list lays it out.
        recycler.scrollToPosition(position);
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void fieldEditorRefusesABadPhoneNumberAndQrCodeNeedsAnImage() throws Exception {
        // "12345" has only five digits, so the phone field refuses it.
        Intent intent = new Intent().putExtra("type", Type.Person_Phone).putExtra("data", "12345");
        Activity field = Robolectric.buildActivity(InfoEditActivity.class, intent).setup().get();
        ((HeadBar) field.findViewById(R.id.headBar)).getTv_right().performClick();
        assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(field.isFinishing());
        // A null result intent means nothing was returned to the caller.
        assertNull(shadowOf(field).getResultIntent());

        // A different user from the first test keeps the two tests' cards apart on the shared
        // server.
        login(StubServer.shared(), "13911110002");
        CardMainActivity main = Robolectric.buildActivity(CardMainActivity.class).setup().get();
        waitUntil(() -> "昵称".equals(text(main, R.id.tvName)));
        main.findViewById(R.id.ivQrCode).performClick();
        assertEquals("请先添加二维码图片", ShadowToast.getTextOfLatestToast());
    }
}
