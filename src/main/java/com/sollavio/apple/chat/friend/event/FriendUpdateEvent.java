package com.sollavio.apple.chat.friend.event;

/**
 *<pre>
 *     desc   : 好友列表更新
 *</pre>
 */
public class FriendUpdateEvent {
}
