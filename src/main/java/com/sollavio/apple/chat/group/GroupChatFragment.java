/*
 * Group conversation screen built on Rong's ConversationFragment. onCreateView reads the target
 * id, conversation type and title from the conversation URI and replaces the stock header with a
 * custom title bar. onViewCreated then observes GroupViewModel's group detail to reveal the detail
 * button, show the member count and cache each member's mute flag by mobile number. EventBus
 * events, registered in onCreate and unregistered in onDestroy, update the title and count,
 * re-query the group, close the screen, send notices as @all messages, or offer @-mention and mute
 * toggling on a long-pressed portrait. Typed text is sent with the mention info collected by
 * RongMentionManager.
 */
package com.sollavio.apple.chat.group;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupDetail;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.event.GroupChatPortraitLongIntercept;
import com.sollavio.apple.chat.group.event.GroupDismissOrQuit;
import com.sollavio.apple.chat.group.event.GroupManagerTransfer;
import com.sollavio.apple.chat.group.event.GroupMemberChange;
import com.sollavio.apple.chat.group.event.GroupNotice;
import com.sollavio.apple.chat.group.event.GroupRename;
import com.sollavio.apple.chat.group.event.GroupShutupChange;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.chat.group.util.GroupViewModel;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ViewModelProviders;
import com.sollavio.base.utils.ToastManager;

import io.rong.common.RLog;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupChatFragment extends ConversationFragment {
    private TextView mTitleTv;
    private String title;
    private String groupId;

    private ImageView mRightIv;
    private TextView mRightTv;
    private TextView mLeftTv;

    private GroupViewModel mGroupViewModel;
    private RongExtension rongExtension;
    private ListView listView;
    /**
     * Zero or less means the title shows without a count suffix.
     */
    private int groupMemberCount;

    /**
     * Maps a member's mobile number to their mute flag. It is rebuilt from each group detail and
     * patched after a successful mute toggle, so the long-press menu offers the opposite action.
     */
    private Map<String, Boolean> mMemberMap = new HashMap<>();

    /**
     * Null until setOnShowAnnounceBarListener is called; announcements arriving before then are
     * dropped.
     */
    private OnShowAnnounceListener onShowAnnounceListener;

    private Conversation.ConversationType conversationType;

    /**
     * Kept in a field so onResume can reinstall the same instance on RongMentionManager.
     */
    private IMentionedInputListener mMentionedInputListener;

    public GroupChatFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so events can arrive while no view exists;
        // refreshTitleText guards against a null title view for that reason.
        EventBus.getDefault().register(this);
        // The listener lives on a singleton, so the most recently resumed fragment wins, and it
        // holds a reference to this one until replaced.
        mMentionedInputListener = new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                // The mention picker receives only the group id; the chosen member reaches the
                // input through RongMentionManager, not through a result on this fragment.
                Intent intent=new Intent(getActivity(), MemberMentionedExActivity.class);
                intent.putExtra("group_id",groupId);
                startActivity(intent);
                return true;
            }
        };
        RongMentionManager.getInstance().setMentionedInputListener(mMentionedInputListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalling on resume puts this fragment's listener back on the singleton after another
        // conversation screen has replaced it.
        RongMentionManager.getInstance().setMentionedInputListener(mMentionedInputListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Uri uri = getUri();
        // groupId must be set here, before onViewCreated queries the view model and before any
        // event handler or menu action uses it.
        groupId = uri.getQueryParameter("targetId");
        // The path segment is mapped onto the enum name, e.g. "group" becomes GROUP. Locale.US
        // keeps the upper-casing independent of the device language, and an unknown segment makes
        // valueOf throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        title = uri.getQueryParameter("title");

        rongExtension = (RongExtension) v.findViewById(R.id.rc_extension);
        View messageListView = findViewById(v, R.id.rc_layout_msg_list);
        // The message list is looked up inside its container so setMessageListLast can scroll it.
        listView = (ListView) findViewById(messageListView, R.id.rc_list);

        // This must run before onViewCreated, because the observer there uses mRightTv, which is
        // only assigned here.
        initTitleBar(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGroupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        mGroupViewModel.getGroupBasicInfo().observe(this, new Observer<GroupDetail>() {
            @Override
            public void onChanged(GroupDetail groupDetail) {
                // A null detail hides the detail button again, so it only shows while group info
                // is loaded.
                if (groupDetail != null) {
                    mRightTv.setVisibility(View.VISIBLE);

                    if (getActivity() != null && getActivity().getIntent() != null) {
                        // The manager's phone number is written into the host activity's Intent
                        // under "extra_param_gmmp", so code holding that Intent can read it.
                        getActivity().getIntent().putExtra("extra_param_gmmp", groupDetail.groupManagerMobilePhone);
                    }

                    groupMemberCount = groupDetail.count;
                    refreshTitleText();
                    refreshMemberMap(groupDetail.listGroup);
                } else {
                    mRightTv.setVisibility(View.GONE);
                }
            }
        });
        // The initial query is issued only after the observer is attached.
        mGroupViewModel.queryGroupBaseInfo(getContext(), groupId, false);
    }

    private void refreshMemberMap(ArrayList<GroupMember> listGroup) {
        // A null or empty list leaves the previous map in place instead of clearing it.
        if (listGroup == null || listGroup.isEmpty()) {
            return;
        }

        mMemberMap.clear();

        for (GroupMember groupMember : listGroup) {
            // If a mobile number appears twice, the later entry's flag wins.
            mMemberMap.put(groupMember.mobile, groupMember.forbidden);
        }
    }

    private void initTitleBar(View v) {
        LinearLayout headBar = (LinearLayout) v.findViewById(R.id.title_layout);
        // The default header content is removed, and titlebar_layout is inflated with attachToRoot
        // false so it can be added explicitly.
        headBar.removeAllViews();
        View titlebar = LayoutInflater.from(getActivity()).inflate(R.layout.titlebar_layout, headBar, false);
        headBar.addView(titlebar);

        titlebar.findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mLeftTv = (TextView) titlebar.findViewById(R.id.titlebar_left_tv);
        mRightTv = (TextView) titlebar.findViewById(R.id.titlebar_right_tv);
        mTitleTv = (TextView) titlebar.findViewById(R.id.titlebar_title);
        mRightIv = (ImageView) titlebar.findViewById(R.id.titlebar_right_iv);

        // The detail button stays hidden until the first non-null group detail arrives.
        mRightTv.setVisibility(View.GONE);
        mTitleTv.setText(title);

        mRightTv.setBackground(getResources().getDrawable(R.drawable.seal_detail_group));
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetailActivity(groupId);
            }
        });
    }

    /**
     * For example, title "Team" with count 5 shows "Team(5)", while a count of 0 shows just
     * "Team". The null check covers events that arrive before initTitleBar has run.
     */
    private void refreshTitleText() {
        if (mTitleTv != null) {
            if (groupMemberCount > 0) {
                mTitleTv.setText(title + "(" + groupMemberCount + ")");
            } else {
                mTitleTv.setText(title);
            }
        }
    }

    private void toDetailActivity(String groupId) {
        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(GroupDismissOrQuit event) {
        // Finishes the host activity without inspecting the event's contents.
        getActivity().finish();
    }

    @Subscribe
    public void onEventMainThread(GroupRename event) {
        // Updates the cached title first, so refreshTitleText rebuilds the text with the current
        // count suffix.
        this.title = event.groupName;
        refreshTitleText();
    }
    @Subscribe
    public void onEventMainThread(GroupManagerTransfer event) {
        // A manager transfer or a mute change is handled by re-querying the group, so the detail
        // observer refreshes the member map and title.
        mGroupViewModel.queryGroupBaseInfo(groupId ,false);
    }
    @Subscribe
    public void onEventMainThread(GroupShutupChange event) {
        mGroupViewModel.queryGroupBaseInfo(groupId ,false);
    }

    @Subscribe
    public void onEventMainThread(GroupChatPortraitLongIntercept event) {
        // The Rong user id is used as the mobile number, matching the keys of mMemberMap.
        String mobile = event.userInfo.getUserId();

        boolean memberForbidden = false;

        // A member missing from the map counts as not muted, so the menu offers "禁言".
        if(mMemberMap.containsKey(mobile)){
            memberForbidden = mMemberMap.get(mobile);
        }

        String[] options = new String[2];
        options[0] = "@" + event.userInfo.getName();
        options[1] = memberForbidden ? "解除禁言" : "禁言";

        // memberForbidden may be assigned twice, so it is not effectively final; this copy lets
        // the anonymous listener capture it.
        boolean finalMemberForbidden = memberForbidden;

        OptionsPopupDialog.newInstance(getActivity(), options).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Item 0 is the @ option and item 1 the mute toggle, matching the options array.
                // The mute request sends the inverse of the cached flag, e.g. false sends true.
                if (which == 0) {
                    //@操作
                    RongMentionManager.getInstance().mentionMember(conversationType, groupId, mobile);
                } else if (which == 1) {
                    //禁言
                    Api.groupForbidden(GroupReqBuilder.buildGroupForbiddenParams(groupId, mobile, !finalMemberForbidden), new EntityOb<Object>(getContext().getApplicationContext()) {
                        @Override
                        public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                            // The application context keeps the request from holding the activity,
                            // and this check skips UI work once the fragment has been removed.
                            if (isAdded() && !isDetached()) {
                                if (isSuccess) {
                                    // The cache is updated only on success, so the next long-press
                                    // offers "解除禁言" after a successful mute.
                                    mMemberMap.put(mobile, !finalMemberForbidden);
                                    ToastManager.getInstance().show(data.toString());
                                } else {
                                    ToastManager.getInstance().show(message);
                                }
                            }
                        }
                    });

                }
            }
        })
                .show();
    }

    @Subscribe
    public void onEventMainThread(GroupNotice event) {
        // A null or empty notice sends nothing.
        if (TextUtils.isEmpty(event.groupNotice)) {
            return;
        }

        String newContent = "@所有人 " + event.groupNotice;
        TextMessage textMessage = TextMessage.obtain(newContent);

        // MentionedType.ALL with null user lists marks the message as mentioning everyone, to
        // match the "@所有人" prefix in the text.
        MentionedInfo mentionedInfo = new MentionedInfo(MentionedInfo.MentionedType.ALL, null, null);
        textMessage.setMentionedInfo(mentionedInfo);

        Message message = Message.obtain(getTargetId(), getConversationType(), textMessage);

        // With null callbacks, the send result is not observed here.
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }

    @Subscribe
    public void onEventMainThread(GroupMemberChange event) {
        // The count comes from the event directly, without re-querying the group.
        groupMemberCount = event.count;
        refreshTitleText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param message 当前的消息
     */
    @Override
    public void onReadReceiptStateClick(Message message) {

    }

    @Override
    public void onWarningDialog(String msg) {
        // The comparison uses the raw, case-sensitive path segment, so only a conversation whose
        // segment is exactly "chatroom" has its warning dialog suppressed.
        if (!getUri().getLastPathSegment().equals("chatroom")) {
            super.onWarningDialog(msg);
        }
    }

    @Override
    public void onShowAnnounceView(String announceMsg, String announceUrl) {
        // Without a registered listener, announcements are silently ignored.
        if (onShowAnnounceListener != null) {
            onShowAnnounceListener.onShowAnnounceView(announceMsg, announceUrl);
        }
    }

    @Override
    public void onShowStarAndTabletDialog(String dialogId) {
        showEvaluateDialog(dialogId);
    }

    private void showEvaluateDialog(String dialogId) {

    }

    @Override
    public List<IClickActions> getMoreClickActions() {
        // Copies the superclass actions into a new list; if the superclass returns null, an empty
        // list is returned instead.
        List<IClickActions> originActions = new ArrayList<IClickActions>();

        List<IClickActions> demoActions = super.getMoreClickActions();
        if (demoActions != null) {
            originActions.addAll(demoActions);
        }

        return originActions;
    }

    public void setOnShowAnnounceBarListener(OnShowAnnounceListener listener) {
        onShowAnnounceListener = listener;
    }

    public interface OnShowAnnounceListener {

        public void onShowAnnounceView(String announceMsg, String announceUrl);
    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup extensionBoard) {
        // Opening the plugin board or the emoticon board both scroll the message list to its end.
        setMessageListLast();
    }

    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
        setMessageListLast();
    }

    //发送文字
    @Override
    public void onSendToggleClick(View v, String text) {
        // Rejects null, empty and whitespace-only text; for example, "  " trims to "", which is
        // logged and not sent.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            TextMessage textMessage = TextMessage.obtain(text);
            MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
            if (mentionedInfo != null) {
                // A "-1" entry among the mentioned user ids sets the type to ALL; any other
                // mention list becomes PART.
                if (mentionedInfo.getMentionedUserIdList().contains("-1")) {
                    mentionedInfo.setType(MentionedInfo.MentionedType.ALL);
                } else {
                    mentionedInfo.setType(MentionedInfo.MentionedType.PART);
                }
                textMessage.setMentionedInfo(mentionedInfo);
            }
            Message message = Message.obtain(getTargetId(), getConversationType(), textMessage);
            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        } else {
            RLog.e("ConversationFragment", "text content must not be null");
        }
    }

    @Override
    public boolean showMoreClickItem() {
        return true;
    }

    private void setMessageListLast() {
        // Only scrolls while the extension panel is collapsed. The scroll is posted 100 ms later
        // on the list's own queue, so it runs after the toggle click returns, and selecting
        // getCount() targets the end of the list.
        if (!rongExtension.isExtensionExpanded()) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(listView.getCount());
                }
            }, 100);
        }
    }
}
