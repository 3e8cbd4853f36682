/*
 * Tests the search screen reached from the hub and the sub-list that gathers the conversations of
 * one type. umaTellsVictor makes two friends and sends one text from Uma to Victor through the
 * real chat input, so each test has a conversation to find. search types a query and moves the
 * looper's clock past any delayed work. It then keeps laying out the results until the wanted text
 * shows either in them or in the empty hint.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/** The conversation list's search over friends and messages, and the aggregated sub-list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatSearchTest extends ChatTestSupport {

    private static final String UMA = "13700001001", VICTOR = "13700001002";

    private void umaTellsVictor(String text) throws Exception {
        user(UMA, "Uma");
        user(VICTOR, "Victor");
        server().chat.makeFriends(UMA, VICTOR);
        login(UMA);
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), VICTOR, "Victor");
        // The chat was started from the application context, so the activity-less next finds its
        // intent.
        RongExtension extension = next(RYConversationActivity.class).findViewById(R.id.rc_extension);
        extension.getInputEditText().setText(text);
        // The send button is found by its label; the idle that follows lets the IM store the
        // message before the caller goes on.
        withText(extension, "发送").performClick();
        idle();
    }

    /** Types text and waits until the results show wanted (or the empty hint does). */
    private static String search(SearchActivity search, String text, String wanted) throws Exception {
        ((EditText) search.findViewById(R.id.etContent)).setText(text);
        // Moves the main looper's virtual clock 400 ms ahead, so work that the text change posted
        // with a delay also runs; a plain idle runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView found = search.findViewById(R.id.recycler);
        waitUntil(() -> {
            // The layout happens inside the condition because results arrive later, and each new
            // adapter content needs fresh child views before text can read them.
            found.measure(0, 0);
            found.layout(0, 0, 1000, 2000);
            // Also checking tvEmpty lets a query with no hits end the wait on its hint instead of
            // timing out.
            return text(found).contains(wanted) || text(search.findViewById(R.id.tvEmpty)).contains(wanted);
        });
        return text(found);
    }

    @Test
    public void searchFindsFriendsAndMessages() throws Exception {
        String said = "周末一起登山" + System.nanoTime() % 100000; // once: a retry's message would be matched too
        umaTellsVictor(said);
        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        idle();
        hub.findViewById(R.id.rc_search).performClick();
        SearchActivity search = next(hub, SearchActivity.class);
        idle();

        // A nickname match is listed together with the "好友" label.
        assertTrue(search(search, "Vic", "Victor").contains("好友"));
        String messages = search(search, said, said);
        // A message match shows the conversation's name and no "好友" label, which separates it from
        // the friend result above.
        assertTrue(messages, messages.contains("Victor") && !messages.contains("好友"));
        ChatSingleScreensTest.clickRow(search.findViewById(R.id.recycler), said);
        RYConversationActivity chat = next(search, RYConversationActivity.class);
        // The chat opens with a URI whose targetId query parameter names the other user.
        assertEquals(VICTOR, chat.getIntent().getData().getQueryParameter("targetId"));

        // No name or message holds "潜水", so only the empty hint can end this wait.
        search(search, "潜水", "没有搜到");
        assertEquals("没有搜到潜水相关的内容", ((TextView) search.findViewById(R.id.tvEmpty)).getText().toString());
    }

    @Test
    public void subListShowsTheConversationsOfOneType() throws Exception {
        umaTellsVictor("聚合里也看得到");
        // Like startPrivateChat, this starts from the application context.
        RongIM.getInstance().startSubConversationList(RuntimeEnvironment.getApplication(), Conversation.ConversationType.PRIVATE);
        RYConversationActivity sub = next(RYConversationActivity.class);
        idle();
        assertEquals("聚合单聊", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        ListView list = sub.findViewById(R.id.rc_list);
        assertTrue(rows(list), rows(list).contains("聚合里也看得到"));
    }
}
