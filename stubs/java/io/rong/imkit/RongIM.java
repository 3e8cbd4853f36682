/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongIM (no registry serves the SDK).
 * The kit's front door over the in-memory RongIMClient store (see RongIMClient for what the store
 * does): providers and listeners the app registers, message templates, sending with the app's
 * send listener, and starting the conversation screens. Those start an activity with ACTION_VIEW
 * and the URI rong://<package>/conversation/<type>?targetId=..&title=.. (the app's host
 * activity declares the matching intent filter).
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spannable;
import android.view.View;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

    // ---------------------------------------------------------------- provider and listener types

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(String link);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public enum SentMessageErrorCode {
        UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_IN_GROUP(22406), NOT_IN_CHATROOM(23406),
        REJECTED_BY_BLACKLIST(405), NOT_FOLLOWED(29106);

        private final int code;

        SentMessageErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        static SentMessageErrorCode from(RongIMClient.ErrorCode errorCode) {
            for (SentMessageErrorCode value : values()) {
                if (value.code == errorCode.getValue()) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    public interface OnSendMessageListener {
        /** May change the message; returning null cancels the send. */
        Message onSend(Message message);

        /** @param errorCode null when the message went out */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface LocationProvider {
        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    // ---------------------------------------------------------------- registered state

    private static final RongIM INSTANCE = new RongIM();

    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo;
    private static GroupInfoProvider sGroupInfoProvider;
    private static boolean sCacheGroupInfo;
    private static GroupUserInfoProvider sGroupUserInfoProvider;
    private static boolean sCacheGroupUserInfo;
    private static ConversationBehaviorListener sConversationBehaviorListener;
    private static ConversationListBehaviorListener sConversationListBehaviorListener;
    private static LocationProvider sLocationProvider;
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> sTemplates = new HashMap<>();
    private static final Set<Class<? extends MessageContent>> sMessageTypes = new LinkedHashSet<>();
    private static boolean sKitListenerAdded;

    private OnSendMessageListener mSendMessageListener;
    private IGroupMembersProvider mGroupMembersProvider;
    private final Set<String> mAskedGroups = new HashSet<>();
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> mInputProviders = new HashMap<>();
    private UserInfo mCurrentUserInfo;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongContext.init(context);
        if (!sKitListenerAdded) {
            sKitListenerAdded = true;
            // the kit hands every received message to the registered extension modules
            RongIMClient.addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int left) {
                    for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                        module.onReceivedMessage(message);
                    }
                    return false;
                }
            });
        }
    }

    public static RongIM connect(String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            }

            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onConnect(userId);
                }
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
        return INSTANCE;
    }

    /** Registers how a message type is drawn; the content type comes from the provider's @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ProviderTag not found on " + provider.getClass().getName());
        }
        sTemplates.put(tag.messageContent(), provider);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new IllegalArgumentException("MessageTag not found on " + type.getName());
        }
        sMessageTypes.add(type);
    }

    /** The provider registered for a content type, or null. */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return sTemplates.get(type);
    }

    /** The one-line text the conversation list shows for a message. */
    @SuppressWarnings("unchecked")
    public static Spannable getContentSummary(MessageContent content) {
        if (content == null) {
            return new SpannableString("");
        }
        IContainerItemProvider.MessageProvider provider = sTemplates.get(content.getClass());
        if (provider != null) {
            Spannable summary = provider.getContentSummary(content);
            if (summary != null) {
                return summary;
            }
        }
        String text;
        if (content instanceof TextMessage) {
            text = ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            text = "[图片]";
        } else if (content instanceof VoiceMessage || content instanceof HQVoiceMessage) {
            text = "[语音]";
        } else if (content instanceof SightMessage) {
            text = "[小视频]";
        } else if (content instanceof LocationMessage) {
            text = "[位置]";
        } else if (content instanceof FileMessage) {
            text = "[文件] " + ((FileMessage) content).getName();
        } else if (content instanceof RichContentMessage) {
            text = "[图文] " + ((RichContentMessage) content).getTitle();
        } else if (content instanceof ContactMessage) {
            text = "[名片] " + ((ContactMessage) content).getName();
        } else if (content instanceof InformationNotificationMessage) {
            text = ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof ContactNotificationMessage) {
            text = ((ContactNotificationMessage) content).getMessage();
        } else if (content instanceof GroupNotificationMessage) {
            text = ((GroupNotificationMessage) content).getMessage();
        } else if (content instanceof CommandNotificationMessage) {
            text = ((CommandNotificationMessage) content).getName();
        } else {
            text = "";
        }
        return new SpannableString(text == null ? "" : text);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
        sCacheGroupInfo = isCacheGroupInfo;
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        sGroupUserInfoProvider = provider;
        sCacheGroupUserInfo = isCacheGroupUserInfo;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    public static boolean isCacheUserInfo() {
        return sCacheUserInfo;
    }

    public static GroupInfoProvider getGroupInfoProvider() {
        return sGroupInfoProvider;
    }

    public static boolean isCacheGroupInfo() {
        return sCacheGroupInfo;
    }

    public static GroupUserInfoProvider getGroupUserInfoProvider() {
        return sGroupUserInfoProvider;
    }

    public static boolean isCacheGroupUserInfo() {
        return sCacheGroupUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sConversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        sConversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return sConversationListBehaviorListener;
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return sLocationProvider;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    // ---------------------------------------------------------------- instance API

    public RongIMClientWrapper getRongIMClient() {
        return RongIMClientWrapper.INSTANCE;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendMessageListener = listener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        mGroupMembersProvider = provider;
        mAskedGroups.clear();
    }

    /**
     * Asks the app's group members provider (once per group) who is in a group, so that group
     * messages reach the members' stores.
     */
    public void requestGroupMembers(final String groupId) {
        IGroupMembersProvider provider = mGroupMembersProvider;
        if (provider == null || groupId == null || !mAskedGroups.add(groupId)) {
            return;
        }
        provider.getGroupMembers(groupId, new IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(List<UserInfo> members) {
                if (members == null) {
                    return;
                }
                List<String> ids = new ArrayList<>();
                for (UserInfo member : members) {
                    if (member != null) {
                        ids.add(member.getUserId());
                    }
                }
                RongIMClient.setGroupMembers(groupId, ids);
            }
        });
    }

    /** Old (2.x) input bar plugins, kept per conversation type. */
    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        mInputProviders.put(type, providers);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        start(context, new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /** Opens the conversation positioned at the message sent at fixedMsgSentTime. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, long fixedMsgSentTime) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.putExtra("indexMessageTime", fixedMsgSentTime);
        start(context, intent);
    }

    /** Opens the aggregated list of one conversation type. */
    public void startSubConversationList(Context context, Conversation.ConversationType type) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("subconversationlist")
                .appendQueryParameter("type", type.getName())
                .build();
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void start(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, wrap(callback));
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(toSend, pushContent, pushData,
                (IRongCallback.ISendMediaMessageCallback) wrap(callback));
    }

    private Message beforeSend(Message message) {
        if (message != null && message.getConversationType() == Conversation.ConversationType.GROUP) {
            requestGroupMembers(message.getTargetId());
        }
        OnSendMessageListener listener = mSendMessageListener;
        return listener == null || message == null ? message : listener.onSend(message);
    }

    /** Lets the app's send listener hear the outcome, then the caller's callback. */
    private IRongCallback.ISendMessageCallback wrap(final IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
                }
            }

            @Override
            public void onCanceled(Message message) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
                }
            }

            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (mSendMessageListener != null) {
                    mSendMessageListener.onSent(message, null);
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (mSendMessageListener != null && message != null) {
                    mSendMessageListener.onSent(message, SentMessageErrorCode.from(errorCode));
                }
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        };
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongIMClient.notifyStoreChanged();
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
        RongIMClient.notifyStoreChanged();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        mCurrentUserInfo = null;
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
        RongIMClient.getInstance().logout();
    }

    public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().addToBlacklist(userId, callback);
    }

    public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeFromBlacklist(userId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, callback);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void downloadMedia(Conversation.ConversationType type, String targetId, RongIMClient.MediaType mediaType, String url,
                              RongIMClient.DownloadMediaCallback callback) {
        RongIMClient.getInstance().downloadMedia(type, targetId, mediaType, url, callback);
    }
}
