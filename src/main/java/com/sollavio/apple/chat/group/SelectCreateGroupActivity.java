/*
 * Selection screen that starts group creation. It is launched either empty or with one friend
 * preset. The preset id goes to the fragment when friends load. On confirm it forwards the chosen
 * ids plus the preset ones to CreateGroupActivity and closes.
 */
package com.sollavio.apple.chat.group;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class SelectCreateGroupActivity extends SelectBaseActivity {

    private ArrayList<String> uncheckableInitIdList;

    /**
     * 以指定好友为不可取消的初始成员创建群
     */
    public static void launcherForAddOtherMemberCreateGroup(Context context, String friendId) {
        Intent intent = new Intent(context, SelectCreateGroupActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(friendId);
        // onInitView reads this list back under the same key.
        intent.putStringArrayListExtra("list_can_not_check_id_list", list);
        context.startActivity(intent);
    }

    public static void launcherForCreateGroup(Context context) {
        Intent intent = new Intent(context, SelectCreateGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        // Null when launched through launcherForCreateGroup, so no one is preset.
        uncheckableInitIdList = getIntent().getStringArrayListExtra("list_can_not_check_id_list");
    }

    @Override
    public void onLoadData() {
        mFragment.loadAllFriend(uncheckableInitIdList);
    }

    @Override
    protected void onConfirmClicked(ArrayList<String> selectIdList) {
        if (uncheckableInitIdList != null) {
            // Appends the preset ids to the selection; selected ["a","b"] with preset ["f"] gives
            // ["a","b","f"].
            selectIdList.addAll(uncheckableInitIdList);
        }
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("id_list", selectIdList);
        startActivity(intent);
        finish();
    }
}
