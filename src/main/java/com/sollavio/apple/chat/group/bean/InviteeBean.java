/*
 * Public-field holder for one invited user's account data, used as an element of
 * GroupInviteInfo.inviteeList; it has no logic.
 */
package com.sollavio.apple.chat.group.bean;

public class InviteeBean {

    public int id;
    public int version;
    public String mobilePhone;
    public String password;
    public String nickName;
    public String avatar;
    public String rongyunToken;
    public String chatUsername;
    public String chatPassword;
    public String lastLoginTime;
    public int status;
    public String createTime;
    public int joingroupset;
}
