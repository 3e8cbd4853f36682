/*
 * Stand-in for RongCloud CallKit's io.rong.callkit.RongCallKit (no registry serves the SDK): holds
 * the app's group members provider for group calls.
 */
package io.rong.callkit;

import java.util.ArrayList;

public class RongCallKit {
    private static GroupMembersProvider sGroupMembersProvider;

    public interface OnGroupMembersResult {
        void onGotMemberList(ArrayList<String> members);
    }

    public interface GroupMembersProvider {
        ArrayList<String> getMemberList(String groupId, OnGroupMembersResult result);
    }

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
        sGroupMembersProvider = provider;
    }

    public static GroupMembersProvider getGroupMemberProvider() {
        return sGroupMembersProvider;
    }
}
