/*
 * Stand-in for RongCloud CallLib's io.rong.calllib.RongCallClient (no registry serves the SDK).
 * Calls carry no media and nothing rings anywhere: a call is placed (a session with active time 0)
 * and stays so until it is hung up, which ends it.
 */
package io.rong.calllib;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private static int sNextCallId = 1;

    private RongCallSession mSession;

    private RongCallClient() {
    }

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** The current call, or null when there is none. */
    public RongCallSession getCallSession() {
        return mSession;
    }

    /** Places a call; returns its id, or null while another call is going on. */
    public synchronized String startCall(Conversation.ConversationType type, String targetId, List<String> userIds,
                                         RongCallCommon.CallMediaType mediaType, String extra) {
        if (mSession != null) {
            return null;
        }
        mSession = new RongCallSession("call-" + (sNextCallId++), type, targetId,
                RongIMClient.getInstance().getCurrentUserId(), mediaType, System.currentTimeMillis());
        return mSession.getCallId();
    }

    /** Ends the call with that id. */
    public synchronized void hangUpCall(String callId) {
        if (mSession != null && mSession.getCallId().equals(callId)) {
            mSession.endTime = System.currentTimeMillis();
            mSession = null;
        }
    }
}
