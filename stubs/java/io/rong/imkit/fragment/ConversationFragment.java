/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment (no registry serves
 * the SDK): one conversation, built in code. A title bar (title_layout with btn_back, tv_title,
 * btn_right), the message list (rc_layout_msg_list holding the ListView rc_list) and the input
 * bar (RongExtension rc_extension). Type and target come from the URI, normally the hosting
 * activity's intent data rong://<package>/conversation/<type>?targetId=..&title=.. . Messages are
 * the connected user's stored ones, drawn by the registered message templates (RongIM
 * .registerMessageTemplate) or as a line of text, beside the sender's portrait (a click or a
 * long-click on it goes to the conversation behaviour listener); opening the screen marks them
 * read.
 */
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.ResourceIds;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends UriFragment implements IExtensionClickListener {
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private RongExtension mExtension;
    private ListView mList;
    private final MessageAdapter mAdapter = new MessageAdapter();
    private final Runnable mStoreListener = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                load();
            }
        }
    };

    public ConversationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setId(ResourceIds.id(context, "title_layout"));
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        ImageButton back = new ImageButton(context);
        back.setId(ResourceIds.id(context, "btn_back"));
        TextView title = new TextView(context);
        title.setId(ResourceIds.id(context, "tv_title"));
        title.setTextSize(18);
        ImageButton right = new ImageButton(context);
        right.setId(ResourceIds.id(context, "btn_right"));
        titleBar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(right, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout messages = new FrameLayout(context);
        messages.setId(ResourceIds.id(context, "rc_layout_msg_list"));
        ListView list = new ListView(context);
        list.setId(ResourceIds.id(context, "rc_list"));
        messages.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(messages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        RongExtension extension = new RongExtension(context);
        extension.setId(ResourceIds.id(context, "rc_extension"));
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        Uri uri = getUri();
        if (uri != null) {
            mTargetId = uri.getQueryParameter("targetId");
            String type = uri.getLastPathSegment();
            mConversationType = type == null ? null : Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
        }
        TextView title = (TextView) view.findViewById(ResourceIds.id(context, "tv_title"));
        if (title != null && uri != null) {
            title.setText(uri.getQueryParameter("title"));
        }
        View back = view.findViewById(ResourceIds.id(context, "btn_back"));
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onBackPressed() && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        mExtension = (RongExtension) view.findViewById(ResourceIds.id(context, "rc_extension"));
        mExtension.setFragment(this);
        mExtension.setExtensionClickListener(this);
        mExtension.setConversation(mConversationType, mTargetId);

        mList = (ListView) view.findViewById(ResourceIds.id(context, "rc_list"));
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                UIMessage item = mAdapter.getItem(position);
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null && listener.onMessageClick(itemView.getContext(), itemView, item.getMessage())) {
                    return;
                }
                IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(item.getContent().getClass());
                if (provider != null) {
                    provider.onItemClick(itemView, position, item.getContent(), item);
                }
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(itemView.getContext(), itemView, mAdapter.getItem(position).getMessage());
            }
        });
        if (mConversationType == Conversation.ConversationType.GROUP) {
            RongIM.getInstance().requestGroupMembers(mTargetId);
        }
        RongIMClient.addStoreChangedListener(mStoreListener);
        load();
    }

    private void load() {
        if (mConversationType == null || mTargetId == null) {
            return;
        }
        // This reads the whole history in one call, whereas IMKit's conversation screen loads one
        // page of messages at a time and fetches older ones when the list is pulled down.
        List<Message> history = RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, -1, Integer.MAX_VALUE);
        Collections.reverse(history);
        boolean unread = false;
        List<UIMessage> items = new ArrayList<>();
        for (Message message : history) {
            items.add(UIMessage.obtain(message));
            unread |= message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead();
        }
        mAdapter.setItems(items);
        if (mList != null) {
            mList.setSelection(items.size() - 1);
        }
        if (unread) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 8) > 0 && mExtension != null) {
            mExtension.onActivityPluginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeStoreChangedListener(mStoreListener);
        if (mExtension != null) {
            mExtension.onDestroy();
        }
        super.onDestroyView();
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    /** Sends the typed text (with the members mentioned in it). */
    @Override
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
        if (mentionedInfo != null) {
            content.setMentionedInfo(mentionedInfo);
        }
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, content), null, null, null);
    }

    @Override
    public void onPluginToggleClick(View v, ViewGroup extensionBoard) {
    }

    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
    }

    public void onReadReceiptStateClick(Message message) {
    }

    /** Shows the warning; confirming closes the screen. */
    public void onWarningDialog(String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void onShowAnnounceView(String announceMsg, String announceUrl) {
    }

    public void onShowStarAndTabletDialog(String dialogId) {
    }

    /** The actions of the multi-select "more" bar; the stand-in kit brings none of its own. */
    public List<IClickActions> getMoreClickActions() {
        return new ArrayList<>();
    }

    public boolean showMoreClickItem() {
        return false;
    }

    /** No location is ever shared in the stand-in. */
    public boolean isLocationSharing() {
        return false;
    }

    public void showQuitLocationSharingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("退出当前页面将会终止实时位置共享，确定退出？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * The rows: the sender's portrait, beside the sender's name over the content, drawn by the
     * content's template when one is registered.
     */
    private static class MessageAdapter extends BaseAdapter {
        private List<UIMessage> mItems = new ArrayList<>();

        void setItems(List<UIMessage> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public UIMessage getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).getMessageId();
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final UIMessage item = getItem(position);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(24, 12, 24, 12);
            UserInfo cached = item.getUserInfo();
            final UserInfo user = cached != null ? cached : new UserInfo(item.getSenderUserId(), item.getSenderUserId(), null);
            AsyncImageView portrait = new AsyncImageView(context);
            portrait.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            portrait.setContentDescription(user.getName());
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(v.getContext(), item.getConversationType(), user);
                    }
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(v.getContext(), item.getConversationType(), user);
                }
            });
            row.addView(portrait, new LinearLayout.LayoutParams(96, 96));
            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(16, 0, 0, 0);
            row.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView name = new TextView(context);
            name.setText(user.getName() != null ? user.getName() : item.getSenderUserId());
            body.addView(name);
            IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(item.getContent().getClass());
            View content;
            if (provider != null) {
                content = provider.newView(context, body);
                provider.bindView(content, position, item.getContent(), item);
            } else {
                TextView text = new TextView(context);
                text.setText(RongIM.getContentSummary(item.getContent()));
                content = text;
            }
            body.addView(content);
            return row;
        }
    }
}
