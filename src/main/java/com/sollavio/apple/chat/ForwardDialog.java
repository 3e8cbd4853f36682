/*
 * Shows the chosen forward targets (friends, groups or existing conversations) as a horizontal row
 * of avatars with a note field, and on send forwards a fixed list of message contents to each
 * target in turn. The constructor copies targets and contents into the dialog's own lists, and
 * allList serves both as the adapter's data and as the send queue. Tapping send starts a
 * main-thread loop that removes one target per pass and hands it to forwardMessage. forwardMessage
 * sends each content through sendMessage to RongIM, followed by the optional note. All sends share
 * one error callback, and the listener fires once the queue is empty.
 */
package com.sollavio.apple.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the target type; only FriendBean, GroupInfo and Conversation are recognised, and any other
 * item gets no avatar load and is dropped from the queue without sending.
 */
public class ForwardDialog<T> extends BaseDialog {

    /**
     * Bound to the main looper so the send loop, dismiss and listener all run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private EditText etMessage;
    private RecyclerView recycler;
    private BaseAdapter<T> adapter;
    /**
     * Sending removes items from this list, so by the time the listener fires it is empty.
     */
    private List<T> allList = new ArrayList<>();
    private List<MessageContent> messages = new ArrayList<>();
    private final SendListener listener;

    /**
     * Null target or message lists become empty lists, and both are copied so draining the queue
     * never alters the caller's lists.
     */
    public ForwardDialog(Context context, List<T> dataList, List<MessageContent> messages, SendListener listener) {
        super(context);
        allList.clear();
        if (dataList != null) {
            allList.addAll(dataList);
        }
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forward);
        setCanceledOnTouchOutside(false);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        etMessage = (EditText) findViewById(R.id.message);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView send = (TextView) findViewById(R.id.send);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMessage.getText().toString().trim();
                // Each pass handles one target and then reposts itself, so three targets are sent
                // at roughly 0, 300 and 600 ms, and a fourth pass at 900 ms finds the list empty
                // and finishes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no targets at all this branch runs on the first pass, so the dialog
                        // still closes and the listener is still called.
                        if (allList.isEmpty()) {
                            // Drops any other pending posts on this handler, for example a second
                            // loop queued by another tap on send.
                            handler.removeCallbacksAndMessages(null);
                            dismiss();
                            if (listener != null) {
                                listener.send();
                            }
                            return;
                        }
                        // Targets are taken from the front, so they are sent in list order.
                        T t = allList.remove(0);
                        if (t instanceof FriendBean) {
                            forwardMessage(Conversation.ConversationType.PRIVATE, ((FriendBean) t).getIMId(), messages);
                        } else if (t instanceof GroupInfo) {
                            forwardMessage(Conversation.ConversationType.GROUP, ((GroupInfo) t).groupId, messages);
                        } else if (t instanceof Conversation) {
                            forwardMessage(((Conversation) t).getConversationType(), ((Conversation) t).getTargetId(), messages);
                        }
                        // 逐个目标发送，每次间隔300毫秒
                        handler.postDelayed(this, 300);
                    }
                });
            }
        });

        // Avatars scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        initAdapter();
    }

    /**
     * Builds the adapter only once over allList; later calls just refresh the row.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter<T>(R.layout.item_im_image, allList) {
                @Override
                protected void convert(View itemview, final int position, int itemType) {
                    T data = allList.get(position);
                    SelectableRoundedImageView headImage = (SelectableRoundedImageView) itemview.findViewById(R.id.ivHead);
                    if (data instanceof FriendBean) {
                        Glide.with(ForwardDialog.this.getContext())
                                .load(((FriendBean) data).avatar)
                                .apply(new RequestOptions().placeholder(R.drawable.rc_default_portrait))
                                .into(headImage);
                    } else if (data instanceof GroupInfo) {
                        Glide.with(ForwardDialog.this.getContext())
                                .load(((GroupInfo) data).avatar)
                                .apply(new RequestOptions().placeholder(R.drawable.rc_default_group_portrait))
                                .into(headImage);
                    } else if (data instanceof Conversation) {
                        // Conversations look up the portrait in RongUserInfoManager's cache; when
                        // nothing is cached, null is loaded and the placeholder is shown.
                        Conversation.ConversationType type = ((Conversation) data).getConversationType();
                        if (type == Conversation.ConversationType.PRIVATE) {
                            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(((Conversation) data).getTargetId());
                            Glide.with(ForwardDialog.this.getContext())
                                    .load(userInfo == null ? null : userInfo.getPortraitUri())
                                    .apply(new RequestOptions().placeholder(R.drawable.rc_default_portrait))
                                    .into(headImage);
                        } else {
                            // Every conversation type other than PRIVATE is treated as a group
                            // here.
                            Group group = RongUserInfoManager.getInstance().getGroupInfo(((Conversation) data).getTargetId());
                            Glide.with(ForwardDialog.this.getContext())
                                    .load(group == null ? null : group.getPortraitUri())
                                    .apply(new RequestOptions().placeholder(R.drawable.rc_default_group_portrait))
                                    .into(headImage);
                        }
                    }
                }
            };
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The same content objects are sent to every target, and setUserInfo(null) modifies them in
     * place, so the cleared user info carries over to later targets.
     */
    private void forwardMessage(Conversation.ConversationType type, String sendId, List<MessageContent> messages) {
        for (MessageContent content : messages) {
            if (content != null) {
                content.setUserInfo(null);
            }
            if (content instanceof ContactMessage) {
                String imgUrl = ((ContactMessage) content).getImgUrl();
                if (TextUtils.isEmpty(imgUrl) || imgUrl.toLowerCase().startsWith("file://")) {
                    imgUrl = null;
                }
                String userName = "";
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId());
                if (userInfo != null) {
                    userName = userInfo.getName();
                }
                ContactMessage contactMessage = ContactMessage.obtain(((ContactMessage) content).getId(),
                        ((ContactMessage) content).getName(),
                        imgUrl,
                        RongIM.getInstance().getCurrentUserId(),
                        userName, null);
                // The push text is a bracketed label: "[名片]" for a card, "[位置]" for a location,
                // "[小视频]" for a short video; any other content gets an empty push text.
                sendMessage(contactMessage, sendId, "[名片]", type);
            } else if (content instanceof LocationMessage) {
                sendMessage(content, sendId, "[位置]", type);
            } else if (content instanceof SightMessage) {
                sendMessage(content, sendId, "[小视频]", type);
            } else {
                sendMessage(content, sendId, "", type);
            }
        }
        // The typed note is sent once per target, after its messages.
        String note = etMessage.getText().toString().trim();
        if (!TextUtils.isEmpty(note)) {
            TextMessage textMessage = TextMessage.obtain(note);
            Message message = Message.obtain(sendId, type, textMessage);
            RongIM.getInstance().sendMessage(message, "", null, callback);
        }
    }

    /**
     * Images and short videos go through sendMediaMessage, while everything else uses sendMessage;
     * both report to the shared callback.
     */
    private void sendMessage(MessageContent message, String sendId, String pushContent, Conversation.ConversationType type) {
        Message msg = Message.obtain(sendId, type, message);
        if (message instanceof ImageMessage || message instanceof SightMessage) {
            RongIM.getInstance().sendMediaMessage(msg, pushContent, null, callback);
        } else {
            RongIM.getInstance().sendMessage(msg, pushContent, null, callback);
        }
    }

    /**
     * Only onError does anything: the two network error codes show a "network unavailable" toast,
     * once per failed message, and other errors pass silently.
     */
    private IRongCallback.ISendMediaMessageCallback callback = new IRongCallback.ISendMediaMessageCallback() {
        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onProgress(Message message, int i) {

        }

        @Override
        public void onSuccess(Message message) {

        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            if (errorCode == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE || errorCode == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID) {
                ToastManager.getInstance().show("当前网络不可用");
            }
        }

        @Override
        public void onCanceled(Message message) {

        }
    };

    /**
     * Called once, after the last target has been handled and the dialog dismissed.
     */
    public interface SendListener {
        void send();
    }
}
