/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.userInfoCache.RongUserInfoManager (no registry
 * serves the SDK). A cache in front of the providers the app registers with RongIM: a miss asks
 * the provider (synchronously) and caches a non-null answer when the app asked for caching;
 * RongIM.refreshUserInfoCache / refreshGroupInfoCache replace entries.
 */
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> mUsers = new HashMap<>();
    private final Map<String, Group> mGroups = new HashMap<>();
    private final Map<String, GroupUserInfo> mGroupUsers = new HashMap<>();

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        synchronized (this) {
            if (mUsers.containsKey(userId)) {
                return mUsers.get(userId);
            }
        }
        RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
        UserInfo info = provider == null ? null : provider.getUserInfo(userId);
        if (info != null && RongIM.isCacheUserInfo()) {
            setUserInfo(info);
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        synchronized (this) {
            if (mGroups.containsKey(groupId)) {
                return mGroups.get(groupId);
            }
        }
        RongIM.GroupInfoProvider provider = RongIM.getGroupInfoProvider();
        Group group = provider == null ? null : provider.getGroupInfo(groupId);
        if (group != null && RongIM.isCacheGroupInfo()) {
            setGroupInfo(group);
        }
        return group;
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        String key = groupId + '\u0001' + userId;
        synchronized (this) {
            if (mGroupUsers.containsKey(key)) {
                return mGroupUsers.get(key);
            }
        }
        RongIM.GroupUserInfoProvider provider = RongIM.getGroupUserInfoProvider();
        GroupUserInfo info = provider == null ? null : provider.getGroupUserInfo(groupId, userId);
        if (info != null && RongIM.isCacheGroupUserInfo()) {
            synchronized (this) {
                mGroupUsers.put(key, info);
            }
        }
        return info;
    }

    public synchronized void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            mUsers.put(info.getUserId(), info);
        }
    }

    public synchronized void setGroupInfo(Group group) {
        if (group != null && group.getId() != null) {
            mGroups.put(group.getId(), group);
        }
    }
}
