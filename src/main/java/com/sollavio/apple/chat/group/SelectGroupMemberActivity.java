/*
 * Kicks the chosen members out of a group and returns their ids to the caller. onInitView reads
 * the group id and a list of members to leave out from the launching intent. onLoadData asks the
 * shared fragment to list members without that list. onConfirmClicked sends one kick-out request
 * for all selected ids and finishes only when the server reports success.
 */
package com.sollavio.apple.chat.group;

import android.content.Intent;

import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;

public class SelectGroupMemberActivity extends SelectBaseActivity {
    private String groupId;
    private ArrayList<GroupMember> filteredMemberList;

    @Override
    protected void onInitView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null if the intent lacks "group_id". onLoadData then loads nothing, because it
            // needs a non-empty id.
            groupId = intent.getStringExtra("group_id");
            filteredMemberList = intent.getParcelableArrayListExtra("group_member_filtered_list");
        }
    }

    @Override
    public void onLoadData() {
        if (mFragment != null && isNotEmpty(groupId)) {
            mFragment.loadGroupMemberExclude(filteredMemberList);
        }
    }

    @Override
    protected void onConfirmClicked(final ArrayList<String> selectIds) {
        startLoading();
        Api.kickOutGroup(GroupReqBuilder.buildGroupKickOutParams(groupId, list2String(selectIds)),
                new EntityOb<Object>(SelectGroupMemberActivity.this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    Intent intent = getIntent();
                    // The intent that started this screen goes back with "id_list" added, so the
                    // caller gets its own extras plus the removed ids.
                    intent.putExtra("id_list", selectIds);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the screen stays open with the selection intact, and only the
                    // server's message is shown.
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }
}
