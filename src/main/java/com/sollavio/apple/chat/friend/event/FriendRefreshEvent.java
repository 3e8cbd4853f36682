/*
 * Wraps the ApplyBean list, stored by reference by the constructor, so subscribers can refresh the
 * friend list from it.
 */
package com.sollavio.apple.chat.friend.event;

import com.sollavio.apple.chat.friend.vm.ApplyBean;

import java.util.ArrayList;

/**
 *<pre>
 *     desc   : 好友列表需要刷新（添加好友后）
 *</pre>
 */
public class FriendRefreshEvent {

    /**
     * The list the add request returned; may be null.
     */
    public ArrayList<ApplyBean> list;

    public FriendRefreshEvent(ArrayList<ApplyBean> list) {
        this.list = list;
    }
}
