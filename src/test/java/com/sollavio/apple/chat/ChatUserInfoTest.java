/*
 * Tests a friend's profile screen, opened with the friend's phone in the "mobilephone" extra.
 * profileOfOtto makes Nora and Otto friends, logs Nora in and waits until the profile has loaded a
 * display name. The first test goes through the remark, blacklisting from the menu, lifting the
 * block from the blacklist screen under more settings, and deleting. It checks each change on the
 * server's relation record as well as by toast. The second test checks that sending a message
 * opens the chat and closes the profile.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.chat.personalcenter.BlackListActivity;
import com.sollavio.apple.chat.single.ChatSetLabelActivity;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.mine.activity.SettingMoreActivity;
import com.sollavio.base.ui.widget.HeadBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A friend's profile: remark name, blacklist (and the blacklist screen), delete, send a message. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatUserInfoTest extends ChatTestSupport {

    private static final String NORA = "13700000701", OTTO = "13700000702";

    private ChatUserInfoActivity profileOfOtto() throws Exception {
        user(NORA, "Nora");
        user(OTTO, "Otto");
        server().chat.makeFriends(NORA, OTTO);
        login(NORA);
        ChatUserInfoActivity profile = Robolectric.buildActivity(ChatUserInfoActivity.class,
                new Intent().putExtra("mobilephone", OTTO)).setup().get();
        TextView name = profile.findViewById(R.id.profile_tv_detail_display_name);
        // The name arrives from an HTTP call, so the screen counts as ready only once the name is
        // non-empty.
        waitUntil(() -> name.getText().length() > 0);
        return profile;
    }

    /** Picks an entry of the profile's "more" menu. */
    private void menu(ChatUserInfoActivity profile, String entry) throws Exception {
        // The right title icon opens a dialog whose entries sit in a RecyclerView, which needs a
        // layout before clickRow can find rows.
        profile.findViewById(R.id.titlebar_right_iv).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        ChatSingleScreensTest.clickRow(items, entry);
        idle();
    }

    @Test
    public void remarkBlacklistAndDelete() throws Exception {
        ChatUserInfoActivity profile = profileOfOtto();
        profile.findViewById(R.id.vAlias).performClick();
        // The remark screen is started for a result; the test builds it itself and later hands
        // RESULT_OK back by hand.
        Intent toLabel = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChatSetLabelActivity label = Robolectric.buildActivity(ChatSetLabelActivity.class, toLabel).setup().get();
        ((EditText) label.findViewById(R.id.etContent)).setText("老同学");
        ((HeadBar) label.findViewById(R.id.headBar)).getTv_right().performClick();
        // The remark screen finishes only after its save has been answered.
        waitUntil(label::isFinishing);
        // The remark is checked on the server's relation record, not just on screen.
        assertEquals("老同学", server().chat.relation(NORA, OTTO).remark);
        shadowOf(profile).receiveResult(toLabel, Activity.RESULT_OK, null);
        TextView name = profile.findViewById(R.id.profile_tv_detail_display_name);
        // After the result the profile shows the remark as its display name, and the nickname
        // moves to its own line after "昵称: ".
        waitUntil(() -> "老同学".contentEquals(name.getText()));
        assertEquals("昵称: Otto", ((TextView) profile.findViewById(R.id.profile_tv_detail_nick_name)).getText().toString());

        menu(profile, "加入黑名单");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnter).performClick();
        waitUntil(() -> server().chat.relation(NORA, OTTO).black);
        // The toast is awaited on its own, after the relation flag, so the check does not depend
        // on which of the two updates comes first.
        waitUntil(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));

        // the blacklist screen, from "more settings", lists Otto; a long press takes him off
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        more.findViewById(R.id.settingBlackList).performClick();
        BlackListActivity black = next(more, BlackListActivity.class);
        ListView list = black.findViewById(R.id.lv_black_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Either name is accepted, so the check holds whether the row shows the nickname or the
        // remark.
        assertTrue(rows(list), rows(list).contains("Otto") || rows(list).contains("老同学"));
        // The long-click listener is called directly with a null view and position 0, the only
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnter).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(server().chat.relation(NORA, OTTO).black);
        waitUntil(() -> "解除黑名单成功".equals(ShadowToast.getTextOfLatestToast()));

        // The profile from the start is still alive, so its menu can be used again.
        menu(profile, "删除联系人");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnter).performClick();
        waitUntil(() -> !server().chat.areFriends(NORA, OTTO));
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendMessageOpensTheChat() throws Exception {
        ChatUserInfoActivity profile = profileOfOtto();
        profile.findViewById(R.id.profile_btn_detail_start_chat).performClick();
        RYConversationActivity chat = next(profile, RYConversationActivity.class);
        // Starting the chat also finishes the profile.
        assertTrue(profile.isFinishing());
        assertEquals(OTTO, chat.getIntent().getData().getQueryParameter("targetId"));
    }
}
