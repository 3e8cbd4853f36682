/*
 * Lazily created singleton that registers RongIM and RongCallKit providers answering group,
 * group-member and call-member lookups from this app's group API. init must run first, because
 * every provider builds a GroupTask from the mContext stored there. The group-info and group-user
 * providers return null at once and start a refresh that fills IMGroupManager's cache. The member
 * providers instead observe a fresh GroupTask's member list and pass the mapped result to the
 * library callback when it arrives.
 */
package com.sollavio.apple.chat.group.util;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;

import com.sollavio.apple.chat.group.bean.GroupMember;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class IMGroupProvider {
    /**
     * volatile makes double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private volatile static IMGroupProvider instance = null;
    private Context mContext;

    private IMGroupProvider() {
    }

    public static IMGroupProvider getInstance() {
        if (instance == null) {
            synchronized (IMGroupProvider.class) {
                if (instance == null) {
                    instance = new IMGroupProvider();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity.
        mContext = context.getApplicationContext();
        initInfoProvider();
    }

    /**
     * 设置信息提供者
     */
    private void initInfoProvider() {
        // 为RongIM实现一个群组信息的提供者
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String s) {
                updateGroupInfoAndMember(s);
                // Nothing is returned now; the group details reach the IM layer later through the
                // cache updates in GroupTask.
                return null;
            }
        }, true);

        // 群成员
        RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
            @Override
            public GroupUserInfo getGroupUserInfo(String s, String s1) {
                updateGroupInfoAndMember(s);
                return null;
            }
        }, true);

        //设置会话界面获取群成员列表的监听器
        RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
            @Override
            public void getGroupMembers(String groupId, final RongIM.IGroupMemberCallback callback) {
                // Each request gets its own GroupTask, so its observer sees only this group's
                // result. isToast is false, so the observer fires even when the request fails, and
                // the callback then receives an empty list.
                GroupTask groupTask = new GroupTask(mContext);
                groupTask.queryGroupBaseInfo(groupId, false);
                groupTask.getGroupMemberList().observeForever(new Observer<ArrayList<GroupMember>>() {
                    @Override
                    public void onChanged(ArrayList<GroupMember> groupMembers) {
                        if (groupMembers != null) {
                            List<UserInfo> infos = new ArrayList<>();
                            for (GroupMember member : groupMembers) {
                                if (member != null) {
                                    if (member.avatar == null) {
                                        // Uri.parse rejects null, so a missing avatar becomes an
                                        // empty string; this changes the member object itself.
                                        member.avatar = "";
                                    }
                                    UserInfo info = new UserInfo(
                                            member.mobile,
                                            member.getIMNickname(),
                                            Uri.parse(member.avatar));
                                    infos.add(info);
                                }
                            }
                            // Runs for every value the member LiveData receives.
                            callback.onGetGroupMembersResult(infos);
                        }
                    }
                });
            }
        });

        // 群组成员融云id提供
        RongCallKit.setGroupMemberProvider(new RongCallKit.GroupMembersProvider() {
            @Override
            public ArrayList<String> getMemberList(String groupId, final RongCallKit.OnGroupMembersResult result) {
                GroupTask groupTask = new GroupTask(mContext);
                groupTask.queryGroupBaseInfo(groupId, false);
                groupTask.getGroupMemberList().observeForever(new Observer<ArrayList<GroupMember>>() {
                    @Override
                    public void onChanged(ArrayList<GroupMember> groupMembers) {
                        if (groupMembers != null) {
                            ArrayList<String> ids = new ArrayList<>();
                            for (GroupMember member : groupMembers) {
                                if (member != null) {
                                    // Members are identified by their mobile field, the same id
                                    // used as the UserInfo id in the group-members provider.
                                    ids.add(member.mobile);
                                }
                            }
                            result.onGotMemberList(ids);
                        }
                    }
                });
                // The ids arrive later through result, so nothing is returned here.
                return null;
            }
        });
    }

    public void updateGroupInfoAndMember(String groupId) {
        GroupTask groupTask = new GroupTask(mContext);
        groupTask.queryGroupBaseInfo(groupId, false);
    }
}
