/*
 * Adds a chat-extension button that starts an outgoing one-to-one voice or video call. onClick
 * first stops for private chats whose target RongHelper reports as a friend unable to chat. It
 * then shows a two-option popup, and the chosen index picks the call action for an Intent carrying
 * the conversation type, target id and outgoing-call action. The Intent is limited to this app's
 * package, so only a call screen declared in this app can receive it.
 */
package com.sollavio.apple.chat.single;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.RongHelper;

import io.rong.callkit.RongCallAction;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * Audio / video call plugin: asks which kind of call, then opens the call screen the same way as
 * ChatUserInfoActivity. Blocked for friends who cannot be called.
 */
public class AVPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_plugin_video);
    }

    @Override
    public String obtainTitle(Context context) {
        return "音视频通话";
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        // Type and target are read once and captured by the listener, so the call goes to the
        // conversation that was open when the button was pressed.
        final Conversation.ConversationType type = extension.getConversationType();
        final String targetId = extension.getTargetId();
        // Only private chats are checked; other conversation types always reach the popup.
        if (type == Conversation.ConversationType.PRIVATE
                && RongHelper.getInstance().isFriendButUnableChat(targetId, false, true)) {
            return;
        }
        final Context context = currentFragment.getActivity();
        OptionsPopupDialog.newInstance(context, new String[]{"语音通话", "视频通话"})
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // Index 0 is the first option and gives the audio action; any other index,
                        // e.g. 1, gives the video action.
                        Intent intent = new Intent(which == 0 ? "io.rong.intent.action.voip.SINGLEAUDIO"
                                : "io.rong.intent.action.voip.SINGLEVIDEO");
                        // Lower-casing with Locale.US keeps the type name the same whatever the
                        // device language, since the default locale can change letters such as i.
                        intent.putExtra("conversationType", type.getName().toLowerCase(Locale.US));
                        intent.putExtra("targetId", targetId);
                        intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                        intent.setPackage(context.getPackageName());
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * onClick uses startActivity rather than a request for a result, so nothing arrives here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
