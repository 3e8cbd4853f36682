package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.GroupShutupListActivity;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.ui.view.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** When the owner mutes the group or one member, a member's message reaches nobody. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupMuteTest extends ChatTestSupport {

    @Test
    public void mutedMemberCannotSend() throws Exception {
        String ivan = "13700000501", judy = "13700000502";
        user(ivan, "Ivan");
        user(judy, "Judy");
        login(ivan);
        String groupId = createGroup("读书会", judy);

        // Counting the groupBaseInfo requests already made lets the wait below detect the request
        // the mute-list screen makes itself, not one left over from creating the group.
        long asked = server().requests().stream().filter(r -> r.endsWith("im/groupBaseInfo")).count();
        GroupShutupListActivity shutup = Robolectric.buildActivity(GroupShutupListActivity.class,
                new Intent().putExtra("group_id", groupId)).setup().get();
        RecyclerView rows = shutup.findViewById(R.id.group_shutup_list_rv);
        waitUntil(() -> server().requests().stream().filter(r -> r.endsWith("im/groupBaseInfo")).count() > asked);
        idle();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ((SettingItemView) rows.findViewById(R.id.group_shutup_siv_switch)).setChecked(true);
        waitUntil(() -> server().chat.group(groupId).members.get(judy).forbidden);

        login(judy);
        // The muted member's message never reaches the owner's chat, while the owner's own message
        // still reaches the muted member.
        say(groupId, "我能说话吗");
        login(ivan);
        // The assertion message is the whole chat text, showing what did arrive.
        assertFalse(chatOf(groupId), chatOf(groupId).contains("我能说话吗"));
        say(groupId, "大家好");
        login(judy);
        assertTrue(chatOf(groupId), chatOf(groupId).contains("大家好"));
    }

    @Test
    public void ownerMutesAMemberByLongPressingTheirPortrait() throws Exception {
        String kate = "13700000503", leo = "13700000504";
        user(kate, "Kate");
        user(leo, "Leo");
        login(kate);
        String groupId = createGroup("读书会", leo);
        login(leo);
        // The member sends through the RongIM API directly so the owner's chat has a row from him
        // to long-press; all three callbacks are null.
        RongIM.getInstance().sendMessage(Message.obtain(groupId, Conversation.ConversationType.GROUP, TextMessage.obtain("我是Leo")),
                null, null, null);

        login(kate);
        RYConversationActivity chat = open(groupId);
        idle();
        ListView messages = chat.findViewById(R.id.rc_list);
        // Rows are built from the adapter with getView instead of read from the ListView's
        // children, so no layout is needed; only the row with the member's text is long-pressed.
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            View row = messages.getAdapter().getView(i, null, messages);
            if (text(row).contains("我是Leo")) {
                // the sender's portrait, at the start of the row
                assertTrue(((ViewGroup) row).getChildAt(0).performLongClick());
            }
        }
        // Dialogs from earlier screens may still be among those shown, so the options dialog is
        // the OptionsPopupDialog whose base context is this chat screen; the first child of its
        // content view is the options ListView.
        ListView options = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof OptionsPopupDialog && ((ContextWrapper) d.getContext()).getBaseContext() == chat) {
                options = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            }
        }
        // Position 1 must be the mute option; performItemClick with a null view selects it by
        // position and id.
        assertEquals("禁言", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        // Success shows as the 禁言成功 toast, and the member is then forbidden on the server.
        waitUntil(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().chat.group(groupId).members.get(leo).forbidden);
    }

    private String createGroup(String name, String member) throws Exception {
        // The callback ignores the result; the group id is found by polling the server for a group
        // with this name that contains the member, and read with the same filter.
        Api.createGroup(GroupReqBuilder.buildCreateGroupParams(name, member),
                new EntityOb<GroupInfo>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onDataDeal(boolean success, int code, GroupInfo data, String message) {
                    }
                });
        waitUntil(() -> server().chat.groups().stream().anyMatch(g -> g.groupName.equals(name) && g.members.containsKey(member)));
        return server().chat.groups().stream().filter(g -> g.groupName.equals(name) && g.members.containsKey(member)).findFirst().get().groupId;
    }

    private RYConversationActivity open(String groupId) {
        return Robolectric.buildActivity(RYConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.garsaria/conversation/group?targetId=" + groupId + "&title=读书会"))).setup().get();
    }

    private void say(String groupId, String text) throws Exception {
        // Each message uses a newly opened screen for the current user; the send control is found
        // by its text rather than by id.
        RongExtension extension = open(groupId).findViewById(R.id.rc_extension);
        extension.getInputEditText().setText(text);
        withText(extension, "发送").performClick();
        idle();
    }

    private String chatOf(String groupId) throws Exception {
        // A new screen loads the current user's history, and the list rows' text is returned for
        // contains checks.
        RYConversationActivity chat = open(groupId);
        idle();
        return rows((ListView) chat.findViewById(R.id.rc_list));
    }
}
