/*
 * Screen that names and creates a group from a list of member ids passed in the launching Intent
 * as "id_list". init binds views, sets the title and shows the allowed name length as a hint. On
 * confirm, createGroup trims and validates the name, shows loading and sends the create request.
 * On success, toGroupChat opens the new group's Rong conversation under that name and closes this
 * screen; on failure, loading stops and the server message is toasted.
 */
package com.sollavio.apple.chat.group;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.common.Constant;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.ui.widget.ClearWriteEditText;
import com.sollavio.base.utils.ToastManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;

import java.util.List;

public class CreateGroupActivity extends TitleBaseActivity {
    private static final String TAG = "CreateGroupActivity";

    @BindView(R.id.create_group_et_name)
    ClearWriteEditText groupNameEt;
    @BindView(R.id.create_group_tv_portrait)
    ImageView groupPortraitIv;

    private String createGroupName;

    /**
     * Read once in init and passed unchanged to the create request; it stays null when the
     * launching Intent has no "id_list" extra.
     */
    private List<String> memberList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);

        setLeftText("创建群组");
        // The limits here must match the length check in createGroup.
        groupNameEt.setHint(getString(R.string.group_name_word_limit_format, Constant.GROUP_NAME_MIN_LENGTH, Constant.GROUP_NAME_MAX_LENGTH));
        Intent intent = getIntent();
        memberList = intent.getStringArrayListExtra("id_list");
        if (memberList == null || memberList.size() == 0) {
            return;
        }
    }

    @OnClick({R.id.create_group_btn_confirm})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.create_group_btn_confirm) {
            createGroup();
        }
    }

    private void createGroup() {
        String name = groupNameEt.getText().toString();
        // The trimmed value is both length-checked and sent, so leading and trailing spaces
        // neither count toward the limits nor reach the server.
        name = name.trim();

        // 群名称，长度 2~10 个字符
        if (name.length() < Constant.GROUP_NAME_MIN_LENGTH || name.length() > Constant.GROUP_NAME_MAX_LENGTH) {
            ToastManager.getInstance().show(getString(R.string.group_name_word_limit_format, Constant.GROUP_NAME_MIN_LENGTH, Constant.GROUP_NAME_MAX_LENGTH));
            return;
        }

        // When AndroidEmoji.isEmoji reports the name as emoji, the stricter
        // GROUP_NAME_EMOJI_MIN_LENGTH applies; length() counts UTF-16 chars, not visible symbols.
        if (AndroidEmoji.isEmoji(name) && name.length() < Constant.GROUP_NAME_EMOJI_MIN_LENGTH) {
            ToastManager.getInstance().show(getString(R.string.group_name_emoji_too_short));
            return;
        }

        // Kept in a field because the asynchronous response handler later uses it as the
        // conversation title in toGroupChat.
        this.createGroupName = name;
        // The loading state is cleared on both outcomes: by toGroupChat on success, or by the else
        // branch below.
        startLoading();

        // bindToLifecycle() ties the request to this activity's lifecycle.
        Api.createGroup(GroupReqBuilder.buildCreateGroupParams(createGroupName, list2String(memberList)), new EntityOb<GroupInfo>(this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, GroupInfo data, String message) {
                // A success flag with null data is handled as a failure, so the user sees the
                // server message instead of a chat with no id.
                if (isSuccess && data != null) {
                    toGroupChat(data.groupId);
                } else {
                    stopLoading();
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    private void toGroupChat(String groupId) {
        stopLoading();
        // The chat opens before finish(), so pressing back from the group chat skips this creation
        // screen.
        RongIM.getInstance().startGroupChat(this, groupId , createGroupName);
        finish();
    }
}
