/*
 * Tests the settings screen of a one-to-one chat and the screens reached from it. chatSettings
 * registers Kim, Leo and Mia and makes Kim friends with both. It sends one message to Leo and taps
 * the chat's right title button to reach the settings. Each test works one entry: top and mute
 * toggles with clearing the history, searching this chat's messages, or sharing Mia as a contact
 * card, which is then checked from Leo's side after logging him in. clickRow lives here but is
 * also used by the other test classes of the package.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.chat.single.ChatSingleSettingActivity;
import com.sollavio.apple.chat.single.SearchMessageActivity;
import com.sollavio.apple.chat.single.ShareFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

/** The screens reached from a single chat's settings button: top, mute, search, contact card, clear. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatSingleScreensTest extends ChatTestSupport {

    private static final String KIM = "13700000601", LEO = "13700000602", MIA = "13700000603";

    /** Kim says text to Leo in their chat and opens its settings. */
    private ChatSingleSettingActivity chatSettings(String text) throws Exception {
        user(KIM, "Kim");
        user(LEO, "Leo");
        user(MIA, "Mia");
        server().chat.makeFriends(KIM, LEO);
        // Mia is Kim's second friend, so the share list holds exactly two rows, Leo and Mia.
        server().chat.makeFriends(KIM, MIA);
        login(KIM);
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), LEO, "Leo");
        RYConversationActivity chat = next(RYConversationActivity.class);
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        extension.getInputEditText().setText(text);
        withText(extension, "发送").performClick();
        idle();
        // btn_right is the title bar button of the opened chat; the settings activity it starts is
        // built by next.
        chat.findViewById(R.id.btn_right).performClick();
        return next(chat, ChatSingleSettingActivity.class);
    }

    /**
     * Reopens the conversation and reads every row through its adapter, so it shows what the IM
     * holds now, not what an earlier screen displayed.
     */
    private String chatWithLeo() throws Exception {
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), LEO, "Leo");
        RYConversationActivity chat = next(RYConversationActivity.class);
        idle();
        return rows((ListView) chat.findViewById(R.id.rc_list));
    }

    @Test
    public void topMuteAndClear() throws Exception {
        ChatSingleSettingActivity settings = chatSettings("置顶这条");
        TextView top = settings.findViewById(R.id.tvTop);
        assertEquals("会话置顶", top.getText().toString());
        // Each toggle is followed by idle, so the IM's answer has posted its toast before the
        // check.
        top.performClick();
        idle();
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) settings.findViewById(R.id.switchNoDisturb)).setChecked(true);
        idle();
        assertEquals("消息免打扰已开启", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.tvDeleteHistory).performClick();
        // The history is cleared only after the confirm dialog's dialogEnter button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnter).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The cleared message must be gone from the reopened chat, not only from the settings
        // screen.
        assertFalse(chatWithLeo().contains("置顶这条"));

        // the IM keeps both choices: the screen opened again shows them
        ChatSingleSettingActivity again = Robolectric.buildActivity(ChatSingleSettingActivity.class,
                settings.getIntent()).setup().get();
        idle();
        // Once the chat is on top, the entry's label reads "取消置顶" instead of "会话置顶".
        assertEquals("取消置顶", ((TextView) again.findViewById(R.id.tvTop)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.switchNoDisturb)).isChecked());
    }

    @Test
    public void searchFindsMessagesOfThisChat() throws Exception {
        ChatSingleSettingActivity settings = chatSettings("明天去爬山");
        settings.findViewById(R.id.tvSearch).performClick();
        SearchMessageActivity search = next(settings, SearchMessageActivity.class);
        ((EditText) search.findViewById(R.id.etContent)).setText("爬山");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView found = search.findViewById(R.id.recycler);
        // Exactly one hit, since this chat holds a single message and it contains the query.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        assertTrue(text(found), text(found).contains("明天去爬山"));

        ((EditText) search.findViewById(R.id.etContent)).setText("下雨");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The adapter is reused from the first query, so its count dropping to 0 marks the second
        // search as done.
        waitUntil(() -> found.getAdapter().getItemCount() == 0);
        assertTrue(text(search.findViewById(R.id.tvEmpty)).contains("没有搜到下雨相关的内容"));
    }

    @Test
    public void contactCardReachesTheChat() throws Exception {
        ChatSingleSettingActivity settings = chatSettings("给你推荐个人");
        settings.findViewById(R.id.tvShare).performClick();
        ShareFriendActivity share = next(settings, ShareFriendActivity.class);
        RecyclerView friends = share.findViewById(R.id.recycler);
        // Two rows, one for each of Kim's friends.
        waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 2);
        friends.measure(0, 0);
        friends.layout(0, 0, 1000, 1000);
        clickRow(friends, "Mia");
        idle();
        // Choosing a friend sends the card and finishes the share screen.
        assertTrue(share.isFinishing());

        login(LEO);
        // The card reaches Leo as a row showing "[名片] " and the shared friend's name; each
        // chatWithKim call builds a new chat activity.
        assertTrue(chatWithKim(), chatWithKim().contains("[名片] Mia"));
    }

    private String chatWithKim() throws Exception {
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), KIM, "Kim");
        RYConversationActivity chat = next(RYConversationActivity.class);
        idle();
        return rows((ListView) chat.findViewById(R.id.rc_list));
    }

    /** Clicks the row of a laid-out recycler view that shows text. */
    static void clickRow(RecyclerView list, String wanted) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).contains(wanted)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(wanted + " not in " + text(list));
    }
}
