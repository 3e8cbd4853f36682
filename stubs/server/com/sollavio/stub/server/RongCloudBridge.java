// Part of the stand-in for the app's backend (stubs/server): what the backend tells the IM cloud
// (the RongCloud stand-in io.rong.imlib.RongIMClient of the same process), as RongCloud's server
// API would: tokens, friend-request notices, group members, mutes, group notifications and command
// notifications (group invitations; the circle's likes, comments and reminders).
package com.sollavio.stub.server;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;

/**
 * Messages from the server reach the clients on the main thread, as the IM client hands them.
 */
class RongCloudBridge implements ChatEndpoints.ImCloud {

    @Override
    public void imToken(String token, String userId) {
        RongIMClient.registerToken(token, userId);
    }

    @Override
    public void contactNotification(final String operation, final String from, final String to, final String message) {
        main(() -> RongIMClient.deliverFromServer(from, Conversation.ConversationType.PRIVATE, to,
                ContactNotificationMessage.obtain(operation, from, to, message), java.util.Collections.singletonList(to)));
    }

    @Override
    public void groupMembers(final String groupId, String groupName, final List<String> members) {
        main(() -> RongIMClient.setGroupMembers(groupId, members));
    }

    @Override
    public void groupMuted(final String groupId, final String userId, final boolean muted) {
        RongIMClient.setGroupMuted(groupId, userId, muted);
    }

    @Override
    public void groupNotification(final String operatorId, final String groupId, final String operation,
                                  final String data, final String message) {
        main(() -> RongIMClient.deliverFromServer(operatorId, Conversation.ConversationType.GROUP, groupId,
                GroupNotificationMessage.obtain(operatorId, operation, data, message), null));
    }

    @Override
    public void commandNotification(final String from, final String to, final String name, final String data) {
        main(() -> RongIMClient.deliverFromServer(from, Conversation.ConversationType.PRIVATE, to,
                CommandNotificationMessage.obtain(name, data), java.util.Collections.singletonList(to)));
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
