/*
 * Application subclass that holds the CallBean of the current call and, on startup, sets up JPush
 * and then Rong IM before starting ConfigService. The Rong IM setup registers the extension
 * module, a message template and the group info provider. It sends long presses on group member
 * portraits out as an EventBus event. Every incoming message goes through one listener, which
 * passes it to the group notification handler and turns matching notifications into circle tips,
 * new-friend counts or group invite counts. The Rong connection is opened at startup only when a
 * user is already logged in.
 */
package com.sollavio.apple;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.chat.base.RongHelper;
import com.sollavio.apple.chat.friend.NewFriendApplyCountManager;
import com.sollavio.apple.chat.group.event.GroupChatPortraitLongIntercept;
import com.sollavio.apple.chat.group.handler.GroupNtfMsgHandler;
import com.sollavio.apple.chat.group.util.IMGroupManager;
import com.sollavio.apple.chat.group.util.IMGroupProvider;
import com.sollavio.apple.chat.provider.CommandNotificationMessageProvider;
import com.sollavio.apple.chat.rongyun.RongYunService;
import com.sollavio.apple.chat.single.Extensions;
import com.sollavio.apple.circle.model.ItemTip;
import com.sollavio.apple.circle.tools.CircleTipManager;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.util.ConfigService;
import com.sollavio.base.BaseApplication;
import com.sollavio.base.utils.JsonUtil;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用入口：保存当前通话的CallBean，启动时初始化推送、融云，并启动配置服务
 */
public class PhoneApplication extends BaseApplication {

    /**
     * Volatile and guarded by synchronized accessors because call screens and services on other
     * threads read and replace it; null when no call has been set.
     */
    private volatile CallBean mCallBean;

    /**
     * The cast throws ClassCastException if BaseApplication's instance is not this class.
     */
    public static PhoneApplication getInstance() {
        return (PhoneApplication) BaseApplication.getInstance();
    }

    public synchronized CallBean getCallBean() {
        return mCallBean;
    }

    public synchronized void setCallBean(CallBean callBean) {
        this.mCallBean = callBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initJPush();
        initRongIM();
        // 拉取线路配置、预加载通话记录
        startService(new Intent(this, ConfigService.class));
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /**
     * 融云：初始化、注册扩展模块和消息模板、群组信息提供者、群通知处理；已登录时连接
     */
    private void initRongIM() {
        // The module, template and provider registrations all follow this cloud init call.
        RongHelper.getInstance().initRongIMCloud();
        RongExtensionManager.getInstance().registerExtensionModule(new Extensions());
        RongIM.registerMessageTemplate(new CommandNotificationMessageProvider());
        IMGroupProvider.getInstance().init(this);
        // 群聊中长按成员头像：由 GroupChatFragment 弹出 @ 或禁言
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user) {
                // Only group conversations are intercepted. Returning true marks the long press as
                // handled so Rong IM skips its own action, while any other conversation type
                // returns false and keeps the default.
                if (type == Conversation.ConversationType.GROUP) {
                    EventBus.getDefault().post(new GroupChatPortraitLongIntercept(user));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(String link) {
                return false;
            }
        });
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // Every message reaches the group notification handler first, whatever its type.
                // The checks below are separate ifs, not else-ifs, but one content can match at
                // most one of them because the command names and content types differ.
                GroupNtfMsgHandler.getInstance().handleMessage(message);
                // 生活圈通知（ZDY:Pyq…）：点赞、评论、提醒谁看等，存为生活圈提示
                if (message.getContent() instanceof CommandNotificationMessage
                        && String.valueOf(((CommandNotificationMessage) message.getContent()).getName()).startsWith("ZDY:Pyq")) {
                    CommandNotificationMessage command = (CommandNotificationMessage) message.getContent();
                    // A payload that yields no ItemTip is skipped. tipType is overwritten with the
                    // full command name, so the tip carries the exact name that was received.
                    ItemTip tip = JsonUtil.fromJson(command.getData(), ItemTip.class);
                    if (tip != null) {
                        tip.tipType = command.getName();
                        CircleTipManager.getInstance().putTip(tip);
                    }
                }
                // 好友申请通知：新的朋友数加一
                if (message.getContent() instanceof ContactNotificationMessage
                        && "Request".equals(((ContactNotificationMessage) message.getContent()).getOperation())) {
                    NewFriendApplyCountManager.getInstance().addOne(((ContactNotificationMessage) message.getContent()).getSourceUserId());
                }
                // 群邀请通知：群验证未读数加一
                if (message.getContent() instanceof CommandNotificationMessage
                        && "invite".equals(((CommandNotificationMessage) message.getContent()).getName())) {
                    IMGroupManager.getInstance().addGroupInviteUnreadCount();
                }
                return false;
            }
        });
        // BusinessActivity also calls RongYunService.connect when it is created, so a user who
        // logs in later is connected there.
        if (UserInfoManger.isLogin()) {
            RongYunService.connect(this);
        }
    }
}
