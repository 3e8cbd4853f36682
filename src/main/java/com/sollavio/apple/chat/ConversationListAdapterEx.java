/*
 * Adds no behavior: its only member passes the context to the library ConversationListAdapter, so
 * instances behave exactly like the base adapter.
 */
package com.sollavio.apple.chat;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * Conversation list adapter of the chat screen; ConversationListFragmentEx keeps it to look up
 * positions (findPosition) when a refresh event arrives.
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

    public ConversationListAdapterEx(Context context) {
        super(context);
    }
}
