/*
 * Checks two users chatting through the IM kit against the stub chat server. The first user sends
 * a text from the private chat, and the second sees it in the hub's conversation list and in the
 * opened chat. A second test puts an IM token the cloud doesn't know into the cached user and
 * checks that connecting replaces it and logs in the right user.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.chat.rongyun.RongYunService;
import com.sollavio.apple.context.UserInfoManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

/**
 * Two users: what one sends shows in the other's conversation list and chat. A stale cached IM
 * token is replaced and the chat connects as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatMessageTest extends ChatTestSupport {

    @Test
    public void messageReachesTheOthersListAndChat() throws Exception {
        String alice = "13700000101", bob = "13700000102";
        user(alice, "Alice");
        user(bob, "Bob");

        login(alice);
        // Starting the private chat launches the conversation activity, which next() picks up and
        // builds.
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), bob, "Bob");
        RYConversationActivity chat = next(RYConversationActivity.class);
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        extension.getInputEditText().setText("你好 Bob");
        withText(extension, "发送").performClick();
        idle();

        // Switching login to the recipient before building the hub means the conversation list
        // loads for the recipient.
        login(bob);
        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        idle();
        ListView conversations = hub.findViewById(R.id.rc_list);
        assertTrue(rows(conversations), rows(conversations).contains("你好 Bob"));

        // performItemClick is given the first row's view, built from the adapter, so the list's
        // click handler runs as if that row were tapped.
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        RYConversationActivity bobChat = next(hub, RYConversationActivity.class);
        idle();
        ListView messages = bobChat.findViewById(R.id.rc_list);
        assertTrue(rows(messages), rows(messages).contains("你好 Bob"));
    }

    @Test
    public void staleCachedImTokenIsFetchedAgainAndConnectsTheUser() throws Exception {
        String carol = "13700000103";
        user(carol, "Carol");
        login(carol);
        // a token kept from before that the IM cloud does not know
        UserInfoManger.getUserInfo().imToken = "im-stale";
        RongIM.getInstance().logout();

        RongYunService.connect(RuntimeEnvironment.getApplication());
        // The connection is made asynchronously. A non-null current user id shows it has been
        // made.
        waitUntil(() -> RongIM.getInstance().getCurrentUserId() != null);
        assertEquals(carol, RongIM.getInstance().getCurrentUserId());
        // The cached token is no longer the stale value, and the server maps it to this user, so
        // connect fetched and saved a new one.
        assertEquals(carol, server().chat.imUserOf(UserInfoManger.getUserInfo().imToken));
    }
}
