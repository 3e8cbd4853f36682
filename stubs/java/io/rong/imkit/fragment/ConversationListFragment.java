/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationListFragment (no registry
 * serves the SDK): the conversation list, built in code (title bar title_layout with btn_back,
 * tv_title and btn_right, a search entry rc_search, the list rc_list), computed from the stored
 * messages of the connected user. The URI (rong://<package>/conversationlist?private=false&..)
 * names the conversation types shown; "true" gathers a type into one row that opens the
 * sub-conversation list. It reloads when the store changes.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.ResourceIds;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends UriFragment {
    /** Sent time of the newest conversation loaded; 0 means load from the newest again. */
    private long timestamp = 0;
    private ListView mList;
    private ConversationListAdapter mAdapter;
    private final Runnable mStoreListener = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                onLoad();
            }
        }
    };

    public ConversationListFragment() {
    }

    /** The title bar, search entry and list views, shared with the sub-conversation list. */
    static View buildListLayout(Context context, String title) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setId(ResourceIds.id(context, "title_layout"));
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        ImageButton back = new ImageButton(context);
        back.setId(ResourceIds.id(context, "btn_back"));
        back.setImageResource(android.R.drawable.ic_media_previous);
        TextView titleView = new TextView(context);
        titleView.setId(ResourceIds.id(context, "tv_title"));
        titleView.setText(title);
        titleView.setTextSize(18);
        ImageButton right = new ImageButton(context);
        right.setId(ResourceIds.id(context, "btn_right"));
        right.setImageResource(android.R.drawable.ic_menu_add);
        titleBar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(right, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView search = new TextView(context);
        search.setId(ResourceIds.id(context, "rc_search"));
        search.setText("搜索");
        search.setPadding(24, 16, 24, 16);
        root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(context);
        list.setId(ResourceIds.id(context, "rc_list"));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** Opens a row: the app's list behaviour listener first, else the conversation or the gathered list. */
    static void openRow(Context context, View view, UIConversation item) {
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener != null && listener.onConversationClick(context, view, item)) {
            return;
        }
        if (item.getConversationGatherState()) {
            RongIM.getInstance().startSubConversationList(context, item.getConversationType());
        } else {
            RongIM.getInstance().startConversation(context, item.getConversationType(),
                    item.getConversationTargetId(), item.getUIConversationTitle());
        }
    }

    static void bindList(final ListView list, final ConversationListAdapter adapter) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRow(view.getContext(), view, adapter.getItem(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                // When no listener consumes the long press, this stub just returns false, whereas
                // the real IMKit fragment then offers its own options dialog for the conversation.
                return listener != null && listener.onConversationLongClick(view.getContext(), view, adapter.getItem(position));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildListLayout(inflater.getContext(), "会话");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(ResourceIds.id(view.getContext(), "rc_list"));
        mAdapter = onResolveAdapter(view.getContext());
        bindList(mList, mAdapter);
        RongIMClient.addStoreChangedListener(mStoreListener);
        onLoad();
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    protected void onUriChanged() {
        timestamp = 0;
        onLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            onLoad();
        }
    }

    /** Reloads the rows from the store. */
    public void onLoad() {
        if (mAdapter == null) {
            return;
        }
        Map<Conversation.ConversationType, Boolean> gathered = new LinkedHashMap<>();
        Uri uri = getUri();
        if (uri != null) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                String value = uri.getQueryParameter(type.getName());
                if (value != null) {
                    gathered.put(type, "true".equals(value));
                }
            }
        }
        Conversation.ConversationType[] types = gathered.keySet().toArray(new Conversation.ConversationType[0]);
        List<Conversation> conversations = RongIMClient.getInstance().getConversationList(types);
        List<UIConversation> rows = new ArrayList<>();
        Map<Conversation.ConversationType, Conversation> groupedRows = new LinkedHashMap<>();
        long newest = 0;
        for (Conversation conversation : conversations) {
            newest = Math.max(newest, conversation.getSentTime());
            Conversation.ConversationType type = conversation.getConversationType();
            if (Boolean.TRUE.equals(gathered.get(type))) {
                Conversation first = groupedRows.get(type);
                if (first == null) {
                    groupedRows.put(type, conversation);
                    rows.add(null);
                } else {
                    first.setUnreadMessageCount(first.getUnreadMessageCount() + conversation.getUnreadMessageCount());
                }
            } else {
                rows.add(UIConversation.obtain(conversation, false));
            }
        }
        // a gathered type takes the place of its newest conversation
        int next = 0;
        List<Conversation> firsts = new ArrayList<>(groupedRows.values());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == null) {
                rows.set(i, UIConversation.obtain(firsts.get(next++), true));
            }
        }
        timestamp = newest;
        mAdapter.clear();
        mAdapter.addCollection(rows);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeStoreChangedListener(mStoreListener);
        super.onDestroyView();
    }
}
