/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.mention.IMentionedInputListener (no registry serves the SDK).
 */
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    /** Called when "@" is typed in a group chat; true means the app shows its own member picker. */
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
