/*
 * Checks group creation end to end: the creator ticks two friends on the selection screen, names
 * the group on the create screen, and another member later sees all three names in the detail
 * grid. The new group's id is read from the stub chat server and links the creator's chat intent
 * to the member's detail screen.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.CreateGroupActivity;
import com.sollavio.apple.chat.group.GroupDetailActivity;
import com.sollavio.apple.chat.group.SelectCreateGroupActivity;
import com.sollavio.stub.server.ChatEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A group created by one user shows its members to another member. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupCreateTest extends ChatTestSupport {

    @Test
    public void createdGroupShowsItsMembersToAnother() throws Exception {
        String erin = "13700000301", frank = "13700000302", grace = "13700000303";
        user(erin, "Erin");
        user(frank, "Frank");
        user(grace, "Grace");
        server().chat.makeFriends(erin, frank);
        server().chat.makeFriends(erin, grace);

        login(erin);
        SelectCreateGroupActivity select = Robolectric.buildActivity(SelectCreateGroupActivity.class).setup().get();
        RecyclerView friends = select.findViewById(R.id.select_common_rv);
        // The adapter is attached asynchronously, so it is checked for null before counting; the
        // two rows are the two seeded friends.
        waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 2);
        friends.measure(0, 0);
        friends.layout(0, 0, 1000, 2000);
        // Tapping a row ticks that friend; the right-hand title button then confirms the selection
        // and opens the create screen.
        friends.getChildAt(0).performClick();
        friends.getChildAt(1).performClick();
        select.getTvRight().performClick();
        CreateGroupActivity create = next(select, CreateGroupActivity.class);
        EditText name = create.findViewById(R.id.create_group_et_name);
        name.setText("a");
        create.findViewById(R.id.create_group_btn_confirm).performClick();
        // A one-character name is refused with the length-limit toast built from the format string
        // with 2 and 10.
        assertEquals(create.getString(R.string.group_name_word_limit_format, 2, 10), ShadowToast.getTextOfLatestToast());
        idle();
        name.setText("周末爬山");
        create.findViewById(R.id.create_group_btn_confirm).performClick();
        // The create screen finishes once the server has answered; the group is then looked up on
        // the server by its name.
        waitUntil(create::isFinishing);
        ChatEndpoints.Group group = server().chat.groups().stream()
                .filter(g -> g.groupName.equals("周末爬山")).findFirst().get();
        assertEquals(erin, group.groupManagerMobilePhone);
        // The intent started after creation carries the group id as the targetId query parameter
        // of its data URI.
        Intent chat = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(group.groupId, chat.getData().getQueryParameter("targetId"));

        login(frank);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", group.groupId)).setup().get();
        GridView members = detail.findViewById(R.id.group_detail_gv_members);
        // Member names load asynchronously, so the wait is on the last friend's name; on failure
        // the assertion message prints all shown text.
        waitUntil(() -> rows(members).contains("Grace"));
        String shown = rows(members);
        assertTrue(shown, shown.contains("Erin") && shown.contains("Frank") && shown.contains("Grace"));
    }
}
