/*
 * An empty marker type: its class alone carries the meaning, and it has no payload.
 */
package com.sollavio.apple.event;

public class RefreshUserInfoEvent {

}
