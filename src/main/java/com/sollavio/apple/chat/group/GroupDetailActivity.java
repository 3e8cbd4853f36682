/*
 * Shows a group chat's settings and lets the user edit them. init binds views, reads the group id
 * from the intent and wires the two switches, then initViewModel and loadData start a query whose
 * GroupDetail result reaches showView through LiveData. showView copies the detail into activity
 * fields, and refreshView shows the owner-only rows when the current user's mobilePhone matches
 * the group manager's. Each edit calls Api and, on success, updates local fields, the IM
 * conversation state and EventBus subscribers. Sub-screens report back through onActivityResult,
 * which either reloads the group or patches one field.
 */
package com.sollavio.apple.chat.group;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.common.Constant;
import com.sollavio.apple.chat.group.adapter.GridGroupMemberAdapter;
import com.sollavio.apple.chat.group.bean.GroupDetail;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.dialog.GroupNoticeDialog;
import com.sollavio.apple.chat.group.dialog.HintDialog;
import com.sollavio.apple.chat.group.dialog.SimpleInputDialog;
import com.sollavio.apple.chat.group.event.GroupDismissOrQuit;
import com.sollavio.apple.chat.group.event.GroupManagerTransfer;
import com.sollavio.apple.chat.group.event.GroupMemberChange;
import com.sollavio.apple.chat.group.event.GroupRename;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.chat.group.util.GroupViewModel;
import com.sollavio.apple.chat.group.util.IMGroupManager;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.ui.view.SettingItemView;
import com.sollavio.apple.ui.widget.WrapHeightGridView;
import com.sollavio.base.ViewModelProviders;
import com.sollavio.base.utils.ToastManager;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupDetailActivity extends TitleBaseActivity {


    /**
     * Taken from the "group_id" extra; when it is missing, init stops early, so the grid, the
     * switches and the data load are never set up.
     */
    private String groupId;
    private String groupName;
    /**
     * Identifies the owner: isGroupOwner compares it with the current user's mobilePhone, and it
     * stays null until the first showView or an owner-transfer result.
     */
    private String groupManagerMobilePhone;
    private String groupAvatar;
    /**
     * Replaced on every showView and handed to the member pickers and the full member list; before
     * the first load it may be null, which listFilter turns into an empty list.
     */
    private ArrayList<GroupMember> memberList;
    private String lastGroupNoticeContent;
    private String lastGroupNoticeTime;

    private SimpleInputDialog mInputDialog;
    private HintDialog mHintDialog;

    SettingItemView mDisturb;
    SettingItemView mOnTop;
    SettingItemView mCleanMsg;

    SettingItemView mGroupname;
    SettingItemView mNickname;
    SettingItemView mNotice;
    SettingItemView mShutup;
    SettingItemView mValidate;
    SettingItemView mTransfer;
    SettingItemView mDissolution;
    TextView mQuit;
    WrapHeightGridView mGroupMemberGv;
    private GridGroupMemberAdapter mMemberAdapter;

    private GroupViewModel mGroupViewModel;


    /**
     * Request codes that onActivityResult uses to tell which sub-screen returned; they only need
     * to be distinct.
     */
    private static final int REQUEST_SET_NEW_OWNER = 1000;
    private final int REQUEST_ADD_GROUP_MEMBER = 1001;
    private final int REQUEST_REMOVE_GROUP_MEMBER = 1002;
    private final int REQUEST_EDIT_GROUP_NOTICE = 1003;
    private final int REQUEST_SET_GROUP_VALIDATE = 1004;
    /**
     * Last do-not-disturb value known to the server; the switch listener compares against it so
     * that a setChecked echo of the same value sends no request.
     */
    public boolean iftrouble;
    /**
     * Same role as iftrouble, for pinning the conversation to the top.
     */
    public boolean iffront;
    /**
     * Current join-validation setting, shown as text and sent to GroupValidateActivity; updated
     * from showView or from that screen's result.
     */
    private boolean ifvalidate;
    /**
     * Every IM manager call here passes this GROUP type together with groupId.
     */
    private Conversation.ConversationType conversationType=Conversation.ConversationType.GROUP;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void init() {
        // Binding must come before refreshView, which touches the setting views.
        ButterKnife.bind(this);
        setTitleText("群聊");
        // Runs before any data arrives, while groupManagerMobilePhone is still null, so the
        // owner-only rows normally start hidden.
        refreshView();

        // The dialogs are created before the group id check, so they exist even when init returns
        // early.
        mHintDialog = new HintDialog(this);
        mInputDialog = new SimpleInputDialog(this);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        groupId = intent.getStringExtra("group_id");
        if (groupId == null) {
            return;
        }
        initGridMember();



        mDisturb.setSwitchCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // showView sets iftrouble before calling setChecked with the same value, so that
                // programmatic change returns here; only a real user toggle differs and sends a
                // request.
                if(iftrouble==isChecked){
                    return;
                }
                Api.updateGroupmember(GroupReqBuilder.buildGroupTroubleParams(groupId, isChecked), new EntityOb<Object>(context, bindToLifecycle()) {
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        if (isSuccess){
                            // The cached flag changes only after the server accepts the update.
                            iftrouble = isChecked;
                            // Notification status is the inverse of the switch: turning
                            // do-not-disturb on passes false.
                            IMGroupManager.getInstance().setConversationNotificationStatus(conversationType,groupId,!isChecked);
                        }
                        else
                            ToastManager.getInstance().show(message);
                    }
                });
            }
        });

        mOnTop.setSwitchCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if(iffront==isChecked){
                    return;
                }
                Api.updateGroupmember(GroupReqBuilder.buildGroupOnTopParams(groupId, isChecked), new EntityOb<Object>(context, bindToLifecycle()) {
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        if (isSuccess){
                            iffront=isChecked;
                            // Pins or unpins the local conversation to match the accepted value.
                            IMGroupManager.getInstance().setConversationToTop(conversationType,groupId,isChecked);
                        }
                        else
                            ToastManager.getInstance().show(message);
                    }
                });
            }
        });

        // loadData uses mGroupViewModel, so the view model must be created first.
        initViewModel();
        loadData();

    }

    private void initViewModel() {
        mGroupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        // Tied to this activity's lifecycle; every GroupDetail the view model emits goes to
        // showView.
        mGroupViewModel.getGroupBasicInfo().observe(this, new Observer<GroupDetail>() {
            @Override
            public void onChanged(GroupDetail groupDetail) {
                showView(groupDetail);
            }
        });
    }

    private void initGridMember() {
        mMemberAdapter = new GridGroupMemberAdapter(this);
        mGroupMemberGv.setAdapter(mMemberAdapter);
        // The add or remove tiles lead to the member pickers; a member tile opens that user's
        // profile.
        mMemberAdapter.setOnItemClickedListener(new GridGroupMemberAdapter.OnItemClickedListener() {
            @Override
            public void onAddOrDeleteMemberClicked(boolean isAdd) {
                toMemberManage(isAdd);
            }

            @Override
            public void onMemberClicked(GroupMember groupMember) {
                showMemberInfo(groupMember);
            }
        });
    }

    private void loadData() {
        // Used on first load and after an owner transfer.
        mGroupViewModel.queryGroupBaseInfo(groupId, true);
    }

    private void reloadData() {
        // Used after members are added or removed; this overload also receives the activity.
        mGroupViewModel.queryGroupBaseInfo(this,groupId, true);
    }

    private void showView(GroupDetail data) {
        // A null detail leaves every field and view as it was.
        if (data == null) {
            return;
        }
        groupName = data.groupName;
        groupManagerMobilePhone = data.groupManagerMobilePhone;
        lastGroupNoticeContent = data.announcement;
        groupAvatar = data.avatar;
        memberList = data.listGroup;
        // The flags are stored before setChecked below, so the switch listeners see equal values
        // and skip their requests.
        ifvalidate=data.ifvalidate;
        iftrouble = data.iftrouble;
        iffront = data.iffront;
        // Announces the member count to other EventBus subscribers.
        EventBus.getDefault().post(new GroupMemberChange(data.count));
        // Runs after groupManagerMobilePhone is refreshed, so owner-only rows follow the latest
        // owner.
        refreshView();

        // For example, a count of 12 gives the title "群聊(12)".
        setTitleText(String.format("群聊(%d)", data.count));
        mDisturb.setChecked(data.iftrouble);
        mOnTop.setChecked(data.iffront);

        mValidate.setValue(ifvalidate?"需要验证":"允许任何人");
        mGroupname.setValue(data.groupName);
        String nickname = data.nickname;
        // An empty or null group nickname falls back to the user's IM name.
        if (TextUtils.isEmpty(nickname))
            nickname = UserInfoManger.getUserInfo().getIMName();
        mNickname.setValue(nickname);
        mNotice.setValue(data.announcement);

        // The ownership flag is passed along with the list, so the adapter can render for owner or
        // member.
        mMemberAdapter.setList(memberList, isGroupOwner());

    }

    /**
     * Owner-only rows are shown or hidden together, and the group name row is clickable and shows
     * its arrow only for the owner.
     */
    private void refreshView() {
        if (isGroupOwner()) {
            mGroupname.setClickable(true);
            mGroupname.setRightImageVisibility(View.VISIBLE);
            mValidate.setVisibility(View.VISIBLE);
            mShutup.setVisibility(View.VISIBLE);
            mTransfer.setVisibility(View.VISIBLE);
            mDissolution.setVisibility(View.VISIBLE);
            mNotice.setVisibility(View.VISIBLE);
        } else {
            mGroupname.setClickable(false);
            mGroupname.setRightImageVisibility(View.GONE);
            mValidate.setVisibility(View.GONE);
            mShutup.setVisibility(View.GONE);
            mTransfer.setVisibility(View.GONE);
            mDissolution.setVisibility(View.GONE);
            mNotice.setVisibility(View.GONE);
        }
    }

    // Dispatches clicks on the settings items to their actions
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.group_detail_quit:
                quitGroup();
                break;
            case R.id.group_detail_see_all_member:
                showAllGroupMember();
                break;
            case R.id.group_detail_siv_clean_message:
                cleanMessage();
                break;
            case R.id.group_detail_siv_dissolution:
                deleteGroup();
                break;
            case R.id.group_detail_siv_group_validate:
                showGroupValidate();
                break;
            case R.id.group_detail_siv_groupname:
                editGroupName();
                break;
            case R.id.group_detail_siv_nickname:
                editNickname();
                break;
            case R.id.group_detail_siv_notice:
                showGroupNotice();
                break;
            case R.id.group_detail_siv_remove_shutup:
                showShutup();
                break;
            case R.id.group_detail_siv_transfer:
                showSetManagement();
                break;
            default:
                break;
        }
    }

    private void showShutup() {
        Intent intent = new Intent(this, GroupShutupListActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    private void showGroupValidate() {
        Intent intent = new Intent(this, GroupValidateActivity.class);
        intent.putExtra("group_id", groupId);
        // Passes the current setting so the screen starts from it; the result comes back under the
        // same key.
        intent.putExtra("group_validate", ifvalidate);
        startActivityForResult(intent, REQUEST_SET_GROUP_VALIDATE);
    }

    private void toMemberManage(boolean isAdd) {
        if (isAdd) {
            Intent intent = new Intent(this, SelectFriendExcluedGroupActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_member_list", memberList);
            startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
        } else {
            Intent intent = new Intent(this, SelectGroupMemberActivity.class);
            intent.putExtra("group_id", groupId);

            // The removal picker hides the current user and the owner; for current user A and
            // owner B it excludes [A, B], and when A is the owner it excludes A once.
            ArrayList<String> excludeList = new ArrayList<>();
            String currentId = UserInfoManger.getUserInfo().mobilePhone;
            excludeList.add(currentId);
            String groupManagerMobilePhone = this.groupManagerMobilePhone;
            if (groupManagerMobilePhone != null && !currentId.equals(groupManagerMobilePhone)) {
                excludeList.add(groupManagerMobilePhone);
            }
            // Sends a filtered copy, not memberList itself.
            intent.putExtra("group_member_filtered_list", listFilter(memberList, excludeList));
            startActivityForResult(intent, REQUEST_REMOVE_GROUP_MEMBER);
        }

    }

    private void showMemberInfo(GroupMember groupMember) {
        // The member's mobile identifies the user, and the group name goes along as context.
        ChatUserInfoActivity.startActivity(context, groupMember.mobile, groupName);
    }

    private void editNickname() {
        mInputDialog.setInputHint(R.string.group_hint_new_group_nickname).setText(mNickname.getValue()).setPositiveButton(R.string.common_confirm, new SimpleInputDialog.InputDialogListener() {
            @Override
            public boolean onConfirmClicked(EditText input) {
                final String name = input.getText().toString();
                // Nickname length must be 2 to 10 characters inclusive: a 1-character or an
                // 11-character name is rejected and no request is sent.
                if (name.length() < 2 || name.length() > 10) {
                    ToastManager.getInstance().show(getString(R.string.group_name_word_limit_format, 2, 10));
                    return false;
                }
                // String.length counts UTF-16 units, and many emoji take two units, so an emoji
                // name needs at least 4 units.
                if (AndroidEmoji.isEmoji(name) && name.length() < 4) {
                    ToastManager.getInstance().show(getString(R.string.group_name_emoji_too_short));
                    return false;
                }
                // The request runs asynchronously; true is returned before the response, and the
                // label and adapter change only on success.
                Api.updateGroupmember(GroupReqBuilder.buildUpdateGroupNicknameParams(groupId, name), new EntityOb<Object>(context, bindToLifecycle()) {
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        if (isSuccess) {
                            mNickname.setValue(name);
                            mMemberAdapter.refreshNickname(name);
                        }
                        else
                            ToastManager.getInstance().show(message);
                    }
                });
                return true;
            }
        }).show();
    }

    private void editGroupName() {
        mInputDialog.setInputHint(R.string.group_hint_new_group_name).setText(mGroupname.getValue()).setPositiveButton(R.string.common_confirm, new SimpleInputDialog.InputDialogListener() {
            @Override
            public boolean onConfirmClicked(EditText input) {
                final String name = input.getText().toString();
                // The same checks as the nickname, but with the bounds from Constant.
                if (name.length() < Constant.GROUP_NAME_MIN_LENGTH || name.length() > Constant.GROUP_NAME_MAX_LENGTH) {
                    ToastManager.getInstance().show(getString(R.string.group_name_word_limit_format, Constant.GROUP_NAME_MIN_LENGTH, Constant.GROUP_NAME_MAX_LENGTH));
                    return false;
                }
                if (AndroidEmoji.isEmoji(name) && name.length() < Constant.GROUP_NAME_EMOJI_MIN_LENGTH) {
                    ToastManager.getInstance().show(getString(R.string.group_name_emoji_too_short));
                    return false;
                }
                Api.updateGroupInfo(GroupReqBuilder.buildUpdateGroupNameParams(groupId, name), new EntityOb<Object>(context, bindToLifecycle()) {
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        if (isSuccess) {
                            groupName = name;
                            mGroupname.setValue(name);
                            // Refreshes the IM group cache with the new name and the stored
                            // avatar, so conversation views show the rename.
                            IMGroupManager.getInstance().updateGroupInfoCache(groupId, groupName, Uri.parse(groupAvatar));
                            // Lets other EventBus subscribers update the displayed group name.
                            EventBus.getDefault().post(new GroupRename(name));
                        }
                        else
                            ToastManager.getInstance().show(message);
                    }
                });
                return true;
            }
        }).show();
    }

    private void showGroupNotice() {
        // Owners open the editor, which returns the new text; other members only see the notice in
        // a dialog.
        if (isGroupOwner()) {
            Intent intent = new Intent(this, GroupNoticeActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_notice", lastGroupNoticeContent);
            startActivityForResult(intent, REQUEST_EDIT_GROUP_NOTICE);
        } else {
            GroupNoticeDialog commonDialog = new GroupNoticeDialog(this);
            commonDialog.setNoticeContent(lastGroupNoticeContent);
            commonDialog.setNoticeUpdateTime(lastGroupNoticeTime);
            commonDialog.show();
        }
    }

    /**
     * TextUtils.equals accepts nulls, so while the owner is unknown the result is false unless the
     * current mobilePhone is null as well.
     */
    private boolean isGroupOwner() {
        String currentId = UserInfoManger.getUserInfo().mobilePhone;
        if (TextUtils.equals(currentId, groupManagerMobilePhone)) {
            return true;
        }
        return false;
    }

    private void showSetManagement() {
        Intent intent = new Intent(this, GroupSetManagementsActivity.class);
        intent.putExtra("group_id", groupId);
        ArrayList<String> excludeList = new ArrayList<>();
        // Only the current owner is left out of the transfer candidates.
        excludeList.add(groupManagerMobilePhone);
        intent.putExtra("group_member_filtered_list", listFilter(memberList, excludeList));
        startActivityForResult(intent, REQUEST_SET_NEW_OWNER);
    }

    public void showAllGroupMember() {
        // Hands over the owner and member list as loaded so far.
        GroupMemberListActivity.launcher(this, groupId, groupManagerMobilePhone, groupName, memberList);
    }

    private void cleanMessage() {
        mHintDialog.setContent(R.string.group_chat_clean_history).setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the local history; no server call is made.
                IMGroupManager.getInstance().cleanHistoryMessage(conversationType,groupId);
                mHintDialog.dismiss();
            }
        }).show();
    }

    private void deleteGroup() {
        mHintDialog.setContent(R.string.group_confirm_dismiss).setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed right after the request is sent; on success the local
                // conversation and messages are cleared, GroupDismissOrQuit is posted and the
                // screen closes.
                Api.dismissGroup(GroupReqBuilder.buildBasicParams(groupId), new EntityOb<Object>(context, bindToLifecycle()) {
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        if (isSuccess) {
                            IMGroupManager.getInstance().clearConversationAndMessage(groupId,conversationType);
                            EventBus.getDefault().post(new GroupDismissOrQuit());
                            finish();
                        }
                        else
                            ToastManager.getInstance().show(message);
                    }
                });
                mHintDialog.dismiss();
            }
        }).show();
    }

    private void quitGroup() {
        mHintDialog.setContent(R.string.group_confirm_quit).setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same flow as dismissing, but calls the quit endpoint.
                Api.quitGroup(GroupReqBuilder.buildBasicParams(groupId), new EntityOb<Object>(context, bindToLifecycle()) {
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        if (isSuccess) {
                            IMGroupManager.getInstance().clearConversationAndMessage(groupId,conversationType);
                            EventBus.getDefault().post(new GroupDismissOrQuit());
                            finish();
                        }
                        else
                            ToastManager.getInstance().show(message);
                    }
                });
                mHintDialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds a new list of members whose mobile, taken as a string, is not in exclude; for members
     * A, B and C with exclude [A] it returns [B, C], and it returns an empty list for a null or
     * empty source or a null exclude.
     */
    private ArrayList<GroupMember> listFilter(ArrayList<GroupMember> source, ArrayList<String> exclude) {
        ArrayList<GroupMember> list = new ArrayList<>();
        if (source == null || source.isEmpty() || exclude == null) {
            return list;
        }
        for (GroupMember groupMember : source) {
            if (!exclude.contains(String.valueOf(groupMember.mobile))) {
                list.add(groupMember);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that comes back without an Intent is ignored, even RESULT_OK.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_GROUP_MEMBER && resultCode == RESULT_OK) {
            // Member changes are applied by querying the group again.
            reloadData();
        } else if (requestCode == REQUEST_REMOVE_GROUP_MEMBER && resultCode == RESULT_OK) {
            reloadData();
        } else if (requestCode == REQUEST_SET_NEW_OWNER && resultCode == RESULT_OK) {
            // The new owner is applied at once, so refreshView hides the owner-only rows before
            // the reload finishes; subscribers then get GroupManagerTransfer.
            groupManagerMobilePhone = data.getStringExtra("group_manager_id");
            refreshView();
            loadData();
            EventBus.getDefault().post(new GroupManagerTransfer());
        } else if (requestCode == REQUEST_EDIT_GROUP_NOTICE && resultCode == RESULT_OK) {
            // The notice is patched locally without a reload.
            lastGroupNoticeContent = data.getStringExtra("group_notice");
            mNotice.setValue(lastGroupNoticeContent);
        } else if (requestCode == REQUEST_SET_GROUP_VALIDATE && resultCode == RESULT_OK) {
            // A missing extra counts as no validation.
            ifvalidate = data.getBooleanExtra("group_validate",false);
            mValidate.setValue(ifvalidate?"需要验证":"允许任何人");
        }
    }

}
