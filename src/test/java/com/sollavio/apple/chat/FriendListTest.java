/*
 * Tests the hub's contacts tab. Nina has two friends, one with a remark, and a pending request
 * from Quinn, which is sent by calling Api.applyFriend as Quinn before logging in as Nina.
 * contacts selects the second tab and lays out its rows; shown reads only visible views, so a
 * hidden badge drops out of a row's text. The test checks the three header rows and the friends
 * grouped by letter, the clicks that leave the tab, and the badge clearing after the new-friends
 * screen. It ends with the side bar scrolling a short list to a letter.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.chat.friend.localsearch.FriendLocalSearchActivity;
import com.sollavio.apple.chat.friend.newfriend.NewFriendActivity;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.GroupSearchActivity;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The hub's 通讯录 tab: the header rows with their counts, the friends by letter, the search box. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FriendListTest extends ChatTestSupport {

    /** Selects the hub's 通讯录 tab and lays its rows out once they number count. */
    static RecyclerView contacts(BusinessActivity hub, int count) throws Exception {
        // The second child of the tab strip has to be 通讯录; otherwise the test fails here instead
        // of tapping the wrong tab.
        ViewGroup tabs = hub.findViewById(R.id.businessTabs);
        assertEquals("通讯录", ((TextView) tabs.getChildAt(1).findViewById(R.id.tabTvName)).getText().toString());
        tabs.getChildAt(1).findViewById(R.id.tabLL).performClick();
        RecyclerView rows = hub.findViewById(R.id.friend_list_rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == count);
        rows.measure(0, 0);
        // 3000 px is tall enough for every row to get a child view.
        rows.layout(0, 0, 1000, 3000);
        return rows;
    }

    /** The text of the views shown in a row, each followed by a space. */
    static String shown(View view) {
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView ends the walk, and each text is followed by a space, giving strings like
            // "O Omar ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void contactsTabShowsHeadersAndFriends() throws Exception {
        String nina = "13710000901", omar = "13710000902", pia = "13710000903", quinn = "13710000904";
        user(nina, "Nina");
        user(omar, "Omar");
        user(pia, "Pia");
        user(quinn, "Quinn");
        server().chat.makeFriends(nina, omar);
        server().chat.makeFriends(nina, pia);
        // The remark is set on the server's relation record directly, not through the app.
        server().chat.relation(nina, pia).remark = "表妹";
        // Quinn asks Nina to be friends
        login(quinn);
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", quinn);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", nina);
        params.put("message", "我是 Quinn");
        // The callback ignores the answer; the wait below checks the server instead.
        Api.applyFriend(params, new EntityOb<FriendBean>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, FriendBean data, String message) {
            }
        });
        // The relation appears once the server has stored the request.
        waitUntil(() -> server().chat.relation(nina, quinn) != null);

        // the chat connects at login and loads Nina's friends
        login(nina);
        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // Five rows: three headers and two friends.
        RecyclerView rows = contacts(hub, 5);
        assertEquals("群验证 ", shown(rows.getChildAt(0)));
        // The "1" counts the one pending request, Quinn's.
        assertEquals("新的朋友 1 ", shown(rows.getChildAt(1)));
        assertEquals("群聊 ", shown(rows.getChildAt(2)));
        // Pia's row shows her remark instead of her nickname, filed under the letter B, and it
        // sorts before Omar's row.
        assertEquals("B 表妹 ", shown(rows.getChildAt(3)));
        assertEquals("O Omar ", shown(rows.getChildAt(4)));

        // Child 3 is the remark row, so the profile opened is Pia's.
        rows.getChildAt(3).performClick();
        Intent profile = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChatUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(pia, profile.getStringExtra("mobilephone"));
        rows.getChildAt(2).performClick();
        assertEquals(GroupSearchActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.friend_list_search).performClick();
        assertEquals(FriendLocalSearchActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // the new friends screen clears its count, and the row's badge goes
        rows.getChildAt(1).performClick();
        // Building NewFriendActivity runs its onCreate, and this is what clears the count; idle
        // lets the change reach the hub's list.
        next(hub, NewFriendActivity.class);
        idle();
        // A fresh layout is needed to rebind the header row after the count changed.
        rows.layout(0, 0, 1000, 3000);
        assertEquals("新的朋友 ", shown(rows.getChildAt(1)));

        // the side bar's O brings Omar's row into a list two rows high
        int rowHeight = rows.getChildAt(0).getHeight();
        // Shrinking the list to two rows high leaves Omar's row off screen, so only a scroll can
        // make it fully visible.
        rows.layout(0, 0, 1000, rowHeight * 2);
        SideBar bar = hub.findViewById(R.id.friend_list_sidebar);
        bar.layout(0, 0, 24, 2700);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is sent; no move or up follows it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1450, 0));
        // Measuring and laying out again makes the layout manager apply the scroll before it is
        // asked for positions.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, rowHeight * 2);
        // Position 4 is Omar's row; being fully visible in a two-row list shows that the bar
        // scrolled to it.
        assertEquals(4, ((LinearLayoutManager) rows.getLayoutManager()).findLastCompletelyVisibleItemPosition());
    }
}
