/*
 * Shows three entries that each start another screen when clicked: search-and-add, phone contacts
 * and new friends. The new-friends item also shows a badge. That badge is read from the shared
 * NewFriendApplyCountManager singleton in every onResume, so coming back from another screen shows
 * the current count.
 */
package com.sollavio.apple.chat.friend.addfriend;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.friend.NewFriendApplyCountManager;
import com.sollavio.apple.chat.friend.newfriend.NewFriendActivity;
import com.sollavio.apple.chat.friend.phonecontact.PhoneContactActivity;
import com.sollavio.apple.chat.friend.searchadd.FriendSearchAddActivity;
import com.sollavio.apple.ui.view.SettingItemView;

/**
 *<pre>
 *     desc   : 添加好友入口：搜索添加、手机联系人、新的朋友
 *</pre>
 */
public class AddFriendEntranceActivity extends TitleBaseActivity {

    /**
     * Kept as a field because onResume writes its value each time the screen comes back; the other
     * two items only need a click listener and are not stored.
     */
    private SettingItemView mNewFriend;

    /**
     * No new-task flag is added to the Intent, so callers should pass an Activity context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AddFriendEntranceActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_entrance;
    }

    @Override
    protected void init() {
        setTitleText("添加朋友");
        // onResume dereferences this field, so it has to be assigned before the screen resumes.
        mNewFriend = findViewById(R.id.add_friend_siv_new_friend);
        findViewById(R.id.add_friend_siv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendSearchAddActivity.launch(AddFriendEntranceActivity.this);
            }
        });
        findViewById(R.id.add_friend_siv_phone_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneContactActivity.launch(AddFriendEntranceActivity.this);
            }
        });
        mNewFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFriendActivity.launch(AddFriendEntranceActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 新的朋友申请数，进入新的朋友页面后清零
        int count = NewFriendApplyCountManager.getInstance().getCount();
        // Zero or less shows an empty value instead of "0"; a count of 3 shows "3".
        mNewFriend.setValue(count > 0 ? String.valueOf(count) : "");
    }
}
