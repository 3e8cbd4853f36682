/*
 * Public-field holder for one group's data, with no logic; fields stay zero, false or null until
 * the code that builds it fills them.
 */
package com.sollavio.apple.chat.group.bean;

public class GroupInfo {
    public int id;
    public String delFlag;
    public String groupId;
    public String groupName;
    public String groupManagerMobilePhone;
    public String mobile;
    public String announcement;
    public String avatar;
    public int count;
    public long createTime;
    public int createUserId;
    public boolean ifforbidden;
    public boolean ifvalidate;
    public boolean iffront;
    public boolean iftrouble;
    public String nickname;
}
