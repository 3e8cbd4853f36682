package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.NewFriendApplyCountManager;
import com.sollavio.apple.chat.friend.addfriend.AddFriendEntranceActivity;
import com.sollavio.apple.chat.friend.newfriend.NewFriendActivity;
import com.sollavio.apple.chat.friend.searchadd.FriendSearchAddActivity;
import com.sollavio.apple.ui.view.SettingItemView;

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
        String carol = "13700000201", dave = "13700000202";
        user(carol, "Carol");
        user(dave, "Dave");

        login(carol);
        FriendSearchAddActivity search = Robolectric.buildActivity(FriendSearchAddActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText(dave);
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = search.findViewById(R.id.friend_recycler);
        waitUntil(() -> found.getAdapter().getItemCount() == 1);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.findViewById(R.id.tv_add).performClick();
        // Dave asks for a greeting: an empty one is refused
        Dialog greeting = ShadowDialog.getLatestDialog();
        greeting.findViewById(R.id.dialog_input_confirm).performClick();
        assertEquals("请输入验证信息", ShadowToast.getTextOfLatestToast());
        ((EditText) greeting.findViewById(R.id.dialog_input_et)).setText("我是 Carol");
        greeting.findViewById(R.id.dialog_input_confirm).performClick();
        waitUntil(() -> server().chat.relation(dave, carol) != null);
        assertFalse(server().chat.areFriends(carol, dave));

        login(dave);
        AddFriendEntranceActivity entrance = Robolectric.buildActivity(AddFriendEntranceActivity.class).setup().get();
        SettingItemView newFriends = entrance.findViewById(R.id.add_friend_siv_new_friend);
        assertEquals("1", newFriends.getValue());
        newFriends.performClick();
        NewFriendActivity requests = next(entrance, NewFriendActivity.class);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("我是 Carol", ((TextView) list.findViewById(R.id.tv_friend_msg)).getText().toString());
        assertEquals(0, NewFriendApplyCountManager.getInstance().getCount());
        list.findViewById(R.id.tv_add).performClick();
        waitUntil(() -> server().chat.areFriends(carol, dave));
        list.layout(0, 0, 1000, 1000);
        waitUntil(() -> "已添加".equals(((TextView) list.findViewById(R.id.tv_add)).getText().toString()));

        FriendDataManager.getInstance().refresh();
        waitUntil(() -> FriendDataManager.getInstance().getFriendByPhone(carol) != null);
        login(carol);
        waitUntil(() -> FriendDataManager.getInstance().getFriendByPhone(dave) != null);
        assertTrue(server().chat.areFriends(dave, carol));

        // found again, the friend reads 已添加
        FriendSearchAddActivity again = Robolectric.buildActivity(FriendSearchAddActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.edt_search)).setText(dave);
        again.findViewById(R.id.tv_search).performClick();
        RecyclerView result = again.findViewById(R.id.friend_recycler);
        waitUntil(() -> result.getAdapter().getItemCount() == 1);
        result.measure(0, 0);
        result.layout(0, 0, 1000, 1000);
        assertEquals("已添加", ((TextView) result.findViewById(R.id.tv_add)).getText().toString());
    }
}
