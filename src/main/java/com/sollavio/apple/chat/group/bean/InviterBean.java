/*
 * Public-field holder for the inviting user's account data, held in GroupInviteInfo.inviterUser;
 * it has no behavior of its own.
 */
package com.sollavio.apple.chat.group.bean;

public class InviterBean {

    public int id;
    public int version;
    public String mobilePhone;
    public String password;
    public String nickName;
    public int addmeset;
    public String avatar;
    public String rongyunToken;
    public String chatUsername;
    public String chatPassword;
    public String lastLoginTime;
    public int status;
    public String createTime;
}
