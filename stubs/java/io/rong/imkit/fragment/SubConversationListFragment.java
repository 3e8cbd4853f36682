/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.fragment.SubConversationListFragment (no registry
 * serves the SDK): the conversations of one type (URI query "type", e.g. ?type=group), one row
 * each, in the same built-in-code layout as the conversation list.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.ResourceIds;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class SubConversationListFragment extends UriFragment {
    private ConversationListAdapter mAdapter;
    private final Runnable mStoreListener = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                load();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ConversationListFragment.buildListLayout(inflater.getContext(), "会话");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(ResourceIds.id(view.getContext(), "rc_list"));
        mAdapter = new ConversationListAdapter(view.getContext());
        ConversationListFragment.bindList(list, mAdapter);
        RongIMClient.addStoreChangedListener(mStoreListener);
        load();
    }

    @Override
    protected void onUriChanged() {
        load();
    }

    private void load() {
        if (mAdapter == null) {
            return;
        }
        Uri uri = getUri();
        String typeName = uri == null ? null : uri.getQueryParameter("type");
        Conversation.ConversationType type = null;
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equals(typeName)) {
                type = t;
            }
        }
        mAdapter.clear();
        if (type != null) {
            for (Conversation conversation : RongIMClient.getInstance().getConversationList(type)) {
                mAdapter.add(UIConversation.obtain(conversation, false));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeStoreChangedListener(mStoreListener);
        super.onDestroyView();
    }
}
