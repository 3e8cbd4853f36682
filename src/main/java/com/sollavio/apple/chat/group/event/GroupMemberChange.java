/*
 * Wraps one count set by the constructor, which always overwrites the zero initializer.
 */
package com.sollavio.apple.chat.group.event;

public class GroupMemberChange {
    public int count = 0;

    public GroupMemberChange(int count){
        this.count = count;
    }
}
