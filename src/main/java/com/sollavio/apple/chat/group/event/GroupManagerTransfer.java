/*
 * Holds no state, so an instance conveys meaning by its class alone.
 */
package com.sollavio.apple.chat.group.event;

public class GroupManagerTransfer {

    public GroupManagerTransfer() {

    }
}
