/*
 * Has no fields, so only its type carries meaning to a receiver.
 */
package com.sollavio.apple.chat.group.event;

public class GroupDismissOrQuit {

    public GroupDismissOrQuit() {

    }
}
