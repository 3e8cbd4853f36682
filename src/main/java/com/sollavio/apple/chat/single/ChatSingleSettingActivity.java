/*
 * Shows and edits the settings of a one-to-one chat with the user whose id arrives as the
 * "targetId" intent extra. onCreate builds the title bar. initViews then wires each row to a
 * RongIM call or to another screen. loadData fills the avatar, the do-not-disturb switch and the
 * pin label from RongIM state. The switch and the pin row share state with loadData:
 * noDisturbListener is created in initViews but attached only in loadData's callbacks, and isTop
 * is read and flipped by both the pin click and the conversation lookup, so initViews must run
 * before loadData. Results from the profile screen (request 990) and the share screen (request 99)
 * are passed back to this screen's caller in onActivityResult.
 */
package com.sollavio.apple.chat.single;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.SelectCreateGroupActivity;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ToastManager;
import com.kyleduo.switchbutton.SwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ChatSingleSettingActivity extends BaseActivity {

    /**
     * Id of the other user. It is the PRIVATE conversation id for every RongIM call here, and
     * loadData also uses it as the phone key for the friend lookup.
     */
    private String targetId;

    private SelectableRoundedImageView ivHead;
    private TextView tvSearch;
    private SwitchButton switchNoDisturb;
    private TextView tvTop;
    private TextView tvShare;
    private TextView tvDeleteHistory;
    /**
     * Created in initViews but attached to switchNoDisturb only after loadData has read the stored
     * status.
     */
    private CompoundButton.OnCheckedChangeListener noDisturbListener;
    /**
     * Current pinned state. It starts false, is set by loadData from the conversation, and is
     * flipped only by the pin click's success callback.
     */
    private boolean isTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_single_setting);
        targetId = getIntent().getStringExtra("targetId");

        HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("聊天设置");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initViews must run first, because loadData's callbacks write to the views it finds and
        // attach the listener it creates.
        initViews();
        loadData();
    }

    private void initViews() {
        ivHead = (SelectableRoundedImageView) findView(R.id.ivHead);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 990 is matched in onActivityResult, which forwards that screen's
                // result data to this activity's caller.
                ChatUserInfoActivity.startActivity(ChatSingleSettingActivity.this, targetId, 990);
            }
        });
        ImageView ivAdd = (ImageView) findView(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands targetId to the group-creation screen.
                SelectCreateGroupActivity.launcherForAddOtherMemberCreateGroup(context, targetId);
            }
        });
        tvSearch = (TextView) findView(R.id.tvSearch);
        switchNoDisturb = (SwitchButton) findView(R.id.switchNoDisturb);
        tvTop = (TextView) findView(R.id.tvTop);
        tvShare = (TextView) findView(R.id.tvShare);
        tvDeleteHistory = (TextView) findView(R.id.tvDeleteHistory);

        noDisturbListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch maps to DO_NOT_DISTURB and an unchecked one to NOTIFY. The
                // toast in onSuccess follows the status RongIM returns, not the switch position.
                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId,
                        isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                        new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                            @Override
                            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                                    ToastManager.getInstance().show("消息免打扰已开启");
                                } else {
                                    ToastManager.getInstance().show("消息免打扰已关闭");
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                // On failure the switch stays where the user moved it.
                                ToastManager.getInstance().show("消息免打扰设置失败");
                            }
                        });
            }
        };


        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMessageActivity.launch(context, targetId);
            }
        });

        tvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current isTop. isTop and the label change only in
                // onSuccess, so a failed call leaves both as they were.
                RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, targetId, !isTop, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        // isTop still holds the pre-click value here, so true means the call just
                        // unpinned. For example, isTop=true sends false, and this branch then
                        // shows the unpin toast, relabels the row to pin and sets isTop=false.
                        if (isTop) {
                            ToastManager.getInstance().show("取消置顶成功");
                            tvTop.setText("会话置顶");
                            isTop = false;
                        } else {
                            ToastManager.getInstance().show("置顶成功");
                            tvTop.setText("取消置顶");
                            isTop = true;
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        ToastManager.getInstance().show("操作失败");
                    }
                });
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareFriendActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE);
                // Request code 99: when sharing returns RESULT_OK, onActivityResult finishes this
                // screen too.
                startActivityForResult(intent, 99);
            }
        });

        tvDeleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog noticeDialog = new NoticeDialog(context);
                noticeDialog.setMessage("确定要删除聊天记录吗");
                noticeDialog.setEnterClickListener(new NoticeDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog) {
                        // The dialog is dismissed before the clear calls, which report back
                        // asynchronously.
                        dialog.dismiss();
                        // Local history is cleared and a toast reports the outcome. The remote
                        // cleanup below is issued right after, without waiting for this call, and
                        // its result is not reported because it has a null callback.
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                ToastManager.getInstance().show("删除成功");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                ToastManager.getInstance().show("删除失败");
                            }
                        });
                        // The current time is the cutoff, so server-side messages sent up to now
                        // are removed.
                        RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, System.currentTimeMillis(), null);
                    }
                });
                noticeDialog.show();
            }
        });
    }

    private void loadData() {
        // The avatar comes from RongIM's user cache first. If the user isn't cached, the friend
        // list is searched with targetId as the phone. If that also finds nothing, ivHead keeps
        // its layout image.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (userInfo == null) {
            FriendBean friendBean = FriendDataManager.getInstance().getFriendByPhone(targetId);
            if (friendBean != null) {
                ImageLoader.getInstance().load(context, ivHead, friendBean.getIMAvatar(), R.drawable.rc_default_portrait);
            }
        } else {
            ImageLoader.getInstance().load(context, ivHead, userInfo.getPortraitUri().toString(), R.drawable.rc_default_portrait);
        }
        // The switch listener is attached only after the initial state is set, so that setting it does not trigger an update
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    switchNoDisturb.setChecked(true);
                } else {
                    switchNoDisturb.setChecked(false);
                }
                switchNoDisturb.setOnCheckedChangeListener(noDisturbListener);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // If the status can't be read, the switch shows off. The listener is still
                // attached so the user can set it.
                switchNoDisturb.setChecked(false);
                switchNoDisturb.setOnCheckedChangeListener(noDisturbListener);
            }
        });

        RongIM.getInstance().getConversation(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A null conversation leaves isTop unchanged, which is false on first load.
                if (conversation != null) {
                    isTop = conversation.isTop();
                }
                if (isTop) {
                    tvTop.setText("取消置顶");
                } else {
                    tvTop.setText("会话置顶");
                }
                // The pin row is enabled in both callbacks, each time after its label has been
                // set.
                tvTop.setEnabled(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                tvTop.setText("会话置顶");
                tvTop.setEnabled(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on. Cancelled ones leave this screen and its own result
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 990) {
                // Forwards the profile screen's data and stays open, so the caller receives it
                // once the user leaves this screen.
                setResult(Activity.RESULT_OK, data);
            } else if (requestCode == 99) {
                // A successful share closes this screen as well, returning RESULT_OK without data.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
