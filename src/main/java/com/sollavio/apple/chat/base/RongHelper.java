/*
 * Wraps the RongCloud IM SDK around the application context. A lazily created singleton
 * initializes the SDK. Callers can then check whether a friend's blacklist flags block messaging
 * or calling, and can send a contact card; a successful send closes the calling activity with
 * RESULT_OK.
 */
package com.sollavio.apple.chat.base;

import android.app.Activity;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.utils.ToastManager;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongAuthImageDownloader;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * 融云辅助类
 */
public class RongHelper {

    /**
     * Declared volatile so that the double-checked creation in getInstance never lets another
     * thread see a half-built instance.
     */
    private static volatile RongHelper instance;

    private RongHelper() {
    }

    public static RongHelper getInstance() {
        if(instance==null) {
            synchronized(RongHelper.class) {
                if(instance==null) {
                    instance = new RongHelper();
                }
            }
        }
        return instance;
    }

    public void initRongIMCloud() {
        // The image downloader is installed on RongContext before RongIM.init runs, and both are
        // given the application context rather than an activity.
        RongContext.setImageLoaderDownloader(new RongAuthImageDownloader(PhoneApplication.getInstance(),3000, 15000));
        RongIM.init(PhoneApplication.getInstance(), "YOUR_RONG_APP_KEY");
    }

    /**
     * 是好友，但因黑名单不能聊天（发消息或通话）；不能时提示并返回 true
     *
     * @param targetId 对方 id（手机号）
     * @param isChat   发消息时为 true
     * @param isCall   通话时为 true
     */
    public boolean isFriendButUnableChat(String targetId, boolean isChat, boolean isCall) {
        // A target that is not in the local friend list is never blocked here, so only known
        // friends have their flags checked.
        FriendBean friend = FriendDataManager.getInstance().getFriendByPhone(targetId);
        if (friend == null) {
            return false;
        }
        String what = isCall ? "通话" : "发送消息";
        // Your own blacklist is checked first, so when both flags are 1 only "对方已在你的黑名单中" is
        // shown. With isCall true the toast ends in "通话"; otherwise it ends in "发送消息".
        if (friend.isBlackList == 1) {
            ToastManager.getInstance().show("对方已在你的黑名单中，无法" + what);
            return true;
        }
        if (friend.isFriendBlackList == 1) {
            ToastManager.getInstance().show("你已被对方加入黑名单，无法" + what);
            return true;
        }
        return false;
    }

    /**
     * 发送名片：把 cardUserId 的名片发给 targetInfo 所在的会话，成功后以 RESULT_OK 结束 activity
     * （requestCode 为调用方等待的结果码）
     */
    public void sendContactCard(final Activity activity, UserInfo targetInfo, Conversation.ConversationType conversationType,
                                String cardUserId, final int requestCode) {
        UserInfo cardUser = RongUserInfoManager.getInstance().getUserInfo(cardUserId);
        // When the user cache has no entry for cardUserId, the name falls back to the raw id and
        // the portrait to an empty string, so the card is still built.
        String cardName = cardUser == null ? cardUserId : cardUser.getName();
        String cardImg = cardUser == null || cardUser.getPortraitUri() == null ? "" : cardUser.getPortraitUri().toString();
        String sendName = UserInfoManger.getUserInfo().getIMSrcName();
        ContactMessage contactMessage = ContactMessage.obtain(cardUserId, cardName, cardImg,
                UserInfoManger.getUserInfo().mobilePhone, sendName, "");
        // This is the push text for the recipient; for example, sender "A" recommending "B" gives
        // "A 推荐了 B".
        String pushContent = sendName + " 推荐了 " + cardName;
        RongIM.getInstance().sendMessage(Message.obtain(targetInfo.getUserId(), conversationType, contactMessage),
                pushContent, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // On failure only a toast appears, and the activity stays open.
                        ToastManager.getInstance().show("名片发送失败");
                    }
                });
    }
}
