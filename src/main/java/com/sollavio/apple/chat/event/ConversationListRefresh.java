/*
 * Carries a conversation type and target id together, as public fields set once by the
 * constructor.
 */
package com.sollavio.apple.chat.event;

import io.rong.imlib.model.Conversation;

/**
 *<pre>
 *     desc   : 删除会话 更新
 *</pre>
 */
public class ConversationListRefresh {

    public Conversation.ConversationType conversationType;
    public String targetId;

    public ConversationListRefresh(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

}
