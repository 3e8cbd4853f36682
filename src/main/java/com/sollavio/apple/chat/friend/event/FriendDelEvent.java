package com.sollavio.apple.chat.friend.event;

/**
 *<pre>
 *     desc   : 好友删除
 *</pre>
 */
public class FriendDelEvent {
}
