/*
 * One group invitation holding its group fields, the inviter's user object and a list of invitee
 * user objects.
 */
package com.sollavio.apple.chat.group.bean;

import java.util.List;

public class GroupInviteInfo {

    public int id;
    public String groupId;
    public String inviter;
    public String invitee;
    public long addTime;
    public long modifyTime;
    public String status;
    public String groupName;
    public String groupAvatar;
    public InviterBean inviterUser;
    public List<InviteeBean> inviteeList;
}
