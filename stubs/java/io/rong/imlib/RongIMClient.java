/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient (no registry serves the SDK).
 *
 * One process, all in memory: a static store holds every message of every user, so a test may
 * connect as one user, send, then connect as the other and see the messages.
 *
 * - connect(token): a token the app's backend stand-in issued is looked up in a token -> user id
 *   registry that the backend fills with registerToken(token, userId). An empty token or one
 *   nobody registered is refused (onTokenIncorrect).
 * - sendMessage stores a copy per owner: the sender's copy (SEND) and the target's copy (RECEIVE,
 *   unread). For groups the target copies go to the members the kit learned (setGroupMembers, fed by
 *   the app's group members provider); members learned later get the group's earlier messages. A
 *   private message to a user who blacklisted the sender fails with REJECTED_BY_BLACKLIST.
 * - Receive listeners hear a message at once when its owner is the connected user, otherwise when
 *   that owner connects (as offline messages, with the count still to come).
 * - Conversation lists, unread counts, history, search, delete, clear, top and notification status
 *   are computed from the stored copies of the connected user.
 * - Hooks for the backend stand-in: registerToken, setGroupMuted (a muted member's group message
 *   fails with FORBIDDEN_IN_GROUP) and deliverFromServer (group notifications, friend-request
 *   notices sent by the server).
 * - Callbacks are called synchronously, except downloadMedia (a background download, results on
 *   the main thread).
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.common.FileUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    // ---------------------------------------------------------------- callback types

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** Old (2.x) send callback, keyed by message id. */
    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public abstract static class DownloadMediaCallback extends ResultCallback<String> {
        public abstract void onProgress(int progress);
    }

    public abstract static class GetBlacklistCallback extends ResultCallback<String[]> {
    }

    public abstract static class RemoveFromBlacklistCallback extends OperationCallback {
    }

    public abstract static class AddToBlackCallback extends OperationCallback {
    }

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        IPC_DISCONNECT(-2, "not connected"),
        PARAMETER_ERROR(-3, "the parameter is error"),
        REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
        NOT_IN_GROUP(22406, "not in group"),
        FORBIDDEN_IN_GROUP(22408, "forbidden in group"),
        RC_NET_CHANNEL_INVALID(30001, "Socket does not exist"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        RC_MEDIA_EXCEPTION(34002, "media download failed");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public enum MediaType {
        IMAGE, AUDIO, VIDEO, FILE
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            DISCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(31004, "Token is incorrect."),
            SERVER_INVALID(32061, "Server is invalid.");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many more offline messages follow this one */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    // ---------------------------------------------------------------- the store

    private static final class Record {
        final String owner;
        final Message message;
        /** the sender's own copy of a group message, used to back-fill members learned later */
        final boolean original;
        boolean delivered;

        Record(String owner, Message message, boolean original) {
            this.owner = owner;
            this.message = message;
            this.original = original;
        }
    }

    private static final class State {
        boolean top;
        boolean removed;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
    }

    private static final Object LOCK = new Object();
    private static final List<Record> sRecords = new ArrayList<>();
    private static final Map<String, State> sStates = new HashMap<>();
    private static final Map<String, Set<String>> sBlacklists = new HashMap<>();
    private static final Map<String, String> sTokens = new HashMap<>();
    private static final Map<String, Set<String>> sGroupMembers = new HashMap<>();
    /** groupId -> muted members (the backend's group mutes) */
    private static final Map<String, Set<String>> sGroupMuted = new HashMap<>();
    private static int sNextMessageId = 1;
    private static long sLastTime;

    private static String sCurrentUserId;
    private static ConnectionStatusListener.ConnectionStatus sStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static Context sContext;
    private static String sAppKey;

    private static OnReceiveMessageListener sReceiveListener;
    private static final List<OnReceiveMessageListener> sReceiveListeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatusListener sConnectionStatusListener;
    private static TypingStatusListener sTypingStatusListener;
    private static final List<Runnable> sStoreListeners = new CopyOnWriteArrayList<>();

    private static final RongIMClient INSTANCE = new RongIMClient();

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    /** Stand-in hook for the app's backend stand-in: the token it issued belongs to userId. */
    public static void registerToken(String token, String userId) {
        synchronized (LOCK) {
            sTokens.put(token, userId);
        }
    }

    /**
     * Stand-in hook for the kit: the members of a group, as the app's group members provider
     * reported them. Members not seen before get copies of the group's earlier messages.
     */
    public static void setGroupMembers(String groupId, Collection<String> userIds) {
        List<Record> added = new ArrayList<>();
        synchronized (LOCK) {
            Set<String> members = sGroupMembers.get(groupId);
            if (members == null) {
                members = new LinkedHashSet<>();
                sGroupMembers.put(groupId, members);
            }
            for (String userId : userIds) {
                if (userId == null || !members.add(userId)) {
                    continue;
                }
                for (Record record : new ArrayList<>(sRecords)) {
                    Message m = record.message;
                    if (record.original && m.getConversationType() == Conversation.ConversationType.GROUP
                            && groupId.equals(m.getTargetId()) && !userId.equals(m.getSenderUserId())
                            && findCopy(userId, m) == null) {
                        added.add(storeReceivedCopy(userId, m, groupId));
                    }
                }
            }
        }
        deliver(added);
        notifyStoreChanged();
    }

    /** Stand-in hook for the app's backend stand-in: mutes or unmutes a member of a group. */
    public static void setGroupMuted(String groupId, String userId, boolean muted) {
        synchronized (LOCK) {
            Set<String> set = sGroupMuted.get(groupId);
            if (set == null) {
                set = new HashSet<>();
                sGroupMuted.put(groupId, set);
            }
            if (muted) {
                set.add(userId);
            } else {
                set.remove(userId);
            }
        }
    }

    /**
     * Stand-in hook for the app's backend stand-in: a message the server sends on behalf of
     * senderId (group notifications, friend-request notices). Each owner (for a group: every member
     * the kit learned when owners is null) gets a received copy, delivered now if connected.
     */
    public static void deliverFromServer(String senderId, Conversation.ConversationType type, String targetId,
                                         MessageContent content, Collection<String> owners) {
        List<Record> received = new ArrayList<>();
        synchronized (LOCK) {
            Message message = Message.obtain(targetId, type, content);
            long now = nextTime();
            message.setSenderUserId(senderId);
            message.setSentTime(now);
            message.setReceivedTime(now);
            Collection<String> to = owners;
            if (to == null) {
                Set<String> members = sGroupMembers.get(targetId);
                to = members == null ? new ArrayList<String>() : new ArrayList<>(members);
            }
            for (String owner : to) {
                received.add(storeReceivedCopy(owner, message,
                        type == Conversation.ConversationType.PRIVATE ? senderId : targetId));
            }
        }
        deliver(received);
        notifyStoreChanged();
    }

    /** Stand-in hook for the kit's list views: run when the stored messages change. */
    public static void addStoreChangedListener(Runnable listener) {
        sStoreListeners.add(listener);
    }

    public static void removeStoreChangedListener(Runnable listener) {
        sStoreListeners.remove(listener);
    }

    // ---------------------------------------------------------------- connection

    public static RongIMClient connect(String token, ConnectCallback callback) {
        boolean known;
        synchronized (LOCK) {
            known = token != null && sTokens.containsKey(token);
        }
        if (!known) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return INSTANCE;
        }
        String userId;
        synchronized (LOCK) {
            userId = sTokens.get(token);
            sCurrentUserId = userId;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(userId);
        }
        List<Record> pending = new ArrayList<>();
        synchronized (LOCK) {
            for (Record record : sRecords) {
                if (record.owner.equals(userId) && !record.delivered
                        && record.message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    pending.add(record);
                }
            }
        }
        deliver(pending);
        notifyStoreChanged();
        return INSTANCE;
    }

    public String getCurrentUserId() {
        return sCurrentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return sStatus;
    }

    public void logout() {
        disconnect();
    }

    public void disconnect() {
        synchronized (LOCK) {
            sCurrentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        notifyStoreChanged();
    }

    private static void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        sStatus = status;
        ConnectionStatusListener listener = sConnectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListeners.add(listener);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        sTypingStatusListener = listener;
    }

    // ---------------------------------------------------------------- sending

    public Message sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        return send(message, callback);
    }

    public Message sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        return send(message, callback);
    }

    /** Old (2.x) form. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final SendMessageCallback callback) {
        return send(Message.obtain(targetId, type, content), new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }

            @Override
            public void onError(Message message, ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
            }
        });
    }

    private Message send(Message message, IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getContent() == null) {
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return message;
        }
        String sender = sCurrentUserId;
        if (sender == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(message, ErrorCode.IPC_DISCONNECT);
            }
            return message;
        }
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        boolean persisted = tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0;
        List<Record> received = new ArrayList<>();
        boolean rejected;
        ErrorCode error;
        synchronized (LOCK) {
            long now = nextTime();
            message.setSenderUserId(sender);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(now);
            message.setReceivedTime(now);
            message.setRead(true);
            message.setContent(message.getContent());
            message.setMessageId(persisted ? sNextMessageId++ : -1);
            String target = message.getTargetId();
            Conversation.ConversationType type = message.getConversationType();
            Set<String> targetBlacklist = sBlacklists.get(target);
            rejected = type == Conversation.ConversationType.PRIVATE && targetBlacklist != null && targetBlacklist.contains(sender);
            Set<String> muted = type == Conversation.ConversationType.GROUP ? sGroupMuted.get(target) : null;
            boolean forbidden = muted != null && muted.contains(sender);
            rejected = rejected || forbidden;
            error = forbidden ? ErrorCode.FORBIDDEN_IN_GROUP : ErrorCode.REJECTED_BY_BLACKLIST;
            message.setSentStatus(rejected ? Message.SentStatus.FAILED : Message.SentStatus.SENT);
            if (persisted) {
                Record own = new Record(sender, message, type != Conversation.ConversationType.PRIVATE);
                own.delivered = true;
                sRecords.add(own);
                stateFor(sender, type, target).removed = false;
            }
            if (!rejected) {
                if (type == Conversation.ConversationType.PRIVATE) {
                    if (!target.equals(sender)) {
                        received.add(storeReceivedCopy(target, message, sender));
                    }
                } else {
                    Set<String> members = sGroupMembers.get(target);
                    if (members == null) {
                        members = new LinkedHashSet<>();
                        sGroupMembers.put(target, members);
                    }
                    members.add(sender);
                    for (String member : members) {
                        if (!member.equals(sender)) {
                            received.add(storeReceivedCopy(member, message, target));
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        if (rejected) {
            if (callback != null) {
                callback.onError(message, error);
            }
        } else {
            if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
            }
            if (callback != null) {
                callback.onSuccess(message);
            }
            deliver(received);
        }
        notifyStoreChanged();
        return message;
    }

    private static long nextTime() {
        long now = System.currentTimeMillis();
        // keeps sent times strictly increasing, so ordering by time is the sending order
        sLastTime = now > sLastTime ? now : sLastTime + 1;
        return sLastTime;
    }

    /** Stores the target owner's copy of a sent message; call with LOCK held. */
    private static Record storeReceivedCopy(String owner, Message sent, String conversationTarget) {
        Message copy = sent.copy();
        copy.setMessageId(sNextMessageId++);
        copy.setTargetId(conversationTarget);
        copy.setMessageDirection(Message.MessageDirection.RECEIVE);
        copy.setSentStatus(Message.SentStatus.SENT);
        copy.setReceivedTime(System.currentTimeMillis());
        MessageTag tag = sent.getContent().getClass().getAnnotation(MessageTag.class);
        copy.setRead(tag != null && (tag.flag() & 2) == 0);
        Record record = new Record(owner, copy, false);
        if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0) {
            sRecords.add(record);
            stateFor(owner, copy.getConversationType(), conversationTarget).removed = false;
        }
        return record;
    }

    private static Record findCopy(String owner, Message original) {
        for (Record record : sRecords) {
            Message m = record.message;
            if (record.owner.equals(owner) && m.getSentTime() == original.getSentTime()
                    && m.getContent() == original.getContent()) {
                return record;
            }
        }
        return null;
    }

    /** Hands copies owned by the connected user to the receive listeners. */
    private static void deliver(List<Record> records) {
        List<Record> now = new ArrayList<>();
        synchronized (LOCK) {
            for (Record record : records) {
                if (!record.delivered && record.owner.equals(sCurrentUserId)) {
                    record.delivered = true;
                    now.add(record);
                }
            }
        }
        for (int i = 0; i < now.size(); i++) {
            Message message = now.get(i).message;
            int left = now.size() - 1 - i;
            OnReceiveMessageListener listener = sReceiveListener;
            if (listener != null) {
                listener.onReceived(message, left);
            }
            for (OnReceiveMessageListener l : sReceiveListeners) {
                l.onReceived(message, left);
            }
        }
    }

    /** Stand-in hook: runs the store-changed listeners (the kit calls it when cached names change). */
    public static void notifyStoreChanged() {
        if (sStoreListeners.isEmpty()) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : sStoreListeners) {
                    listener.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    // ---------------------------------------------------------------- conversations

    private static String key(String owner, Conversation.ConversationType type, String targetId) {
        return owner + '\u0001' + type.name() + '\u0001' + targetId;
    }

    /** Call with LOCK held. */
    private static State stateFor(String owner, Conversation.ConversationType type, String targetId) {
        String key = key(owner, type, targetId);
        State state = sStates.get(key);
        if (state == null) {
            state = new State();
            sStates.put(key, state);
        }
        return state;
    }

    /** The connected user's copies in one conversation, oldest first; call with LOCK held. */
    private static List<Record> records(Conversation.ConversationType type, String targetId) {
        List<Record> result = new ArrayList<>();
        String owner = sCurrentUserId;
        if (owner == null) {
            return result;
        }
        for (Record record : sRecords) {
            Message m = record.message;
            if (record.owner.equals(owner) && m.getConversationType() == type && m.getTargetId().equals(targetId)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Builds the connected user's conversation, or null when it has no messages and is not pinned. */
    private static Conversation buildConversation(Conversation.ConversationType type, String targetId) {
        State state = sStates.get(key(sCurrentUserId, type, targetId));
        if (state != null && state.removed) {
            return null;
        }
        List<Record> list = records(type, targetId);
        if (list.isEmpty() && (state == null || !state.top)) {
            return null;
        }
        Conversation conversation = Conversation.obtain(type, targetId, null);
        if (state != null) {
            conversation.setTop(state.top);
            conversation.setNotificationStatus(state.status);
        }
        int unread = 0;
        for (Record record : list) {
            if (record.message.getMessageDirection() == Message.MessageDirection.RECEIVE && !record.message.isRead()) {
                unread++;
            }
        }
        conversation.setUnreadMessageCount(unread);
        if (!list.isEmpty()) {
            fillLatest(conversation, list.get(list.size() - 1).message);
        }
        return conversation;
    }

    private static void fillLatest(Conversation conversation, Message latest) {
        conversation.setLatestMessage(latest.getContent());
        conversation.setLatestMessageId(latest.getMessageId());
        conversation.setObjectName(latest.getObjectName());
        conversation.setSenderUserId(latest.getSenderUserId());
        conversation.setSentTime(latest.getSentTime());
        conversation.setReceivedTime(latest.getReceivedTime());
    }

    /** All conversations of the connected user in the given types (all types when none given), pinned first, newest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        synchronized (LOCK) {
            String owner = sCurrentUserId;
            if (owner == null) {
                return result;
            }
            Set<Conversation.ConversationType> wanted = types == null || types.length == 0
                    ? null : new HashSet<>(Arrays.asList(types));
            Map<String, Conversation.ConversationType> keys = new LinkedHashMap<>();
            for (Record record : sRecords) {
                if (record.owner.equals(owner)) {
                    keys.put(record.message.getTargetId() + '\u0001' + record.message.getConversationType().name(),
                            record.message.getConversationType());
                }
            }
            String prefix = owner + '\u0001';
            for (Map.Entry<String, State> entry : sStates.entrySet()) {
                if (entry.getKey().startsWith(prefix) && entry.getValue().top) {
                    String[] parts = entry.getKey().split("\u0001", 3);
                    keys.put(parts[2] + '\u0001' + parts[1], Conversation.ConversationType.valueOf(parts[1]));
                }
            }
            for (Map.Entry<String, Conversation.ConversationType> entry : keys.entrySet()) {
                if (wanted != null && !wanted.contains(entry.getValue())) {
                    continue;
                }
                String targetId = entry.getKey().substring(0, entry.getKey().lastIndexOf('\u0001'));
                Conversation conversation = buildConversation(entry.getValue(), targetId);
                if (conversation != null) {
                    result.add(conversation);
                }
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return result;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        List<Conversation> list = getConversationList(types);
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        Conversation conversation;
        synchronized (LOCK) {
            conversation = buildConversation(type, targetId);
        }
        if (callback != null) {
            callback.onSuccess(conversation);
        }
    }

    /** Takes the conversation off the list; its messages stay, and a new message brings it back. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        synchronized (LOCK) {
            State state = stateFor(sCurrentUserId, type, targetId);
            state.removed = true;
            state.top = false;
        }
        notifyStoreChanged();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        synchronized (LOCK) {
            sRecords.removeAll(records(type, targetId));
        }
        notifyStoreChanged();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Deletes the connected user's messages of the conversation sent at or before recordTime. */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime, OperationCallback callback) {
        if (sCurrentUserId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            }
            return;
        }
        synchronized (LOCK) {
            for (Record record : records(type, targetId)) {
                if (record.message.getSentTime() <= recordTime) {
                    sRecords.remove(record);
                }
            }
        }
        notifyStoreChanged();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        synchronized (LOCK) {
            State state = stateFor(sCurrentUserId, type, targetId);
            state.top = isTop;
            if (isTop) {
                state.removed = false;
            }
        }
        notifyStoreChanged();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        synchronized (LOCK) {
            stateFor(sCurrentUserId, type, targetId).status = status;
        }
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        Conversation.ConversationNotificationStatus status;
        synchronized (LOCK) {
            State state = sStates.get(key(sCurrentUserId, type, targetId));
            status = state == null ? Conversation.ConversationNotificationStatus.NOTIFY : state.status;
        }
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    /**
     * History of a conversation, newest first: count messages older than oldestMessageId
     * (-1 or 0 for the newest ones).
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> result = new ArrayList<>();
        synchronized (LOCK) {
            List<Record> list = records(type, targetId);
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message m = list.get(i).message;
                if (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> list = getHistoryMessages(type, targetId, oldestMessageId, count);
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (LOCK) {
            for (Record record : records(type, targetId)) {
                record.message.setRead(true);
            }
        }
        notifyStoreChanged();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    // ---------------------------------------------------------------- search

    /** The text a keyword search looks in: text, rich-content title and body, file name. */
    private static String searchableText(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getTitle() + " " + ((RichContentMessage) content).getContent();
        } else if (content instanceof FileMessage) {
            return ((FileMessage) content).getName();
        }
        return null;
    }

    private static boolean matches(Message message, String keyword, Set<String> objectNames) {
        if (objectNames != null && !objectNames.contains(message.getObjectName())) {
            return false;
        }
        String text = searchableText(message.getContent());
        return text != null && !TextUtils.isEmpty(keyword) && text.toLowerCase().contains(keyword.toLowerCase());
    }

    /** Conversations with messages of the given object names whose text contains keyword. */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        Set<String> names = objectNames == null ? null : new HashSet<>(Arrays.asList(objectNames));
        List<SearchConversationResult> results = new ArrayList<>();
        for (Conversation conversation : getConversationList(types)) {
            int count = 0;
            Message newest = null;
            synchronized (LOCK) {
                for (Record record : records(conversation.getConversationType(), conversation.getTargetId())) {
                    if (matches(record.message, keyword, names)) {
                        count++;
                        newest = record.message;
                    }
                }
            }
            if (count > 0) {
                // the conversation is reported with its newest matching message
                fillLatest(conversation, newest);
                SearchConversationResult result = new SearchConversationResult();
                result.setConversation(conversation);
                result.setMatchCount(count);
                results.add(result);
            }
        }
        if (callback != null) {
            callback.onSuccess(results);
        }
    }

    /**
     * Messages of one conversation whose text contains keyword, newest first, sent before
     * beginTime (0: from the newest), at most count (0: no limit).
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime,
                               ResultCallback<List<Message>> callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        List<Message> result = new ArrayList<>();
        synchronized (LOCK) {
            List<Record> list = records(type, targetId);
            for (int i = list.size() - 1; i >= 0; i--) {
                Message m = list.get(i).message;
                if ((beginTime <= 0 || m.getSentTime() < beginTime) && matches(m, keyword, null)) {
                    result.add(m);
                    if (count > 0 && result.size() >= count) {
                        break;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    // ---------------------------------------------------------------- blacklist

    public void addToBlacklist(String userId, OperationCallback callback) {
        if (sCurrentUserId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            }
            return;
        }
        synchronized (LOCK) {
            Set<String> set = sBlacklists.get(sCurrentUserId);
            if (set == null) {
                set = new LinkedHashSet<>();
                sBlacklists.put(sCurrentUserId, set);
            }
            set.add(userId);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        if (sCurrentUserId == null) {
            if (callback != null) {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            }
            return;
        }
        synchronized (LOCK) {
            Set<String> set = sBlacklists.get(sCurrentUserId);
            if (set != null) {
                set.remove(userId);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void getBlacklist(GetBlacklistCallback callback) {
        if (sCurrentUserId == null) {
            fail(callback, ErrorCode.IPC_DISCONNECT);
            return;
        }
        String[] ids;
        synchronized (LOCK) {
            Set<String> set = sBlacklists.get(sCurrentUserId);
            ids = set == null ? new String[0] : set.toArray(new String[0]);
        }
        if (callback != null) {
            callback.onSuccess(ids);
        }
    }

    // ---------------------------------------------------------------- media

    /**
     * Downloads url (http, https or file) into the media download folder on a background thread;
     * progress and the result (the local path) come on the main thread.
     */
    public void downloadMedia(Conversation.ConversationType type, String targetId, MediaType mediaType, final String url,
                              final DownloadMediaCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(url) || sContext == null) {
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.isEmpty()) {
            name = Integer.toHexString(url.hashCode());
        }
        final File target = new File(FileUtils.getMediaDownloadDir(sContext),
                mediaType.name().toLowerCase() + "_" + Integer.toHexString(url.hashCode()) + "_" + name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                final int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onProgress(percent);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(target.getAbsolutePath());
                            }
                        }
                    });
                } catch (final Exception e) {
                    target.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(ErrorCode.RC_MEDIA_EXCEPTION);
                            }
                        }
                    });
                }
            }
        }, "rong-download").start();
    }

    private static void fail(ResultCallback<?> callback, ErrorCode code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
}
