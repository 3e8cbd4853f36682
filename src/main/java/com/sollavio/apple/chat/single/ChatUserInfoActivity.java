/*
 * Shows the profile of one user, picked by the phone number passed in the "mobilephone" extra, and
 * offers actions on that user. init reads the extras and calls loadUserInfo. When the server
 * answers, it stores userInfo, and updateUserInfo then lays out one of three modes: own profile,
 * friend (status "20") or stranger. Each action (chat, calls, blacklist, delete, add friend,
 * alias, tags, permissions) first calls the server API. Where needed it then syncs the Rong IM
 * local state and reloads the profile. Changes go back to the caller through setResult, as an
 * "action" extra. The methods share userInfo, which stays null until the first load, plus
 * mIsBlackList and chooseTagList.
 */
package com.sollavio.apple.chat.single;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.apple.chat.base.RongHelper;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.dialog.SimpleInputDialog;
import com.sollavio.apple.circle.PersonalCircleActivity;
import com.sollavio.apple.circle.SetLimitActivity;
import com.sollavio.apple.circle.TagOptActivity;
import com.sollavio.apple.circle.model.ItemTag;
import com.sollavio.apple.circle.view.BottomChooseDialog;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.CommonDialog;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.request.RequestOptions;

import io.rong.callkit.RongCallAction;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 人的信息
 */
public class ChatUserInfoActivity extends TitleBaseActivity {
    SelectableRoundedImageView userPortraitIv;
    TextView userDisplayNameTv;
    TextView profileTvDetailNickName;
    TextView userIDTv;
    TextView phoneTv;
    TextView profileSivDetailSign;
    LinearLayout profileBtnDetailStartChat;
    LinearLayout chatGroupLl;
    LinearLayout layoutMoments;
    LinearLayout layoutMomentsImg;
    @SuppressLint("Recycle")
    LinearLayout profileBtnDetailStartVideo;
    LinearLayout profileBtnDetailStartVoice;
    View vAlias;
    View vSign;
    TextView profileSivDetailAlias;
    TextView tvTag;
    View vTag;
    View vLimit;

    LinearLayout addFriendBtn;
    LinearLayout vTip;

    /**
     * Null until the first successful searchUserInfo response, so most actions return early while
     * it is null; each reload replaces it.
     */
    private UserBean userInfo;
    private String mMobilePhone;
    /**
     * Derived in updateUserInfo from userInfo.isBlackList == 1; the more-menu negates it to choose
     * between adding to and removing from the blacklist.
     */
    private boolean mIsBlackList;    //是否是黑名单
    /**
     * Only set when opened through the three-argument startActivity; it picks the group-flavoured
     * default text in showAddFriendDialog.
     */
    private String mFromGroupName;    //群聊
    /**
     * Current tag labels for the target user, filled by loadTag and replaced on return from
     * TagOptActivity; passed back to TagOptActivity as its starting selection.
     */
    HashSet<String> chooseTagList = new HashSet<>();  //标签


    /**
     * Plain launch by phone number; the caller gets no result.
     */
    public static void startActivity(Context context, String mobilePhone) {
        Intent intent = new Intent(context, ChatUserInfoActivity.class);
        intent.putExtra("mobilephone", mobilePhone);
        context.startActivity(intent);
    }

    /**
     * Launch for result, so the caller can read the "action" extra ("addToBlack",
     * "removeFromBlack", "removeFromFriends", "addToFriends" or "updateInfo") that later actions
     * put through setResult.
     */
    public static void startActivity(Activity context, String mobilePhone, int code) {
        Intent intent = new Intent(context, ChatUserInfoActivity.class);
        intent.putExtra("mobilephone", mobilePhone);
        context.startActivityForResult(intent, code);
    }

    /**
     * Launch from a group context; the group name goes into the default friend-invitation text.
     */
    public static void startActivity(Context context, String mobilePhone, String mFromGroupName) {
        Intent intent = new Intent(context, ChatUserInfoActivity.class);
        intent.putExtra("mobilephone", mobilePhone);
        intent.putExtra("fromGroupName", mFromGroupName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_user_info;
    }

    @Override
    protected void init() {
        // Binding first attaches the @OnClick handler before any view is touched.
        ButterKnife.bind(this);
        setTitleText("个人信息");
        setRightIv(R.drawable.icon_chat_userdetail_more);
        // The more icon stays hidden until updateUserInfo reaches the friend branch, so the menu
        // that reads userInfo can only be opened after a profile has loaded.
        getIvRight().setVisibility(View.GONE);

        mMobilePhone = getIntent().getStringExtra("mobilephone");
        mFromGroupName = getIntent().getStringExtra("fromGroupName");
        // The first load shows the loading indicator; reloads after actions pass false and refresh
        // quietly.
        loadUserInfo(true);
        // Tags are fetched only for other users; on the own profile loadTag never runs, so vTag is
        // never made visible here.
        if (!TextUtils.equals(mMobilePhone, UserInfoManger.getUserInfo().mobilePhone)) {
            loadTag();
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadUserInfo(final boolean showLoading) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("id", mMobilePhone);

        Api.searchUserInfo(params, new EntityOb<UserBean>(ChatUserInfoActivity.this) {
            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {
                    startLoading();
                }
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, UserBean data, String message) {
                if (showLoading) {
                    stopLoading();
                }
                if (isSuccess && data != null) {
                    userInfo = data;
                    updateUserInfo();
                }
            }
        });
    }

    @OnClick({R.id.profile_btn_detail_add_friend, R.id.profile_btn_detail_start_chat,
            R.id.profile_iv_detail_user_portrait, R.id.profile_tv_detail_phone,
            R.id.profile_btn_detail_start_video, R.id.profile_btn_detail_start_voice, R.id.titlebar_right_iv,
            R.id.vAlias, R.id.vTag, R.id.vLimit,})
    public void onViewClicked(View view) {
        // Every branch that needs the profile either checks userInfo itself or calls a method that
        // returns early when it is null.
        switch (view.getId()) {
            case R.id.profile_btn_detail_add_friend:
                showAddFriendDialog();
                break;
            case R.id.profile_btn_detail_start_chat:
                startChat();
                break;
            case R.id.profile_btn_detail_start_video:
                startVideo();
                break;
            case R.id.profile_btn_detail_start_voice:
                startVoice();
                break;
            case R.id.profile_iv_detail_user_portrait:
                // A missing profile and an empty avatar URL both give the same toast and no
                // preview.
                if (userInfo == null || TextUtils.isEmpty(userInfo.avatar)) {
                    showToast("抱歉,未能获取到头像");
                    return;
                }
                PicturePreviewActivity.preview(ChatUserInfoActivity.this, userInfo.avatar);
                break;
            case R.id.profile_tv_detail_phone:
                toCallPhone();
                break;
            case R.id.vAlias:
                toSetAliasName();
                break;
            case R.id.vTag:
                toSetTag();
                break;
            case R.id.vLimit:
                toSetLimit();
                break;
            case R.id.titlebar_right_iv:
                // The three labels appear in the same order as positions 0, 1 and 2 in the
                // listener. The middle label follows isBlackList, and position 1 toggles the
                // current state.
                new BottomChooseDialog(context, new BottomChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {  //权限
                            toSetLimit();
                        } else if (position == 1) {  //加入或移除黑名单
                            // Example: when mIsBlackList is true this passes false, and
                            // toBlackList goes straight to deleteBlack with no confirmation; only
                            // adding asks first.
                            toBlackList(!mIsBlackList);
                        } else if (position == 2) {  //删除联系人
                            deleteFromContact();
                        }
                    }
                }, "朋友权限", userInfo.isBlackList == 1 ? "移除黑名单" : "加入黑名单", "删除联系人").show();
                break;
        }
    }

    //朋友权限
    private void toSetLimit() {
        // Uses mMobilePhone rather than userInfo, so it also works before the profile has loaded.
        Intent intent = new Intent(context, SetLimitActivity.class);
        intent.putExtra("targetId", mMobilePhone);
        startActivity(intent);
    }

    //更新个人主页显示
    @SuppressLint("SetTextI18n")
    private void updateUserInfo() {
        // A non-empty avatar URL is loaded with the default head as placeholder and error image;
        // an empty one shows the default head directly.
        String avatar = userInfo.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().load(this, avatar, userPortraitIv, new RequestOptions().placeholder(R.drawable.icon_default_chat_head)
                    .error(R.drawable.icon_default_chat_head));
        } else {
            ImageLoader.getInstance().load(this, R.drawable.icon_default_chat_head, userPortraitIv);
        }

        mIsBlackList = userInfo.isBlackList == 1;
        // With a remark set, the remark becomes the main name and the nickname moves to a second
        // line prefixed "昵称: ". Without one, the nickname is the main name and the second line is
        // hidden and cleared, so stale text from an earlier remark cannot remain.
        if (TextUtils.isEmpty(userInfo.remark)) {
            userDisplayNameTv.setText(userInfo.nickName);
            profileTvDetailNickName.setVisibility(View.GONE);
            profileTvDetailNickName.setText("");
        } else {
            userDisplayNameTv.setText(userInfo.remark);
            profileTvDetailNickName.setVisibility(View.VISIBLE);
            profileTvDetailNickName.setText("昵称: " + userInfo.nickName);
        }

        // A missing myid shows as the label followed by a blank, not "null".
        String myId = TextUtils.isEmpty(userInfo.myid) ? "" : userInfo.myid;
        userIDTv.setText(getString(R.string.seal_mine_my_account_nickname) + " " + myId);

        String phoneTxt = getString(R.string.seal_mine_my_account_phone_number) + " " + userInfo.mobilePhone;
        phoneTv.setText(phoneTxt);
        profileSivDetailSign.setText(userInfo.sign);


        //个人模式
        if (TextUtils.equals(mMobilePhone, UserInfoManger.getUserInfo().mobilePhone)) {
            vAlias.setVisibility(View.GONE);
            vSign.setVisibility(View.GONE);
            vLimit.setVisibility(View.GONE);
            layoutMoments.setVisibility(View.VISIBLE);
            getIvRight().setVisibility(View.GONE);
            getPyqRuKouCover();
            // Listeners are set again on every refresh, and each replaces the one before. The
            // three branches pass different flag pairs to PersonalCircleActivity: (true,false)
            // here, (false,true) for friends and (false,false) for strangers.
            layoutMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalCircleActivity.startActivity(context, true, false, mMobilePhone);
                }
            });
        } else {
            vAlias.setVisibility(View.VISIBLE);
            vSign.setVisibility(View.VISIBLE);
            vLimit.setVisibility(View.VISIBLE);
            profileSivDetailAlias.setText(userInfo.remark);

            // Within the friend branch, a blacklisted user loses the video and voice buttons and
            // shows vTip instead. The chat group and more icon are shown there, while the
            // add-friend button is hidden.
            if (TextUtils.equals("20", userInfo.status)) {
                //好友模式
                if (userInfo.isBlackList == 1) {
                    profileBtnDetailStartVideo.setVisibility(View.GONE);
                    profileBtnDetailStartVoice.setVisibility(View.GONE);
                    vTip.setVisibility(View.VISIBLE);
                } else {
                    profileBtnDetailStartVideo.setVisibility(View.VISIBLE);
                    profileBtnDetailStartVoice.setVisibility(View.VISIBLE);
                    vTip.setVisibility(View.GONE);
                }
                chatGroupLl.setVisibility(View.VISIBLE);
                addFriendBtn.setVisibility(View.GONE);
                getIvRight().setVisibility(View.VISIBLE);
                layoutMoments.setVisibility(View.VISIBLE);
                getPyqRuKouCover();
                layoutMoments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalCircleActivity.startActivity(context, false, true, mMobilePhone);
                    }
                });
            } else {
                profileBtnDetailStartVideo.setVisibility(View.VISIBLE);
                profileBtnDetailStartVoice.setVisibility(View.VISIBLE);
                chatGroupLl.setVisibility(View.GONE);
                vTip.setVisibility(View.GONE);
                getIvRight().setVisibility(View.GONE);
                // Compares against the user logged into Rong IM, not the profile owner in
                // UserInfoManger, to hide "add friend" on oneself; userInfo.mobilePhone must be
                // non-null here.
                if (userInfo.mobilePhone.equals(RongIM.getInstance().getCurrentUserId())) {
                    addFriendBtn.setVisibility(View.GONE);
                } else {
                    addFriendBtn.setVisibility(View.VISIBLE);
                }
                layoutMoments.setVisibility(View.VISIBLE);
                layoutMoments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalCircleActivity.startActivity(context, false, false, mMobilePhone);
                    }
                });
            }
        }
    }

    //设置别名
    private void toSetAliasName() {
        // The alias is set by phone number from the loaded profile. Request code 9 is handled in
        // onActivityResult, which reloads the profile and reports "updateInfo".
        if (userInfo == null) {
            return;
        }
        Intent intent = new Intent(context, ChatSetLabelActivity.class);
        intent.putExtra("targetId", userInfo.mobilePhone);
        startActivityForResult(intent, 9);
    }


    //设置标签
    private void toSetTag() {
        if (userInfo == null) {
            return;
        }
        // Sends the current set as the starting selection. Request code 8 comes back with the new
        // set under the same "chooseTagList" key.
        Intent intent = new Intent(context, TagOptActivity.class);
        intent.putExtra("chooseTagList", chooseTagList);
        intent.putExtra("targetId", mMobilePhone);
        startActivityForResult(intent, 8);
    }

    //加入到黑名单
    private void toBlackList(boolean isToBlack) {
        // Only adding asks for confirmation; the negative button does nothing, so cancelling
        // leaves everything unchanged.
        if (isToBlack) {   //加入黑名单
            CommonDialog commonDialog = new CommonDialog.Builder()
                    .setContentMessage(getString(R.string.profile_add_to_blacklist_tips))
                    .setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, Bundle bundle) {
                            addBlack();
                        }

                        @Override
                        public void onNegativeClick(View view, Bundle bundle) {

                        }
                    }).build();
            commonDialog.show(getSupportFragmentManager(), null);
        } else {    //解除黑名单
            deleteBlack();
        }
    }

    //加入到黑名单
    private void addBlack() {
        if (userInfo == null) {
            return;
        }

        // The server call comes first, and local IM state changes only after it succeeds.
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("blackmobilePhone", userInfo.mobilePhone);
        Api.addBlack(params, new EntityOb<List<UserBean>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<UserBean> data, String message) {
                // On success the profile reloads, then the target is dropped from the cached
                // friend list and added to the Rong IM blacklist. The private conversation's local
                // messages and its remote history up to now are cleared, the conversation is
                // removed, and the friend cache is refreshed. A server error message is shown as a
                // toast and nothing local changes.
                if (isSuccess) {
                    showToast("拉黑成功");
                    loadUserInfo(false);
                    FriendDataManager.getInstance().delFriendList(userInfo.mobilePhone);
                    RongIM.getInstance().addToBlacklist(userInfo.mobilePhone, null);
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userInfo.mobilePhone, null);
                    RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, userInfo.mobilePhone, System.currentTimeMillis(), null);
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userInfo.mobilePhone, null);
                    FriendDataManager.getInstance().refresh();
                    Intent intent = new Intent();
                    intent.putExtra("action", "addToBlack");
                    setResult(RESULT_OK, intent);
                } else {
                    showToast(message);
                }
            }
        });
    }

    //解除黑名单
    private void deleteBlack() {
        if (userInfo == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("blackmobilePhone", userInfo.mobilePhone);
        Api.deleteBlack(params, new EntityOb<List<UserBean>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<UserBean> data, String message) {
                if (isSuccess) {
                    // The Rong IM blacklist is updated only after the server succeeds. The success
                    // toast, reload, friend refresh and "removeFromBlack" result all wait for the
                    // Rong callback. If Rong reports an error, only the failure toast appears and
                    // the profile is not reloaded.
                    RongIM.getInstance().removeFromBlacklist(userInfo.mobilePhone, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            showToast("解除黑名单成功");
                            loadUserInfo(false);
                            FriendDataManager.getInstance().refresh();
                            Intent intent = new Intent();
                            intent.putExtra("action", "removeFromBlack");
                            setResult(RESULT_OK, intent);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            showToast("解除黑名单失败");
                        }
                    });
                } else {
                    showToast(message);
                }
            }
        });
    }

    private void deleteFromContact() {
        if (userInfo == null) {
            return;
        }
        // The confirmation text is formatted with the nickname; only the positive button goes on
        // to deleteFriend.
        CommonDialog commonDialog = new CommonDialog.Builder()
                .setContentMessage(this.getString(R.string.profile_remove_from_contact_tips_html_format, userInfo.nickName))
                .setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, Bundle bundle) {
                        deleteFriend();
                    }

                    @Override
                    public void onNegativeClick(View view, Bundle bundle) {

                    }
                }).build();
        commonDialog.show(getSupportFragmentManager(), null);
    }

    //删除好友
    private void deleteFriend() {
        if (userInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", userInfo.mobilePhone);
        Api.deleteFriend(params, new EntityOb<Object>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                // Same cleanup as blacklisting (cached friend entry, local and remote private
                // messages, conversation) but without touching the Rong IM blacklist. The profile
                // then reloads so the screen drops to the stranger layout once the server reports
                // the new status.
                if (isSuccess) {
                    ToastManager.getInstance().show("删除成功");
                    FriendDataManager.getInstance().delFriendList(userInfo.mobilePhone);
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userInfo.mobilePhone, null);
                    RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, userInfo.mobilePhone, System.currentTimeMillis(), null);
                    RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userInfo.mobilePhone, null);
                    loadUserInfo(false);
                    Intent intent = new Intent();
                    intent.putExtra("action", "removeFromFriends");
                    setResult(RESULT_OK, intent);
                } else {
                    ToastManager.getInstance().show("删除失败");
                }
            }
        });
    }

    //添加为朋友
    @SuppressLint("SetTextI18n")
    private void addFriendBean(String inviteContent) {
        if (userInfo == null) {
            return;
        }

        // Adding oneself is refused locally, before any request is made.
        if (userInfo.mobilePhone != null && userInfo.mobilePhone.equals(UserInfoManger.getUserInfo().mobilePhone)) {
            ToastManager.getInstance().show("不能添加自己");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", userInfo.mobilePhone);
        // The invitation text is sent as both "remark" and "message".
        params.put("remark", inviteContent);
        params.put("message", inviteContent);

        startLoading();
        Api.applyFriend(params, new EntityOb<FriendBean>(ChatUserInfoActivity.this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, FriendBean friendBean, String message) {
                // The response can arrive after the screen has closed; returning then avoids
                // stopping the loader or reloading on a destroyed activity.
                if (ChatUserInfoActivity.this.isDestroyed()) {
                    return;
                }
                stopLoading();

                // The server message is shown and the profile reloaded whether or not the request
                // succeeded; only success reports "addToFriends".
                ToastManager.getInstance().show(message);
                loadUserInfo(false);
                if (isSuccess) {
                    Intent intent = new Intent();
                    intent.putExtra("action", "addToFriends");
                    setResult(RESULT_OK, intent);
                }
            }
        });
    }


    /**
     * 开始聊天  (如果有别名用别名)
     */
    private void startChat() {
        if (userInfo == null) {
            return;
        }
        // The chat title is the remark when one is set, otherwise the nickname. finish() removes
        // this profile screen once the chat is started.
        String remark = userInfo.remark;
        if (!TextUtils.isEmpty(remark)) {
            RongIM.getInstance().startPrivateChat(this, userInfo.mobilePhone, remark);
        } else {
            RongIM.getInstance().startPrivateChat(this, userInfo.mobilePhone, userInfo.nickName);
        }
        finish();
    }


    /**
     * 开始实时语音
     */
    public void startVoice() {
        if (userInfo == null) {
            return;
        }
        // Returns early whenever RongHelper.isFriendButUnableChat reports true for this number.
        if (RongHelper.getInstance().isFriendButUnableChat(userInfo.mobilePhone, false, true)) {
            return;
        }
        RongCallSession currentSession = RongCallClient.getInstance().getCallSession();
        // A call session with a positive active time means a call is already in progress. The
        // toast names that call's media type, audio or other, whichever of the two buttons was
        // pressed.
        if (null != currentSession && currentSession.getActiveTime() > 0) {
            String msg = currentSession.getMediaType() == RongCallCommon.CallMediaType.AUDIO ? getString(R.string.rc_voip_call_audio_start_fail) : getString(R.string.rc_voip_call_video_start_fail);
            ToastManager.getInstance().show(msg);
            return;
        }

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // A call is launched only when there is an active network that is both connected and
        // available; otherwise a network error toast is shown.
        if (ni != null && ni.isConnected() && ni.isAvailable()) {
            // The intent is addressed by action and limited to this app's package.
            // FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application context.
            Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
            intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase(Locale.US));
            intent.putExtra("targetId", userInfo.mobilePhone);
            intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            getApplicationContext().startActivity(intent);
        } else {
            ToastManager.getInstance().show(getString(R.string.rc_voip_call_network_error));
        }
    }


    /**
     * 开始实时视频
     */
    public void startVideo() {
        if (userInfo == null) {
            return;
        }
        // Same guards as startVoice: helper check, an active call of either type, then network
        // state.
        if (RongHelper.getInstance().isFriendButUnableChat(userInfo.mobilePhone, false, true)) {
            return;
        }
        RongCallSession currentSession = RongCallClient.getInstance().getCallSession();
        if (null != currentSession && currentSession.getActiveTime() > 0) {
            String msg = currentSession.getMediaType() == RongCallCommon.CallMediaType.AUDIO ? getString(R.string.rc_voip_call_audio_start_fail) : getString(R.string.rc_voip_call_video_start_fail);
            ToastManager.getInstance().show(msg);
            return;
        }

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni != null && ni.isConnected() && ni.isAvailable()) {
            // Differs from startVoice only in the SINGLEVIDEO action.
            Intent intent = new Intent("io.rong.intent.action.voip.SINGLEVIDEO");
            intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase(Locale.US));
            intent.putExtra("targetId", userInfo.mobilePhone);
            intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            getApplicationContext().startActivity(intent);
        } else {
            ToastManager.getInstance().show(getString(R.string.rc_voip_call_network_error));
        }
    }


    /**
     * 添加朋友对话框
     */
    private void showAddFriendDialog() {
        SimpleInputDialog dialog = new SimpleInputDialog(this);
        dialog.setInputHint(getString(R.string.profile_add_friend_hint));
        dialog.setPositiveButton("确认", new SimpleInputDialog.InputDialogListener() {
            @Override
            public boolean onConfirmClicked(EditText inputEditText) {
                String inputContent = inputEditText.getText().toString();
                // An empty input gets a default invitation built from the current user's IM name,
                // and from mFromGroupName when the screen was opened from a group. Text the user
                // typed is sent unchanged.
                if (TextUtils.isEmpty(inputContent)) {
                    if (!TextUtils.isEmpty(mFromGroupName)) {
                        inputContent = getString(R.string.profile_invite_friend_description_has_group_format, mFromGroupName, UserInfoManger.getUserInfo().getIMName());
                    } else {
                        inputContent = getString(R.string.profile_invite_friend_description_format, UserInfoManger.getUserInfo().getIMName());
                    }
                }
                addFriendBean(inputContent);
                return true;
            }
        });
        dialog.show();
    }


    /**
     * 拨打电话
     */
    private void toCallPhone() {
        // Dials whatever text phoneTv currently shows, through ACTION_DIAL, which only opens the
        // dialer. Nothing happens when the view is empty.
        String phoneStr = phoneTv.getText().toString();
        if (!TextUtils.isEmpty(phoneTv.getText().toString())) {
            Uri data = Uri.parse("tel:" + phoneStr);
            Intent intent = new Intent(Intent.ACTION_DIAL, data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {

            if (requestCode == 9) {   //设置别名回来
                Intent intent = new Intent();
                intent.putExtra("action", "updateInfo");
                setResult(RESULT_OK, intent);
                loadUserInfo(false);
            } else if (requestCode == 8) {    //标签选择回来

                // The set is cleared first, so a missing extra or null data leaves no tags and a
                // blank tag line.
                chooseTagList.clear();
                if (data != null) {
                    HashSet<String> chooseList = (HashSet<String>) data.getSerializableExtra("chooseTagList");
                    if (chooseList != null) {
                        chooseTagList.addAll(chooseList);
                    }
                }


                // Joins the labels with a full-width comma and strips the trailing one. Example:
                // {"A","B"} becomes "A，B，" and then "A，B"; HashSet iteration order decides the
                // order. An empty set gives "".
                StringBuilder sb = new StringBuilder();
                if (!chooseTagList.isEmpty()) {
                    for (String item : chooseTagList) {
                        sb.append(item);
                        sb.append("，");
                    }
                }
                String str = sb.toString();
                if (str.endsWith("，")) {
                    str = str.substring(0, str.length() - 1);
                }
                tvTag.setText(str);
            }
        }
    }


    /**
     * Fetches the tags assigned to the target number. The callback clears and rebuilds
     * chooseTagList from the labels on every response without checking isSuccess, and a null list
     * leaves it empty.
     */
    private void loadTag() {

        Map<String, Object> map = new HashMap<>();
        map.put("friendphone", mMobilePhone);
        Api.circleTagListByUser(map, new EntityOb<List<ItemTag>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<ItemTag> data, String message) {
                if (data != null) {
                    showLog("data   " + data.size());
                }
                chooseTagList.clear();
                if (data != null) {
                    for (ItemTag itemTag : data) {
                        chooseTagList.add(itemTag.label);
                    }
                }
                // The tag row appears only after this first response, even when there are no tags.
                vTag.setVisibility(View.VISIBLE);

                // Same join as in onActivityResult: labels separated by "，" with the trailing
                // separator removed.
                StringBuilder sb = new StringBuilder();
                if (!chooseTagList.isEmpty()) {
                    for (String item : chooseTagList) {
                        sb.append(item);
                        sb.append("，");
                    }
                }
                String str = sb.toString();
                if (str.endsWith("，")) {
                    str = str.substring(0, str.length() - 1);
                }
                tvTag.setText(str);
            }
        });
    }


    /**
     * 获取朋友圈入口封面图片
     */
    private void getPyqRuKouCover() {
        // Loads cover images for the moments entry of mMobilePhone; it is called from the own and
        // friend branches of updateUserInfo.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mMobilePhone);

        Api.getPyqRuKouCover(params, new EntityOb<List<String>>(this) {
            @SuppressLint("WrongViewCast")
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<String> data, String message) {
                // On failure or null data the strip is left as it was. Otherwise old images are
                // removed first, so repeated refreshes do not stack, and an empty list leaves the
                // strip empty.
                if (isSuccess && data != null) {
                    layoutMomentsImg.removeAllViews();
                    int width = getResources().getDimensionPixelSize(R.dimen.itemHeight);
                    int dp5 = getResources().getDimensionPixelSize(R.dimen.list_padding);
                    if (!data.isEmpty()) {
                        for (String picUrl : data) {
                            ImageView img = new ImageView(ChatUserInfoActivity.this);
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Each URL gets one center-cropped image, as wide as
                            // R.dimen.itemHeight and as tall as the strip, with an
                            // R.dimen.list_padding right margin.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.rightMargin = dp5;
                            layoutMomentsImg.addView(img, layoutParams);
                            ImageLoader.getInstance().load(ChatUserInfoActivity.this.context, picUrl, img);
                        }
                    }
                }
            }
        });
    }
}
