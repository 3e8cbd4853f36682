/*
 * Shows RongIM command notifications in a conversation as centred text, with no portrait and no
 * progress indicator, and gives the same text as the conversation summary. newView inflates the
 * item layout and keeps its text view in a ViewHolder stored as the view's tag. bindView reads
 * that tag back to fill the row. bindView and getContentSummary build the text the same way: a
 * fixed default, replaced by the "content" field of the message's JSON data when the command name
 * is "invite".
 */
package com.sollavio.apple.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavio.apple.R;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.CommandNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this provider for CommandNotificationMessage: the row is centred, and the summary is
 * shown without a sender name.
 */
@ProviderTag(messageContent = CommandNotificationMessage.class, showProgress = false,
        centerInHorizontal = true, showPortrait = false,showSummaryWithName = false)
public class CommandNotificationMessageProvider extends IContainerItemProvider.MessageProvider<CommandNotificationMessage> {
    @Override
    public void bindView(View v, int position, CommandNotificationMessage content, UIMessage message) {
        // Relies on the tag set in newView; a view not created by newView would have no holder
        // here.
        ViewHolder holder = (ViewHolder)v.getTag();
        String notification = "这是一条自定义消息";
        // Only "invite" commands have their text read; any other name keeps the default. getName()
        // must not be null here.
        if(content.getName().equals("invite")){
            try {
                // If the data is not valid JSON, the exception is swallowed and the default text
                // is kept.
                JSONObject data = new JSONObject(content.getData());
                notification = data.optString("content");
            } catch (JSONException e) {

            }
        }
        holder.contentTextView.setText(notification);
        // The cast works because the LinkMovementMethod set in newView makes the TextView store
        // its text as a Spannable, so the emoji helper can work on the shown text in place.
        AndroidEmoji.ensure((Spannable) holder.contentTextView.getText());
    }

    @Override
    public Spannable getContentSummary(CommandNotificationMessage data) {
        // Same rule as bindView, so a change to one must be made to the other, or the list summary
        // and the row will differ.
        String notification = "这是一条自定义消息";
        if(data.getName().equals("invite")){
            try {
                JSONObject content = new JSONObject(data.getData());
                notification = content.optString("content");
            } catch (JSONException e) {
            }
        }
        return new SpannableString(notification);
    }

    @Override
    public void onItemClick(View view, int position, CommandNotificationMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // list.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_group_information_notification_message, null);

        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView)view.findViewById(R.id.rc_msg);
        // Makes links in the text clickable and keeps the text Spannable, which bindView's cast
        // depends on.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        TextView contentTextView;
    }
}
