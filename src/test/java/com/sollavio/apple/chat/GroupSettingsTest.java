/*
 * Drives the group-management screens for owner and members against the stub chat server. Each
 * test creates its group through the group helper and opens the detail screen through detail,
 * which waits until the shown name matches the server's. Actions start from detail rows or
 * member-grid tiles and lead to pickers or dialogs whose confirm is pressed. Results are checked
 * by polling server group state or the local conversation list. Users change with login, so the
 * order of logins decides whose view each step sees.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.chat.group.GroupDetailActivity;
import com.sollavio.apple.chat.group.GroupInviteActivity;
import com.sollavio.apple.chat.group.GroupMemberListActivity;
import com.sollavio.apple.chat.group.GroupSearchActivity;
import com.sollavio.apple.chat.group.MemberMentionedExActivity;
import com.sollavio.apple.chat.group.GroupNoticeActivity;
import com.sollavio.apple.chat.group.GroupSetManagementsActivity;
import com.sollavio.apple.chat.group.GroupValidateActivity;
import com.sollavio.apple.chat.group.SelectFriendExcluedGroupActivity;
import com.sollavio.apple.chat.group.SelectGroupMemberActivity;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.chat.group.util.IMGroupManager;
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
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Group jobs past creation: settings (rename, notice, invite, kick, owner transfer, join validation,
 * quit, dismiss), my groups and group search, the member list and the @-mention picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupSettingsTest extends ChatTestSupport {

    @Test
    public void ownerRenamesAndPostsNotice() throws Exception {
        String kate = "13710000101", leo = "13710000102";
        // The group helper leaves the owner logged in, so the detail screen opens as the owner.
        String gid = group("旧名字", kate, leo);
        GroupDetailActivity detail = detail(gid);
        detail.findViewById(R.id.group_detail_siv_groupname).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText name = input.findViewById(R.id.dialog_input_et);
        // A one-character name gets the same length-limit toast as at creation; the same dialog is
        // then reused for the valid name.
        name.setText("a");
        input.findViewById(R.id.dialog_input_confirm).performClick();
        assertEquals(detail.getString(R.string.group_name_word_limit_format, 2, 10), ShadowToast.getTextOfLatestToast());
        name.setText("新名字");
        input.findViewById(R.id.dialog_input_confirm).performClick();
        waitUntil(() -> "新名字".equals(server().chat.group(gid).groupName));

        detail.findViewById(R.id.group_detail_siv_notice).performClick();
        GroupNoticeActivity notice = next(detail, GroupNoticeActivity.class);
        // Saving an unchanged notice is refused with a toast. After editing, saving raises a hint
        // dialog whose confirm must be pressed before the notice is sent and the screen finishes.
        notice.getTvRight().performClick();
        assertEquals(notice.getString(R.string.group_notice_not_changed), ShadowToast.getTextOfLatestToast());
        ((EditText) notice.findViewById(R.id.group_notice_et_notice)).setText("周六九点集合");
        notice.getTvRight().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_confirm).performClick();
        waitUntil(notice::isFinishing);
        assertEquals("周六九点集合", server().chat.group(gid).announcement);
    }

    @Test
    public void ownerInvitesAFriendAndKicksAMember() throws Exception {
        String kate = "13710000111", leo = "13710000112", mia = "13710000113";
        user(mia, "Mia");
        String gid = group("羽毛球", kate, leo);
        // Only friends can be invited, so the owner befriends both; Leo, already a member, is left
        // out of the invite picker, whose single row is Mia.
        server().chat.makeFriends(kate, leo);
        server().chat.makeFriends(kate, mia);
        GroupDetailActivity detail = detail(gid);
        // members Kate, Leo, then the add and the remove tiles
        tile(detail, 2).performClick();
        // The add tile opens the picker of friends not yet in the group.
        SelectFriendExcluedGroupActivity invite = next(detail, SelectFriendExcluedGroupActivity.class);
        pickFirst(invite, "Mia");
        // On both pickers the right-hand title button confirms; without validation the invitee
        // joins at once.
        invite.getTvRight().performClick();
        waitUntil(() -> server().chat.group(gid).members.containsKey(mia));
        waitUntil(invite::isFinishing);

        // Position 3 is the remove tile, which opens the member picker used for kicking.
        tile(detail, 3).performClick();
        SelectGroupMemberActivity kick = next(detail, SelectGroupMemberActivity.class);
        pickFirst(kick, "Leo");
        kick.getTvRight().performClick();
        // Kicking removes Leo from the server group while the newly invited member stays.
        waitUntil(() -> !server().chat.group(gid).members.containsKey(leo));
        assertTrue(server().chat.group(gid).members.containsKey(mia));
    }

    @Test
    public void ownerTransfersTheGroup() throws Exception {
        String kate = "13710000121", leo = "13710000122";
        String gid = group("车队", kate, leo);
        GroupDetailActivity detail = detail(gid);
        detail.findViewById(R.id.group_detail_siv_transfer).performClick();
        GroupSetManagementsActivity managers = next(detail, GroupSetManagementsActivity.class);
        RecyclerView rows = managers.findViewById(R.id.group_set_managements_rv);
        // The transfer list shows one row, Leo's, the member besides the owner.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(text(rows), text(rows).contains("Leo"));
        rows.getChildAt(0).performClick();
        // Choosing a row asks for confirmation; once it is confirmed the server's manager phone
        // becomes Leo's.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_confirm).performClick();
        waitUntil(() -> leo.equals(server().chat.group(gid).groupManagerMobilePhone));
    }

    @Test
    public void withValidationInvitesWaitForTheOwnerOrTheInvitee() throws Exception {
        String kate = "13710000131", leo = "13710000132", mia = "13710000133";
        user(mia, "Mia");
        String gid = group("合唱团", kate, leo);
        // Leo, a plain member, is made friends with Mia so he can invite her.
        server().chat.makeFriends(leo, mia);
        GroupDetailActivity detail = detail(gid);
        detail.findViewById(R.id.group_detail_siv_group_validate).performClick();
        GroupValidateActivity validate = next(detail, GroupValidateActivity.class);
        // Ticking validation takes effect only once the right-hand button saves it, confirmed by
        // the server's ifvalidate flag.
        validate.findViewById(R.id.groupv_open_validate).performClick();
        validate.getTvRight().performClick();
        waitUntil(() -> server().chat.group(gid).ifvalidate);

        login(leo);
        GroupDetailActivity leoDetail = detail(gid);
        tile(leoDetail, 2).performClick();
        SelectFriendExcluedGroupActivity invite = next(leoDetail, SelectFriendExcluedGroupActivity.class);
        pickFirst(invite, "Mia");
        invite.getTvRight().performClick();
        // With validation on, a member's invite still closes the picker but leaves Mia outside the
        // group until it is approved.
        waitUntil(invite::isFinishing);
        assertFalse(server().chat.group(gid).members.containsKey(mia));

        // the owner's invite notice raises the count on the hub's 群验证 row; opening it clears it
        login(kate);
        // The pending invite reaches the owner as an unread count of 1 in IMGroupManager, polled
        // because it arrives after login.
        waitUntil(() -> IMGroupManager.getInstance().getGroupInviteUnreadCount() == 1);
        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // The hub's contact list comes from FriendListTest.contacts; its first row is 群验证 with the
        // unread count appended.
        RecyclerView contacts = FriendListTest.contacts(hub, 3);
        assertEquals("群验证 1 ", FriendListTest.shown(contacts.getChildAt(0)));
        contacts.getChildAt(0).performClick();
        GroupInviteActivity requests = next(hub, GroupInviteActivity.class);
        // Opening the request screen zeroes the count straight away; after a relayout the hub row
        // drops the number.
        assertEquals(0, IMGroupManager.getInstance().getGroupInviteUnreadCount());
        idle();
        contacts.layout(0, 0, 1000, 3000);
        assertEquals("群验证 ", FriendListTest.shown(contacts.getChildAt(0)));
        RecyclerView rows = requests.findViewById(R.id.group_invite_rv);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(text(rows), text(rows).contains("合唱团"));
        // Approving from the owner's request list adds Mia to the server group.
        rows.findViewById(R.id.tv_add).performClick();
        waitUntil(() -> server().chat.group(gid).members.containsKey(mia));

        // the owner's own invite waits for the invitee, who accepts it in 群验证
        String nia = "13710000134";
        user(nia, "Nia");
        server().chat.makeFriends(kate, nia);
        GroupDetailActivity ownerDetail = detail(gid);
        // Three members now precede the tiles, so position 3 is the add tile.
        tile(ownerDetail, 3).performClick();
        SelectFriendExcluedGroupActivity ownerInvite = next(ownerDetail, SelectFriendExcluedGroupActivity.class);
        pickFirst(ownerInvite, "Nia");
        ownerInvite.getTvRight().performClick();
        waitUntil(ownerInvite::isFinishing);
        // Under validation even the owner's invite is pending until the invitee accepts it from
        // her own request list.
        assertFalse(server().chat.group(gid).members.containsKey(nia));
        login(nia);
        waitUntil(() -> IMGroupManager.getInstance().getGroupInviteUnreadCount() == 1);
        GroupInviteActivity invited = Robolectric.buildActivity(GroupInviteActivity.class).setup().get();
        RecyclerView invitedRows = invited.findViewById(R.id.group_invite_rv);
        waitUntil(() -> invitedRows.getAdapter().getItemCount() == 1);
        invitedRows.measure(0, 0);
        invitedRows.layout(0, 0, 1000, 1000);
        invitedRows.findViewById(R.id.tv_add).performClick();
        waitUntil(() -> server().chat.group(gid).members.containsKey(nia));
    }

    @Test
    public void memberQuitsAndDismissClearsTheConversation() throws Exception {
        String kate = "13710000141", leo = "13710000142", mia = "13710000143";
        user(mia, "Mia");
        // Members are passed comma-separated, and the group helper splits them to register each
        // one.
        String gid = group("旅行团", kate, leo + "," + mia);
        // the owner can't quit
        GroupDetailActivity detail = detail(gid);
        // Quitting asks for confirmation first; the owner is then refused with a toast and stays
        // in the group.
        confirm(detail, R.id.group_detail_quit);
        waitUntil(() -> "群主不能退出群组，请先转让群主或解散群组".equals(ShadowToast.getTextOfLatestToast()));

        login(mia);
        GroupDetailActivity miaDetail = detail(gid);
        confirm(miaDetail, R.id.group_detail_quit);
        waitUntil(miaDetail::isFinishing);
        assertFalse(server().chat.group(gid).members.containsKey(mia));

        login(leo);
        // Before dismissal the remaining member still holds the group conversation locally.
        assertTrue(inChats(gid));
        login(kate);
        GroupDetailActivity ownerDetail = detail(gid);
        confirm(ownerDetail, R.id.group_detail_siv_dissolution);
        // the owner's own screen is done (and has cleared the owner's copy) before Leo connects
        waitUntil(ownerDetail::isFinishing);
        // Checking only after the owner's screen has finished ensures the dismiss request has
        // completed on the server.
        assertTrue(server().chat.group(gid) == null);
        login(leo);
        idle();
        // After logging in again and letting queued work run, the remaining member's local
        // conversation list no longer holds the group.
        assertFalse(inChats(gid));
    }

    @Test
    public void myGroupsAndGroupSearch() throws Exception {
        String kate = "13710000151", leo = "13710000152", mia = "13710000153";
        user(mia, "Mia");
        // The other group is created first under a different owner, so Kate is not a member of it;
        // the second call leaves Kate logged in for the search.
        String other = group("登山二队", leo, mia);
        String mine = group("登山队", kate, leo);
        GroupSearchActivity search = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        RecyclerView rows = search.findViewById(R.id.group_search_rv);
        // With no query, the search screen lists only the user's own group.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(text(rows), text(rows).contains("登山队"));
        ((EditText) search.findViewById(R.id.group_search_et)).setText("二队");
        // A query also reaches groups the user is not in, and a prefix shared by both names
        // matches both.
        waitUntil(() -> text(rows).contains("登山二队"));
        ((EditText) search.findViewById(R.id.group_search_et)).setText("登山");
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        rows.layout(0, 0, 1000, 1000);
        View row = withText(rows, "登山队");
        // The matched text view has no click listener itself; walking up its parents reaches the
        // clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Clicking opens the chat of the user's own group, as its targetId shows.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(mine, chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void memberListSearchesByName() throws Exception {
        String kate = "13710000161", leo = "13710000162", mia = "13710000163";
        user(mia, "Mia");
        String gid = group("乐队", kate, leo + "," + mia);
        GroupDetailActivity detail = detail(gid);
        detail.findViewById(R.id.group_detail_see_all_member).performClick();
        GroupMemberListActivity members = next(detail, GroupMemberListActivity.class);
        RecyclerView rows = members.findViewById(R.id.group_member_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        String all = text(rows);
        assertTrue(all, all.contains("Kate") && all.contains("Leo") && all.contains("Mia"));
        ((EditText) members.findViewById(R.id.group_member_search)).setText("Mi");
        idle();
        rows.layout(0, 0, 1000, 2000);
        assertTrue(text(rows), text(rows).contains("Mia") && !text(rows).contains("Leo"));
    }

    @Test
    public void atOpensTheMemberPickerAndMentions() throws Exception {
        String kate = "13710000171", leo = "13710000172";
        String gid = group("诗社", kate, leo);
        RYConversationActivity chat = Robolectric.buildActivity(RYConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.garsaria/conversation/group?targetId=" + gid + "&title=诗社"))).setup().get();
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        // Text typed before the @ is kept, and appending the @ on its own opens the member picker.
        extension.getInputEditText().append("你好");
        extension.getInputEditText().append("@");
        MemberMentionedExActivity picker = next(chat, MemberMentionedExActivity.class);
        RecyclerView rows = picker.findViewById(R.id.group_ex_mention_rv);
        // "everyone", then the members but oneself
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(text(rows), text(rows).contains("所有人") && text(rows).contains("Leo") && !text(rows).contains("Kate"));
        // Row 1 is Leo after the everyone row; picking him closes the picker and inserts @Leo plus
        // a trailing space after the earlier text.
        rows.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("你好@Leo ", extension.getInputEditText().getText().toString());
    }

    /** Registers the owner and members, logs the owner in and creates the group; returns its id. */
    private String group(String name, String owner, String members) throws Exception {
        // The owner is always registered as Kate, and any member not yet registered as Leo,
        // whatever the phone; tests needing another name register that user first, as with Mia.
        user(owner, "Kate");
        for (String m : members.split(",")) {
            if (server().accounts.user(m) == null) {
                user(m, "Leo");
            }
        }
        login(owner);
        // As in GroupMuteTest the callback is empty and the id is read back from the server, but
        // here it is matched by name only, so two groups with one name would be ambiguous.
        Api.createGroup(GroupReqBuilder.buildCreateGroupParams(name, members),
                new EntityOb<GroupInfo>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onDataDeal(boolean success, int code, GroupInfo data, String message) {
                    }
                });
        waitUntil(() -> server().chat.groups().stream().anyMatch(g -> g.groupName.equals(name)));
        return server().chat.groups().stream().filter(g -> g.groupName.equals(name)).findFirst().get().groupId;
    }

    private GroupDetailActivity detail(String gid) throws Exception {
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group_id", gid)).setup().get();
        SettingItemView name = detail.findViewById(R.id.group_detail_siv_groupname);
        // The shown name matching the server's proves the screen has loaded the group before
        // callers tap anything.
        waitUntil(() -> server().chat.group(gid).groupName.equals(name.getValue()));
        return detail;
    }

    /** The avatar of the grid tile at position (members first, then add and remove). */
    private View tile(GroupDetailActivity detail, int position) {
        GridView grid = detail.findViewById(R.id.group_detail_gv_members);
        // The tile is built fresh from the adapter, so it reflects the adapter's current data
        // without the grid being laid out; the tap goes to the avatar view.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_member_avatar);
    }

    /** Waits for the picker's list to show only the given name, and ticks it. */
    private void pickFirst(Activity picker, String name) throws Exception {
        RecyclerView rows = picker.findViewById(R.id.select_common_rv);
        // The wait is for exactly one row, so a picker that lists more never satisfies it.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(text(rows), text(rows).contains(name));
        rows.getChildAt(0).performClick();
    }

    private void confirm(Activity screen, int item) {
        // The confirm button is looked up on the latest shown dialog, so the hint dialog must be
        // the one this click has just raised.
        screen.findViewById(item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_confirm).performClick();
    }

    private boolean inChats(String gid) {
        // Reads the group conversations known to the local RongIMClient for the logged-in user,
        // not the server's groups.
        return RongIMClient.getInstance().getConversationList(Conversation.ConversationType.GROUP)
                .stream().anyMatch(c -> gid.equals(c.getTargetId()));
    }
}
