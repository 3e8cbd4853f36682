/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.widget.adapter.ConversationListAdapter (no registry
 * serves the SDK): the conversation list's rows, built in code (title with unread count, summary,
 * time).
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    protected Context mContext;
    private final List<UIConversation> mList = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void add(UIConversation conversation) {
        mList.add(conversation);
    }

    public void addCollection(Collection<UIConversation> conversations) {
        mList.addAll(conversations);
    }

    public void clear() {
        mList.clear();
    }

    public void remove(int position) {
        mList.remove(position);
    }

    /** Index of the row for that conversation, or -1. */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < mList.size(); i++) {
            UIConversation item = mList.get(i);
            if (item.getConversationType() == type && item.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    /**
     * Builds a plain two-line row in code, where the IMKit adapter inflates its own item layout
     * and lets the registered conversation providers draw each row.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        TextView title = new TextView(context);
        title.setTextSize(16);
        TextView content = new TextView(context);
        row.addView(title);
        row.addView(content);
        return row;
    }

    protected void bindView(View view, int position, UIConversation data) {
        LinearLayout row = (LinearLayout) view;
        TextView title = (TextView) row.getChildAt(0);
        TextView content = (TextView) row.getChildAt(1);
        StringBuilder head = new StringBuilder();
        if (data.isTop()) {
            head.append("[置顶] ");
        }
        head.append(data.getUIConversationTitle());
        if (data.getUnReadMessageCount() > 0) {
            head.append(" (").append(data.getUnReadMessageCount()).append(')');
        }
        title.setText(head);
        String time = data.getUIConversationTime() > 0
                ? "  " + RongDateUtils.getConversationFormatDate(data.getUIConversationTime(), mContext) : "";
        content.setText(String.valueOf(data.getConversationContent()) + time);
    }
}
