package com.sollavio.apple.chat.friend.event;

/**
 *<pre>
 *     desc   : 新的好友申请数量变化
 *</pre>
 */
public class ApplyCountChangeEvent {
}
