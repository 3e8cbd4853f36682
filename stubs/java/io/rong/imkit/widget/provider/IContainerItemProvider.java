/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.widget.provider.IContainerItemProvider (no registry
 * serves the SDK). MessageProvider draws one message type in the conversation screen and gives
 * its one-line summary for the conversation list; RongIM.registerMessageTemplate registers one.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public MessageProvider() {
        }

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }
    }
}
