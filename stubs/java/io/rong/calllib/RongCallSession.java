/*
 * Stand-in for RongCloud CallLib's io.rong.calllib.RongCallSession (no registry serves the SDK).
 */
package io.rong.calllib;

import io.rong.imlib.model.Conversation;

public class RongCallSession {
    private final String callId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String callerUserId;
    private final RongCallCommon.CallMediaType mediaType;
    private final long startTime;
    /**
     * RongCallClient here never sets this, so it stays 0 for the whole call; the real SDK stamps
     * it when the call connects.
     */
    long activeTime;
    long endTime;

    RongCallSession(String callId, Conversation.ConversationType conversationType, String targetId, String callerUserId,
                    RongCallCommon.CallMediaType mediaType, long startTime) {
        this.callId = callId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.callerUserId = callerUserId;
        this.mediaType = mediaType;
        this.startTime = startTime;
    }

    public String getCallId() {
        return callId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public long getStartTime() {
        return startTime;
    }

    /** When the other side answered; 0 while the call is still being placed. */
    public long getActiveTime() {
        return activeTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
