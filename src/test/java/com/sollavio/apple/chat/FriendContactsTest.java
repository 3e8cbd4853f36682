/*
 * Tests the phone-contacts screen and the search over one's own friends. DeviceProviders adds
 * three device contacts: Kate and Nora have accounts, Owen has none. The list marks each row "添加"
 * or "邀请" accordingly, and the test presses each row's status button in turn. The second test
 * searches Kate's friends with an empty box, with a registered user who is not her friend, and
 * with a prefix of Nora's name, whose row then opens her profile.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.addfriend.AddFriendEntranceActivity;
import com.sollavio.apple.chat.friend.localsearch.FriendLocalSearchActivity;
import com.sollavio.apple.chat.friend.phonecontact.PhoneContactActivity;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Friends from the phone's contacts, and the search over one's own friends. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FriendContactsTest extends ChatTestSupport {

    @Test
    public void phoneContactsOfferAddOrInvite() throws Exception {
        String kate = "13710000201", nora = "13710000202", owen = "13710000203";
        user(kate, "Kate");
        user(nora, "Nora");
        DeviceProviders.install();
        // Kate is both a contact and the user who logs in, which lets the test try adding oneself.
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "Kate", kate);
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "Nora", nora);
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "Owen", owen);
        login(kate);

        AddFriendEntranceActivity entrance = Robolectric.buildActivity(AddFriendEntranceActivity.class).setup().get();
        entrance.findViewById(R.id.add_friend_siv_phone_contact).performClick();
        PhoneContactActivity contacts = next(entrance, PhoneContactActivity.class);
        RecyclerView rows = contacts.findViewById(R.id.recyclerView);
        // Three rows, one for each contact.
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        String shown = text(rows);
        // (?s) lets . match the newlines that text puts between views. The pattern also fixes the
        // row order Kate, Nora, Owen and which label each row shows.
        assertTrue(shown, shown.matches("(?s).*Kate.*添加.*Nora.*添加.*Owen.*邀请.*"));

        // oneself can't be added
        rows.getChildAt(0).findViewById(R.id.tvStatus).performClick();
        assertEquals("不能添加自己", ShadowToast.getTextOfLatestToast());
        // Nora's row sends a friend request, which the server stores as a relation record between
        // the two.
        rows.getChildAt(1).findViewById(R.id.tvStatus).performClick();
        waitUntil(() -> server().chat.relation(nora, kate) != null);
        // Owen has no account: an invitation by SMS
        rows.getChildAt(2).findViewById(R.id.tvStatus).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        // The invitation is an SMS intent with an smsto: URI carrying Owen's number.
        assertEquals("smsto:" + owen, sms.getDataString());
    }

    @Test
    public void localSearchFindsFriendsOnly() throws Exception {
        String kate = "13710000211", nora = "13710000212", pia = "13710000213";
        user(kate, "Kate");
        user(nora, "Nora");
        user(pia, "Pia");
        server().chat.makeFriends(kate, nora);
        login(kate);

        FriendLocalSearchActivity search = Robolectric.buildActivity(FriendLocalSearchActivity.class).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        // With an empty box the button only shows a toast and no search runs.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        EditText key = search.findViewById(R.id.edt_search);
        idle(); // the search button takes one click a frame
        key.setText("Pia");
        search.findViewById(R.id.tv_search).performClick();
        // Pia has an account but is not Kate's friend, so the search over friends finds nothing.
        waitUntil(() -> "搜索无结果".equals(ShadowToast.getTextOfLatestToast()));

        idle();
        // "No" matches Nora only; the adapter count of 1 confirms no one else came back.
        key.setText("No");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = search.findViewById(R.id.friend_recycler);
        waitUntil(() -> found.getAdapter().getItemCount() == 1);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        assertTrue(text(found), text(found).contains("Nora"));
        found.getChildAt(0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with the friend's phone in the "mobilephone" extra, the same extra
        // ChatUserInfoActivity is built with in the other tests.
        assertEquals(nora, profile.getStringExtra("mobilephone"));
    }
}
