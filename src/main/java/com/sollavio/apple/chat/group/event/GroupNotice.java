/*
 * Stores the constructor's string, null included, in a public notice field.
 */
package com.sollavio.apple.chat.group.event;

public class GroupNotice {
    public String groupNotice;

    public GroupNotice(String message){
        this.groupNotice = message;
    }
}
