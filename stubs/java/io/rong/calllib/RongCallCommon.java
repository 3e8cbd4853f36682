/*
 * Stand-in for RongCloud CallLib's io.rong.calllib.RongCallCommon (no registry serves the SDK).
 */
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO, VIDEO
    }

    /**
     * The library's enum has many more reasons, among them cancel, reject and busy line.
     */
    public enum CallDisconnectedReason {
        HANGUP, REMOTE_HANGUP, NO_RESPONSE
    }
}
