/*
 * Drives the friend-request screens through Robolectric against the stub chat server, switching
 * the logged-in user between requester and recipient. Each test seeds users and relations on the
 * server. It then taps through search, add, the greeting dialog, accept or ignore, and polls
 * server state and row labels with waitUntil because responses arrive asynchronously. RecyclerView
 * rows exist only after measure and layout, so every row check lays the list out first, and lays
 * it out again to see a label that has been rebound.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.NewFriendApplyCountManager;
import com.sollavio.apple.chat.friend.addfriend.AddFriendEntranceActivity;
import com.sollavio.apple.chat.friend.newfriend.NewFriendActivity;
import com.sollavio.apple.chat.friend.searchadd.FriendSearchAddActivity;
import com.sollavio.apple.ui.view.SettingItemView;
import com.sollavio.stub.server.ChatEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A friend request sent by one user and accepted by the other makes both friends. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FriendRequestTest extends ChatTestSupport {

    @Test
    public void acceptedRequestMakesBothFriends() throws Exception {
        // Both phones are registered before anyone logs in; the requester then finds the recipient
        // by typing the full phone number into the search box.
        String carol = "13700000201", dave = "13700000202";
        user(carol, "Carol");
        user(dave, "Dave");

        login(carol);
        FriendSearchAddActivity search = Robolectric.buildActivity(FriendSearchAddActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText(dave);
        // Setting the text alone does not search; the click on the search button issues the
        // lookup, and the result list fills later.
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = search.findViewById(R.id.friend_recycler);
        // A full phone number is expected to match exactly one user.
        waitUntil(() -> found.getAdapter().getItemCount() == 1);
        // A RecyclerView creates and binds child views only during layout, so without measure and
        // layout the findViewById below would find no row to click.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.findViewById(R.id.tv_add).performClick();
        // Dave asks for a greeting: an empty one is refused
        Dialog greeting = ShadowDialog.getLatestDialog();
        // Confirming while the input is still empty must not send a request; only the refusal
        // toast asserted next appears.
        greeting.findViewById(R.id.dialog_input_confirm).performClick();
        assertEquals("请输入验证信息", ShadowToast.getTextOfLatestToast());
        ((EditText) greeting.findViewById(R.id.dialog_input_et)).setText("我是 Carol");
        greeting.findViewById(R.id.dialog_input_confirm).performClick();
        // The request shows up on the server as a relation record from recipient to requester, yet
        // the pair are not friends until it is accepted.
        waitUntil(() -> server().chat.relation(dave, carol) != null);
        assertFalse(server().chat.areFriends(carol, dave));

        login(dave);
        AddFriendEntranceActivity entrance = Robolectric.buildActivity(AddFriendEntranceActivity.class).setup().get();
        SettingItemView newFriends = entrance.findViewById(R.id.add_friend_siv_new_friend);
        // The new-friends row on the entrance screen shows the value "1" for the single pending
        // request.
        assertEquals("1", newFriends.getValue());
        newFriends.performClick();
        // next returns the activity started by the click on the new-friends row, here the request
        // list.
        NewFriendActivity requests = next(entrance, NewFriendActivity.class);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The request row carries the greeting the requester typed into the dialog.
        assertEquals("我是 Carol", ((TextView) list.findViewById(R.id.tv_friend_msg)).getText().toString());
        // Merely opening the request list has already reset the pending count to 0, so the count
        // clears on viewing, not on accepting.
        assertEquals(0, NewFriendApplyCountManager.getInstance().getCount());
        // On this screen tv_add is the accept button, the same id as the add button on the search
        // screen.
        list.findViewById(R.id.tv_add).performClick();
        waitUntil(() -> server().chat.areFriends(carol, dave));
        // Laying the list out again makes the row rebind after acceptance; its label turns to 已添加
        // asynchronously, hence the poll.
        list.layout(0, 0, 1000, 1000);
        waitUntil(() -> "已添加".equals(((TextView) list.findViewById(R.id.tv_add)).getText().toString()));

        // The recipient's friend cache is refreshed explicitly, while for the requester the wait
        // relies on logging in again to load the new friend.
        FriendDataManager.getInstance().refresh();
        waitUntil(() -> FriendDataManager.getInstance().getFriendByPhone(carol) != null);
        login(carol);
        waitUntil(() -> FriendDataManager.getInstance().getFriendByPhone(dave) != null);
        // The friendship is recorded on the server in both directions.
        assertTrue(server().chat.areFriends(dave, carol));

        // found again, the friend reads 已添加
        FriendSearchAddActivity again = Robolectric.buildActivity(FriendSearchAddActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.edt_search)).setText(dave);
        // A fresh search screen checks that an existing friend gets the 已添加 label in place of the
        // add button.
        again.findViewById(R.id.tv_search).performClick();
        RecyclerView result = again.findViewById(R.id.friend_recycler);
        waitUntil(() -> result.getAdapter().getItemCount() == 1);
        result.measure(0, 0);
        result.layout(0, 0, 1000, 1000);
        assertEquals("已添加", ((TextView) result.findViewById(R.id.tv_add)).getText().toString());
    }

    /** Searches phone on the add-friend screen and waits for its row to show name. */
    private static RecyclerView search(FriendSearchAddActivity screen, String phone, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.edt_search)).setText(phone);
        screen.findViewById(R.id.tv_search).performClick();
        RecyclerView found = screen.findViewById(R.id.friend_recycler);
        // Layout runs inside the polled condition because the list may still hold an earlier
        // search's row; the wait ends only when a freshly bound row carries the expected name.
        waitUntil(() -> {
            found.measure(0, 0);
            found.layout(0, 0, 1000, 1000);
            TextView shown = found.findViewById(R.id.tv_friend_name);
            // A null view means no result row is bound yet; contentEquals compares straight
            // against the CharSequence from getText.
            return shown != null && name.contentEquals(shown.getText());
        });
        return found;
    }

    @Test
    public void secondSearchAddsTheUserItShows() throws Exception {
        String erin = "13700000203", frank = "13700000204", gina = "13700000205";
        user(erin, "Erin");
        user(frank, "Frank");
        user(gina, "Gina");
        // Erin deleted her friend Frank
        server().chat.makeFriends(erin, frank);
        // makeFriends creates both relation records; overwriting both statuses with HAS_DEL leaves
        // the former friendship deleted on each side.
        server().chat.relation(erin, frank).status = ChatEndpoints.HAS_DEL;
        server().chat.relation(frank, erin).status = ChatEndpoints.HAS_DEL;

        login(erin);
        FriendSearchAddActivity screen = Robolectric.buildActivity(FriendSearchAddActivity.class).setup().get();
        // A first search for an unrelated user runs on the same screen, so the add tap below must
        // act on the second result and not on a stale first one.
        search(screen, gina, "Gina");
        RecyclerView found = search(screen, frank, "Frank");
        // A deleted friend is offered the plain 添加 label again.
        assertEquals("添加", ((TextView) found.findViewById(R.id.tv_add)).getText().toString());
        found.findViewById(R.id.tv_add).performClick();
        Dialog greeting = ShadowDialog.getLatestDialog();
        ((EditText) greeting.findViewById(R.id.dialog_input_et)).setText("我是 Erin");
        greeting.findViewById(R.id.dialog_input_confirm).performClick();
        // The request goes to the user the second search showed: that relation moves to
        // SEND_APPLY.
        waitUntil(() -> server().chat.relation(erin, frank).status == ChatEndpoints.SEND_APPLY);
        // No relation at all is created toward the user found by the first search.
        assertNull(server().chat.relation(erin, gina));
    }

    @Test
    public void ignoredRequestReadsIgnored() throws Exception {
        String hank = "13700000206", ivy = "13700000207";
        user(hank, "Hank");
        user(ivy, "Ivy");
        // Hank has asked Ivy
        server().chat.makeFriends(hank, ivy);
        // makeFriends again supplies the two relation records, whose statuses are then overwritten
        // to a pending request: SEND_APPLY on the requester's side, RECV_APPLY on the recipient's.
        server().chat.relation(hank, ivy).status = ChatEndpoints.SEND_APPLY;
        server().chat.relation(ivy, hank).status = ChatEndpoints.RECV_APPLY;

        // The recipient opens the request list directly rather than through the entrance screen.
        login(ivy);
        NewFriendActivity requests = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Ignoring is done with the row's separate tv_ignore button.
        list.findViewById(R.id.tv_ignore).performClick();
        // Each poll lays the list out again so the row rebinds; the ignored state is shown through
        // the tv_add view's text.
        waitUntil(() -> {
            list.layout(0, 0, 1000, 1000);
            return "已忽略".equals(((TextView) list.findViewById(R.id.tv_add)).getText().toString());
        });
        // After ignoring, tv_add stays visible as a status label while the ignore button is
        // hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_ignore).getVisibility());
    }
}
