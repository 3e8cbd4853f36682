/*
 * Wraps one UserInfo, given at construction, in a public mutable field.
 */
package com.sollavio.apple.chat.group.event;

import io.rong.imlib.model.UserInfo;

public class GroupChatPortraitLongIntercept {
    public UserInfo userInfo;

    public GroupChatPortraitLongIntercept(UserInfo info) {
        this.userInfo = info;
    }
}
