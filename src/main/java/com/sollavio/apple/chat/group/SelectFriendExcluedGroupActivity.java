/*
 * Invites friends into an existing group. It reads the group id and the current member list from
 * the intent. It then loads friends while leaving out each current member's mobile number. On
 * confirm it sends the chosen ids through Api.tryToInvite. Success returns RESULT_OK to the
 * caller; failure shows the server message and keeps the screen open.
 */
package com.sollavio.apple.chat.group;

import android.content.Intent;

import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;

public class SelectFriendExcluedGroupActivity extends SelectBaseActivity {
    private String groupId;
    private ArrayList<GroupMember> memberList;

    @Override
    protected void onInitView() {
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("group_id");
            memberList = getIntent().getParcelableArrayListExtra("group_member_list");
        }
        if (memberList == null) {
            return;
        }
    }

    @Override
    public void onLoadData() {
        // Without a group id nothing is loaded, and the list stays empty.
        if (mFragment != null && isNotEmpty(groupId)) {
            ArrayList<String> exclueMobileIds = new ArrayList<>();
            for (GroupMember member : memberList) {
                // Members are excluded by mobile number, the same key loadFriendExclude compares
                // against.
                exclueMobileIds.add(member.mobile);
            }
            mFragment.loadFriendExclude(exclueMobileIds);
        }
    }

    @Override
    protected void onConfirmClicked(ArrayList<String> list) {
        startLoading();
        Api.tryToInvite(GroupReqBuilder.buildTryToInviteParams(groupId, list2String(list)), new EntityOb<Object>(this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    Intent intent = getIntent();
                    // Sends the launching intent back unchanged; only the result code reports
                    // success.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }
}
