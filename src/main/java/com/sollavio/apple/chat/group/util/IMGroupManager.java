/*
 * A lazily built singleton that wraps RongIM calls: refreshing the group and group-member caches,
 * setting a conversation's notification and top flags, and clearing messages or whole
 * conversations. All these calls pass null callbacks, so their results are not reported back here.
 * It also keeps an in-memory group-invite unread count. Every change to that count goes through
 * one setter that notifies the registered observers. The count is not stored anywhere else, so it
 * starts at 0 for each new instance.
 */
package com.sollavio.apple.chat.group.util;

import android.net.Uri;

import com.sollavio.apple.chat.group.observer.IGroupInviteUnReadObserver;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group operations on the IM side: the group and member caches, conversation flags and local
 * history.
 */
public class IMGroupManager {
    /**
     * volatile is needed for the double-checked lock in getInstance, so other threads see a fully
     * constructed instance.
     */
    private volatile static IMGroupManager instance = null;
    /**
     * 群邀请未读数
     */
    private int mGroupInviteUnreadCount = 0;
    /**
     * 群邀请未读数的观察者
     */
    private final List<IGroupInviteUnReadObserver> mObservers = new CopyOnWriteArrayList<>();

    private IMGroupManager() {
    }

    public static IMGroupManager getInstance() {
        // The unlocked first check skips synchronization once the instance exists; the second
        // check inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (IMGroupManager.class) {
                if (instance == null) {
                    instance = new IMGroupManager();
                }
            }
        }
        return instance;
    }

    // 更新群组缓存
    public void updateGroupInfoCache(String groupId, String groupName, Uri portraitUri) {
        // A new Group object with the given id, name and portrait is handed to
        // refreshGroupInfoCache.
        RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, groupName, portraitUri));
    }

    // 更新群成员缓存（群昵称）
    public void updateGroupMemberInfoCache(String groupId, String userId, String nickname) {
        RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(groupId, userId, nickname));
    }

    // 免打扰
    public void setConversationNotificationStatus(Conversation.ConversationType conversationType, String targetId, boolean isNotify) {
        // true maps to NOTIFY and false to DO_NOT_DISTURB.
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId,
                isNotify ? Conversation.ConversationNotificationStatus.NOTIFY : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                null);
    }

    // 置顶
    public void setConversationToTop(Conversation.ConversationType conversationType, String targetId, boolean isTop) {
        RongIM.getInstance().setConversationToTop(conversationType, targetId, isTop, null);
    }

    // 清除聊天记录（本地和远端）
    public void cleanHistoryMessage(Conversation.ConversationType conversationType, String targetId) {
        RongIM.getInstance().clearMessages(conversationType, targetId, null);
        // Uses the current time as the cutoff, so remote messages sent up to this moment are
        // cleared, while the local clear above covers this device.
        RongIMClient.getInstance().cleanRemoteHistoryMessages(conversationType, targetId, System.currentTimeMillis(), null);
    }

    // 删除会话及其消息
    public void clearConversationAndMessage(String targetId, Conversation.ConversationType conversationType) {
        // Messages are cleared before the conversation entry is removed.
        RongIM.getInstance().clearMessages(conversationType, targetId, null);
        RongIM.getInstance().removeConversation(conversationType, targetId, null);
    }

    public int getGroupInviteUnreadCount() {
        return mGroupInviteUnreadCount;
    }

    // 收到群邀请通知：未读数加一
    public void addGroupInviteUnreadCount() {
        // Goes through the setter so observers are told: a count of 2 becomes 3 and each observer
        // receives 3.
        setGroupInviteUnreadCount(mGroupInviteUnreadCount + 1);
    }

    // 打开群验证：未读数清零
    public void clearGroupInviteUnreadCount() {
        setGroupInviteUnreadCount(0);
    }

    /**
     * The field is written before observers run, so an observer reading getGroupInviteUnreadCount
     * sees the new value. Observers are called even when the value doesn't change, for example
     * clearing when the count is already 0.
     */
    private void setGroupInviteUnreadCount(int count) {
        mGroupInviteUnreadCount = count;
        // CopyOnWriteArrayList iterates a snapshot, so an observer may add or remove observers
        // during this loop without a ConcurrentModificationException.
        for (IGroupInviteUnReadObserver observer : mObservers) {
            observer.onCountChanged(count);
        }
    }

    public void addGroupInviteUnReadObserver(IGroupInviteUnReadObserver observer) {
        // Duplicates are not checked: an observer added twice is notified twice, and each remove
        // drops one occurrence.
        mObservers.add(observer);
    }

    public void removeGroupInviteUnReadObserver(IGroupInviteUnReadObserver observer) {
        mObservers.remove(observer);
    }
}
