/*
 * Serializable data holder for a user's account and profile: login and IM chat credentials,
 * rongyunToken, status, timestamps, nickname, remark, avatar and profile settings. It has no
 * methods or logic, and every field is public and read or written directly. Unlike FriendBean, the
 * group-invite and add-me settings are Strings here, and there are no friend-status or blacklist
 * fields.
 */
package com.sollavio.apple.chat.friend.vm;

import java.io.Serializable;

public class ApplyBean implements Serializable {
    /**
     * 注册的手机号
     */
    public String mobilePhone;

    /**
     * 注册的登录密码
     */
    public String password;

    /**
     * IM聊天用户名
     */
    public String chatUsername;

    /**
     * IM聊天密码
     */
    public String chatPassword;

    /**
     * 数据状态
     */
    public int status;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 最后登录时间
     */
    public long lastLoginTime;

    /**
     * 融云token
     */
    public String rongyunToken;

    /**
     * id
     */
    public long id;

    /**
     * 昵称
     */
    public String nickName;

    public String token;

    /**
     * 备注（好友备注名称）
     */
    public String remark;

    /**
     * 我的信息，用户头像地址
     */
    public String avatar;

    /**
     * 我的信息，版本号
     */
    public String version;

    /**
     * 我的信息，用户留言
     */
    public String message;

    /**
     * 我的信息，用户个性签名
     */
    public String sign;

    /**
     * 我的信息，性别
     */
    public String sex;

    /**
     * 我的信息，拉进群设置
     */
    public String joingroupset;

    /**
     * 我的信息，别人加我
     */
    public String addmeset;

    public String myid;
}
