/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.widget.provider.SightMessageItemProvider (no
 * registry serves the SDK): draws a short video message as a line of text; a tap plays the video
 * with the system player.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.SightMessage;

@ProviderTag(messageContent = SightMessage.class, showProgress = false)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

    /**
     * Draws a line of text with the duration, where IMKit's provider shows the video's thumbnail.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    @Override
    public void bindView(View view, int position, SightMessage content, UIMessage message) {
        ((TextView) view).setText("[小视频] " + content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(SightMessage data) {
        return new SpannableString("[小视频]");
    }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
        if (content.getLocalPath() == null && content.getMediaUrl() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(content.getLocalPath() != null ? content.getLocalPath() : content.getMediaUrl(), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            // no player installed
        }
    }
}
