/*
 * Stand-in for RongCloud IMKit 2.x's io.rong.imkit.RongIMClientWrapper (no registry serves the
 * SDK): the old client API the older app version calls, over the same in-memory RongIMClient store.
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClientWrapper {
    static final RongIMClientWrapper INSTANCE = new RongIMClientWrapper();

    private RongIMClientWrapper() {
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
        return RongIMClient.getInstance().sendMessage(type, targetId, content, pushContent, pushData, callback);
    }

    public void getBlacklist(RongIMClient.GetBlacklistCallback callback) {
        RongIMClient.getInstance().getBlacklist(callback);
    }

    public void removeFromBlacklist(String userId, RongIMClient.RemoveFromBlacklistCallback callback) {
        RongIMClient.getInstance().removeFromBlacklist(userId, callback);
    }

    public void addToBlacklist(String userId, RongIMClient.AddToBlackCallback callback) {
        RongIMClient.getInstance().addToBlacklist(userId, callback);
    }
}
