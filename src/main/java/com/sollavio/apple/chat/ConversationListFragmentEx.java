/*
 * Customizes the IM library's conversation list screen by wiring the header's back, "more" and
 * search controls, limiting the list to private, group and discussion conversations, and supplying
 * ConversationListAdapterEx as the adapter. The "more" popup can start group creation, add-friend,
 * or a QR scan. The scan returns through onActivityResult under request code 1001, and the scanned
 * text is handed to QRCodeUtil. A ConversationListRefresh event does nothing when the adapter
 * already holds that conversation. Otherwise it zeroes the superclass's private timestamp field by
 * reflection and then calls onLoad.
 */
package com.sollavio.apple.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.event.ConversationListRefresh;
import com.sollavio.apple.chat.friend.addfriend.AddFriendEntranceActivity;
import com.sollavio.apple.chat.group.SelectCreateGroupActivity;
import com.sollavio.apple.chat.moments.activity.QRCodeCaptureActivity;
import com.sollavio.apple.chat.single.MorePopWindow;
import com.sollavio.apple.util.QRCodeUtil;
import com.normetix.utils.Log;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Field;

public class ConversationListFragmentEx extends ConversationListFragment
{
    private ConversationListAdapterEx mListAdapterEx;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Log.e("TAG", "MessageListFragment    onViewCreated");
        ImageButton btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("微聊消息");

        btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calls the fragment's own onBackPressed and then the host activity's, so both
                // handlers run on a single tap.
                onBackPressed();
                getActivity().onBackPressed();
            }
        });

        ImageButton btn_right = (ImageButton) view.findViewById(R.id.btn_right);
        btn_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MorePopWindow morePopWindow = new MorePopWindow(getActivity(), new MorePopWindow.OnPopWindowItemClickListener()
                {
                    @Override
                    public void onStartGroupChatClick()
                    {
                        SelectCreateGroupActivity.launcherForCreateGroup(getActivity());
                    }

                    @Override
                    public void onAddFriendClick()
                    {
                        AddFriendEntranceActivity.launch(getContext());
                    }

                    @Override
                    public void onSwipeClick()
                    {
                        startActivityForResult(new Intent(getContext(), QRCodeCaptureActivity.class), 1001);
                    }
                });
                morePopWindow.showPopupWindow(v);
                // Dims the whole window to 0.7 alpha while the popup is open; the dismiss listener
                // below resets alpha to 1 so the window does not stay dimmed after the popup
                // closes.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.7f;
                getActivity().getWindow().setAttributes(lp);
                morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                    }
                });
            }
        });

        view.findViewById(R.id.rc_search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchActivity.launch(getContext());
            }
        });

        setUri();
    }

    private void setUri()
    {
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                //设置会话列表显示要显示的会话类型
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话 非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false") // 设置群组会话 非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")// 设置讨论组会话 非聚合显示
                .build();

        setUri(uri);
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context)
    {
        // Keeps the adapter in a field so onEventMainThread can call findPosition on it; the field
        // stays null until this method has run.
        mListAdapterEx = new ConversationListAdapterEx(context);
        return mListAdapterEx;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful scan result under request code 1001 with non-null data; the
        // scanned text is read from the "EXTRA_KEY_QRCODE" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001 && data != null)
        {
            String qrCode = data.getStringExtra("EXTRA_KEY_QRCODE");

            QRCodeUtil.parseQRCode(getContext(), qrCode);
        }
    }

    public void onEventMainThread(ConversationListRefresh event)
    {
        try
        {
            // A position above -1 means the conversation is already in the list, so the handler
            // returns without resetting the timestamp and without reloading.
            if (mListAdapterEx.findPosition(event.conversationType, event.targetId) > -1)
            {
                return;
            }

            // Sets the superclass's private timestamp field to 0 through reflection; any exception
            // here is only printed, and onLoad below still runs.
            Field timestamp = ConversationListFragment.class.getDeclaredField("timestamp");
            timestamp.setAccessible(true);
            timestamp.setLong(this, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        onLoad();
    }
}
