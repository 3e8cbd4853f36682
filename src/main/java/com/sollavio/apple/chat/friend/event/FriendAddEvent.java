package com.sollavio.apple.chat.friend.event;

/**
 *<pre>
 *     desc   : 好友增加
 *</pre>
 */
public class FriendAddEvent {
}
