/*
 * Speech-recognition plugin for the chat input that supplies its own icon. In private
 * conversations a click does nothing when RongHelper.isFriendButUnableChat returns true for the
 * target; otherwise RecognizePlugin's click handling runs unchanged.
 */
package com.sollavio.apple.chat.single;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.RongHelper;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;
import io.rong.recognizer.RecognizePlugin;

public class VoicePlugin extends RecognizePlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_plugin_voice);
    }


    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Conversation.ConversationType type = extension.getConversationType();
        String targetId = extension.getTargetId();
        // Applies the same private-chat gate as ShortVideoPlugin; other conversation types skip
        // the check and go straight to the recognizer.
        if (type == Conversation.ConversationType.PRIVATE && RongHelper.getInstance().isFriendButUnableChat(targetId, true, false)) {
            return;
        }
        super.onClick(currentFragment, extension);
    }
}
