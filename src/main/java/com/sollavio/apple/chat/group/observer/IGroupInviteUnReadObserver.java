package com.sollavio.apple.chat.group.observer;

/**
 * Callback for changes in the unread group-invite count; receives the new total, not a delta.
 */
public interface IGroupInviteUnReadObserver {
    /**
     * 群邀请未读数变化通知
     *
     * @param count 群邀请未读数
     */
    void onCountChanged(int count);
}
