/*
 * Keeps local group data in step with incoming group notification messages. Depending on the
 * operation string, it either reloads the group's info and members through IMGroupProvider or
 * deletes the local conversation and its messages through IMGroupManager. A lazily created
 * singleton holds both helpers, fetched once in the private constructor. Other content types and
 * unlisted operations are ignored. Exceptions raised during processing are logged, not thrown.
 */
package com.sollavio.apple.chat.group.handler;

import android.util.Log;

import com.sollavio.apple.chat.group.util.IMGroupManager;
import com.sollavio.apple.chat.group.util.IMGroupProvider;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupNotificationMessageData;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GroupNotificationMessage;

import java.util.List;

public class GroupNtfMsgHandler {
    private static final String TAG = "GroupNtfMsgHandler";
    private final IMGroupManager mImGroupManager;
    private final IMGroupProvider mImGroupProvider;

    /**
     * The volatile modifier lets the double-checked locking in getInstance publish a fully
     * constructed object to other threads.
     */
    private static volatile GroupNtfMsgHandler instance;

    private GroupNtfMsgHandler() {
        mImGroupManager = IMGroupManager.getInstance();
        mImGroupProvider = IMGroupProvider.getInstance();
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static GroupNtfMsgHandler getInstance() {
        if (instance == null) {
            synchronized (GroupNtfMsgHandler.class) {
                if (instance == null) {
                    instance = new GroupNtfMsgHandler();
                }
            }
        }
        return instance;
    }

    public void handleMessage(Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof GroupNotificationMessage) {
            GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) messageContent;
            Log.d(TAG, "onReceived GroupNotificationMessage:" + groupNotificationMessage.getMessage() + "::" + groupNotificationMessage.getOperation());
            // The message's target id serves as the group id for every action below.
            final String groupID = message.getTargetId();
            try {
                final String currentID = RongIM.getInstance().getCurrentUserId();
                // Stays null if the JSON data fails to parse. The Kicked and Rename branches check
                // for null, and the other operations never read the data.
                GroupNotificationMessageData reciveData = null;
                try {
                    Gson gson = new Gson();
                    reciveData = gson.fromJson(groupNotificationMessage.getData(), GroupNotificationMessageData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Operation names are matched case-sensitively, so "kicked" would match no branch
                // and nothing would happen. A null operation throws here and is logged by the
                // outer catch.
                if (groupNotificationMessage.getOperation().equals("Create")) {
                    //"INFO:您创建了群组。"
                    mImGroupProvider.updateGroupInfoAndMember(groupID);
                } else if (groupNotificationMessage.getOperation().equals("Dismiss")) {
                    //"INFO:该群已解散。"
                    mImGroupManager.clearConversationAndMessage(groupID, Conversation.ConversationType.GROUP);
                } else if (groupNotificationMessage.getOperation().equals("Kicked")) {
                    //"INFO:您已被踢出群聊。"
                    boolean isHasMe = false;
                    // If the current user is among the targets, say [a, me], the loop stops at me
                    // and the local conversation is wiped. With no parsed data or only other
                    // targets, the group is reloaded instead.
                    if (reciveData != null) {
                        List<String> memberIdList = reciveData.getTargetUserIds();
                        if (memberIdList != null) {
                            for (String userId : memberIdList) {
                                if (currentID.equals(userId)) {
                                    isHasMe = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (isHasMe) {
                        //删除本地会话及所有消息
                        mImGroupManager.clearConversationAndMessage(groupID, Conversation.ConversationType.GROUP);
                    } else {
                        //更新群成员
                        mImGroupProvider.updateGroupInfoAndMember(groupID);
                    }

                } else if (groupNotificationMessage.getOperation().equals("Add")) {
                    //"INFO:XXX加入群聊。"
                    mImGroupProvider.updateGroupInfoAndMember(groupID);
                } else if (groupNotificationMessage.getOperation().equals("Quit")) {
                    //"INFO:XXX退出群聊。"
                    if (!currentID.equals(groupNotificationMessage.getOperatorUserId())) {
                        // Skipped when the operator is the current user, so only someone else
                        // quitting triggers a reload.
                        mImGroupProvider.updateGroupInfoAndMember(groupID);
                    }
                } else if (groupNotificationMessage.getOperation().equals("Rename")) {
                    //"INFO:群名称已改为：XXX。"
                    String newGroupName = null;
                    // The new name is read, and local group data is reloaded to pick it up.
                    if (reciveData != null) {
                        newGroupName = reciveData.getTargetGroupName();
                    }
                    mImGroupProvider.updateGroupInfoAndMember(groupID);
                } else if (groupNotificationMessage.getOperation().equals("Transfer")) {
                    // Transfer, SetManager and RemoveManager each trigger the same full reload of
                    // group info and members.
                    mImGroupProvider.updateGroupInfoAndMember(groupID);
                } else if (groupNotificationMessage.getOperation().equals("SetManager")) {
                    mImGroupProvider.updateGroupInfoAndMember(groupID);
                } else if (groupNotificationMessage.getOperation().equals("RemoveManager")) {
                    mImGroupProvider.updateGroupInfoAndMember(groupID);
                }

            } catch (Exception e) {
                // Catches failures such as a null current user id or a null operation, logging the
                // message and stack trace without rethrowing.
                Log.d(TAG, "onReceived process GroupNotificationMessage catch exception:" + e.getMessage());
                e.printStackTrace();
            }

        }
    }
}
