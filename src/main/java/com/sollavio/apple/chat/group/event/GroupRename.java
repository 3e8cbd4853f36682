/*
 * Stores the constructor's string argument as groupName in a public mutable field.
 */
package com.sollavio.apple.chat.group.event;

public class GroupRename {
    public String groupName;

    public GroupRename(String message){
        this.groupName = message;
    }
}
