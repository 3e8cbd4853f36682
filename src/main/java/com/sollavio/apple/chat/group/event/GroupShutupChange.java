/*
 * Has no fields or behavior, so only its type is meaningful to a receiver.
 */
package com.sollavio.apple.chat.group.event;

public class GroupShutupChange {

    public GroupShutupChange() {

    }
}
