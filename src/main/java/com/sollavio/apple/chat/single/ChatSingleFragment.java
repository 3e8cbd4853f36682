/*
 * Extends the RongIM conversation screen for private chats with its own title bar. onViewCreated
 * first registers a global typing status listener, which swaps the title to a typing or speaking
 * hint and back again. It then wires the back and settings buttons and reads the chat's targetId
 * and title from the conversation URI. Settings opens ChatSingleSettingActivity with request code
 * 990. onActivityResult either reloads the title from the friend cache or closes the chat. The
 * listener is static, so onDestroyView clears it.
 */
package com.sollavio.apple.chat.single;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.vm.FriendBean;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.HQVoiceMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Collection;
import java.util.Iterator;

public class ChatSingleFragment extends ConversationFragment {

    private String targetId;
    private String srcTitle;
    private TextView tvTitle;

    /**
     * 加载 Fragment 页面
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 正在输入状态的监听
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
                // 当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (type.equals(Conversation.ConversationType.PRIVATE) && targetId.equals(ChatSingleFragment.this.targetId)) {
                    // A count above zero means the other person is typing. Zero means they
                    // stopped, so the original title comes back.
                    int count = typingStatusSet.size();
                    //count表示当前会话中正在输入的用户数量，目前只支持单聊，所以判断大于0就可以给予显示了
                    if (count > 0) {
                        //只有一个人在输入
                        Iterator iterator = typingStatusSet.iterator();
                        TypingStatus status = (TypingStatus) iterator.next();
                        // The content type is an object name and is compared with the value of
                        // each message class's MessageTag.
                        String objectName = status.getTypingContentType();//正在输入的类型

                        //判断现在正在输入的是哪种消息类型,需要显示不同的内容
                        MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
                        MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);
                        MessageTag voiceHQTag = HQVoiceMessage.class.getAnnotation(MessageTag.class);
                        // Other content types, such as images, leave the title unchanged.
                        if (objectName.equals(textTag.value())) {
                            //文本消息
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvTitle.setText("对方正在输入");
                                }
                            });
                        } else if (objectName.equals(voiceTag.value()) || objectName.equals(voiceHQTag.value())) {
                            // post queues the update on the view's UI thread, so the thread the
                            // listener runs on does not matter.
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvTitle.setText("对方正在讲话");
                                }
                            });
                        }

                    } else if (count == 0) {//之前是有人正在输入的，但是现在输入的人数count==0了，需要恢复成原来的标题
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                tvTitle.setText(srcTitle);
                            }
                        });
                    }
                }

            }
        });
        //自定义融云fragment顶部标题布局
        View title_layout = view.findViewById(R.id.title_layout);
        // The targetId field is only set after the URI is read below, so typing events that arrive
        // earlier never match and never touch tvTitle.
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Color.parseColor("#ffffff"));

        ImageButton mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's own handling runs first (location sharing dialog or the base
                // class). The activity goes back only if that did not consume the press.
                if (onBackPressed()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });
        ImageButton mBtnRight = (ImageButton) view.findViewById(R.id.btn_right);
        mBtnBack.setImageResource(R.drawable.rc_left_white);
        mBtnRight.setImageResource(R.drawable.rc_setting);
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChatSingleSettingActivity.class);
                intent.putExtra("targetId", targetId);
                // The request code 990 must match the check in onActivityResult.
                startActivityForResult(intent, 990);
            }
        });
        title_layout.setBackgroundColor(Color.parseColor("#FF302F35"));
        // The conversation URI carries the "targetId" and "title" query parameters. The title is
        // kept so it can be restored after typing stops.
        Uri uri = getUri();
        targetId = uri.getQueryParameter("targetId");
        srcTitle = uri.getQueryParameter("title");
        tvTitle.setText(srcTitle);
    }

    @Override
    public boolean onBackPressed() {
        // While location sharing is active, back shows the quit dialog instead and the press is
        // consumed.
        if (isLocationSharing()) {
            showQuitLocationSharingDialog(getActivity());
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the settings screen closes without a result intent, so all three
        // checks are needed.
        if (resultCode == Activity.RESULT_OK && requestCode == 990 && data != null) {
            String actionType = data.getStringExtra("action");
            if (TextUtils.equals("updateInfo", actionType)) {
                // The title is reloaded from the local friend cache. If the friend is not found,
                // the current title stays.
                FriendBean friendBean = FriendDataManager.getInstance().getFriendByPhone(targetId);
                if (friendBean != null) {
                    tvTitle.setText(friendBean.getIMName());
                }
            } else if (TextUtils.equals("removeFromFriends", actionType)) {
                // Once the friend is removed, the chat is closed.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so the static listener no longer holds this
        // fragment's views.
        RongIMClient.setTypingStatusListener(null);
        super.onDestroyView();
    }
}
