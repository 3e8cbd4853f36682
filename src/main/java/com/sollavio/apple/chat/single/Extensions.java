/*
 * Plugs chat features into the IM kit's input area: it registers the short-video and contact-card
 * message types, chooses the plugin buttons for each conversation type, and supplies an emoji tab
 * that types into the current input box. Contact cards get their data from two server calls, the
 * full friend list and a lookup of one user, and both are turned into kit UserInfo objects. Attach
 * and detach calls share a stack of input fields, and mEditText always mirrors its top. onInit
 * must run before the first attach, because the stack is only created there.
 */
package com.sollavio.apple.chat.single;

import android.net.Uri;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;

import io.rong.common.RLog;
import io.rong.contactcard.ContactCardContext;
import io.rong.contactcard.ContactCardPlugin;
import io.rong.contactcard.IContactCardClickListener;
import io.rong.contactcard.IContactCardInfoProvider;
import io.rong.contactcard.message.ContactMessage;
import io.rong.contactcard.message.ContactMessageItemProvider;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.EmojiTab;
import io.rong.imkit.emoticon.IEmojiItemClickListener;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.SightMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Extensions implements IExtensionModule {

    /**
     * Input box of the most recently attached extension; emoji clicks write into it, and it
     * becomes null once every extension has detached.
     */
    private EditText mEditText;

    @Override
    public void onInit(String appKey) {
        // A fresh stack is created on every init, so any input boxes still tracked from earlier
        // attaches are dropped.
        stack = new Stack<>();
        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());

        // Answers the contact-card plugin's requests asynchronously: each method starts a server
        // call and passes the converted result to the callback from the response handler.
        IContactCardInfoProvider mIContactCardInfoProvider = new IContactCardInfoProvider() {
            @Override
            public void getContactAllInfoProvider(final IContactCardInfoCallback contactInfoCallback) {
                //该接口回调全部通讯录好友列表
                Map<String, Object> params = new HashMap<>();
                // The current user record is read from UserInfoManger for every request; if that
                // record is null, this line throws before any call is made.
                params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
                params.put("token", UserInfoManger.getUserInfo().token);
                params.put("status", FriendBean.HAS_ADD);
                Api.getAllFriends(params, new EntityOb<ArrayList<UserBean>>(
                        PhoneApplication.getInstance().getApplicationContext()) {
                    @Override
                    public void onDataDeal(boolean success, int statueCode, ArrayList<UserBean> data, String error) {
                        // The success flag is not checked. A null or empty friend list never
                        // invokes the callback, so the card picker gets no answer at all rather
                        // than an empty list.
                        if (data != null && !data.isEmpty()) {
                            List<UserInfo> userInfoList = new ArrayList<>();
                            for (UserBean bean : data) {
                                if (bean != null) {
                                    // Uri.parse cannot take null, so a missing avatar becomes an
                                    // empty string; this changes the bean itself, not a copy.
                                    if (bean.avatar == null) bean.avatar = "";
                                    // The mobile phone number is used as the IM user id, which
                                    // matches how the card's userId is sent back as keyphone
                                    // below.
                                    UserInfo userInfo = new UserInfo(bean.mobilePhone, bean.getIMSrcName(), Uri.parse(bean.avatar));
                                    userInfoList.add(userInfo);
                                }
                            }
                            contactInfoCallback.getContactCardInfoCallback(userInfoList);
                        }
                    }
                });

            }

            @Override
            public void getContactAppointedInfoProvider(String userId, String s1, String s2, final IContactCardInfoProvider.IContactCardInfoCallback contactInfoCallback) {
                //该接口回调固定联系人信息
                //userId：需要获取的联系人账号
                Map<String, Object> params = new HashMap<>();
                params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
                params.put("token", UserInfoManger.getUserInfo().token);
                params.put("keyphone", userId);
                Api.findUserInfo(params, new EntityOb<List<UserBean>>(PhoneApplication.getInstance().getApplicationContext()) {
                    @Override
                    public void onDataDeal(boolean success, int statueCode, List<UserBean> data, String error) {
                        if (data != null && !data.isEmpty()) {
                            List<UserInfo> userInfoList = new ArrayList<>();
                            // Only the first match is used. If that entry is null, the callback
                            // still fires, but with an empty list.
                            UserBean userBean = data.get(0);
                            if (userBean != null) {
                                if (userBean.avatar == null) userBean.avatar = "";
                                UserInfo userInfo = new UserInfo(userBean.mobilePhone, userBean.getIMSrcName(), Uri.parse(userBean.avatar));
                                userInfoList.add(userInfo);
                            }
                            contactInfoCallback.getContactCardInfoCallback(userInfoList);
                        }
                    }
                });
            }
        };

        // Clicking a card opens the user-info screen, passing the id stored in the contact
        // message.
        IContactCardClickListener mIContactCardClickListener = new IContactCardClickListener() {
            @Override
            public void onContactCardClick(View view, ContactMessage contactMessage) {
                //该接口回调当前点击的联系人卡片信息
                ChatUserInfoActivity.startActivity(view.getContext(), contactMessage.getId());
            }
        };

        ContactCardContext.getInstance().setContactCardInfoProvider(mIContactCardInfoProvider);
        //消息在 IMKit 中注册并显示
        RongIM.registerMessageType(ContactMessage.class);
        RongIM.registerMessageTemplate(new ContactMessageItemProvider(mIContactCardClickListener));

    }

    @Override
    public void onConnect(String s) {

    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        // Each attach pushes its own input box. Trace: attach A, then attach B gives stack [A, B]
        // with mEditText = B; one detach pops B and restores A; a second detach empties the stack
        // and sets mEditText to null.
        mEditText = extension.getInputEditText();
        RLog.i(TAG, "attach " + stack.size());
        stack.push(mEditText);
    }

    @Override
    public void onDetachedFromExtension() {
        RLog.i(TAG, "detach " + stack.size());
        // Guards against a detach that has no matching attach, which would otherwise throw on pop.
        if (stack.size() > 0) {
            stack.pop();
            mEditText = stack.size() > 0 ? stack.peek() : null;
        }

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Plugins appear in this fixed order. The contact card is added only for private and group
        // chats, so any other conversation type gets six plugins instead of seven.
        List<IPluginModule> pluginModules = new ArrayList<>();
        pluginModules.add(new ImagePlugin());//更换为修改后的Image模块
        pluginModules.add(new ShortVideoPlugin());
        pluginModules.add(new AVPlugin());
        pluginModules.add(new LocationPlugin());//更换为修改后的Location模块
        pluginModules.add(new VoicePlugin());
        pluginModules.add(new CollectPlugin());
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            pluginModules.add(new ContactCardPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        IEmoticonTab tab = new EmojiTab();
        ((EmojiTab) tab).setOnItemClickListener(new IEmojiItemClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                // Inserts the emoji at the cursor position, or at the start of the selection if
                // text is selected; it does not replace the selected text.
                int index = mEditText.getSelectionStart();
                Editable editable = mEditText.getText();
                editable.insert(index, emoji);
            }

            @Override
            public void onDeleteClick() {
                // Only a key-down DEL is sent. The EditText then deletes as it would for a
                // backspace, which keeps multi-character emoji and selections consistent with
                // normal typing.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL);
                mEditText.dispatchKeyEvent(event);
            }
        });
        List<IEmoticonTab> list = new ArrayList<>();
        list.add(tab);

        return list;
    }

    @Override
    public void onDisconnect() {

    }

    private Stack<EditText> stack;

    private static final String TAG = Extensions.class.getSimpleName();
}
