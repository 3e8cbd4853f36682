/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.model.UIConversation (no registry serves the SDK):
 * a conversation as the list shows it, titled from the user/group info cache.
 */
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private Uri iconUrl;
    private int unReadMessageCount;
    private boolean isTop;
    private long uiConversationTime;
    private MessageContent messageContent;
    private int latestMessageId;
    private String conversationSenderId;
    private CharSequence conversationContent;
    private Conversation.ConversationNotificationStatus notificationStatus;
    private boolean gathered;

    public static UIConversation obtain(Conversation conversation, boolean gathered) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.conversationTargetId = conversation.getTargetId();
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.isTop = conversation.isTop();
        ui.uiConversationTime = conversation.getSentTime();
        ui.messageContent = conversation.getLatestMessage();
        ui.latestMessageId = conversation.getLatestMessageId();
        ui.conversationSenderId = conversation.getSenderUserId();
        ui.notificationStatus = conversation.getNotificationStatus();
        ui.gathered = gathered;
        ui.conversationContent = RongIM.getContentSummary(conversation.getLatestMessage());
        String title = conversation.getConversationTitle();
        if (gathered) {
            title = conversation.getConversationType().getName();
        } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (user != null) {
                title = user.getName();
                ui.iconUrl = user.getPortraitUri();
            }
        } else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null) {
                title = group.getName();
                ui.iconUrl = group.getPortraitUri();
            }
        }
        ui.uiConversationTitle = title == null ? conversation.getTargetId() : title;
        return ui;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public boolean isTop() {
        return isTop;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public String getConversationSenderId() {
        return conversationSenderId;
    }

    public CharSequence getConversationContent() {
        return conversationContent;
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    /** True for a row that stands for all conversations of its type (an aggregated row). */
    public boolean getConversationGatherState() {
        return gathered;
    }
}
