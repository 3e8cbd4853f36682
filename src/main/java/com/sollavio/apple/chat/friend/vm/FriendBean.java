/*
 * Serializable record for one friend or contact. It carries the same account and profile fields as
 * ApplyBean plus friend-specific state: a request status compared against the static SEND_APPLY to
 * HAS_DEL codes, blacklist flags in both directions, and a pinyin initial and a divider flag for
 * list display. Its helpers derive display values by fallback: getSortName prefers remark over
 * nickName, getIMName also falls back to mobilePhone, and getIMId uses the mobile number as the IM
 * identity. copy overwrites this object's account and profile fields from another instance.
 */
package com.sollavio.apple.chat.friend.vm;

import android.text.TextUtils;

import java.io.Serializable;

public class FriendBean implements Serializable {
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
    public int joingroupset;

    /**
     * 好友分界线
     */
    public boolean showWord;

    /**
     * 我的信息，别人加我
     */
    public int addmeset;

    public String myid;

    //名称汉字首字母
    public String namePinyinFirst;

    /**
     * 好友申请状态，取值见 SEND_APPLY 等常量
     */
    public int friendstatus;

    public static int SEND_APPLY = 10;
    public static int RECV_APPLY = 11;
    public static int IGNORE_APPLY = 21;
    public static int HAS_ADD = 20;
    public static int HAS_DEL = 30;

    public boolean isYourFriend;
    /**
     * 判断我是否在好友的黑名单里
     */
    public int isFriendBlackList;

    /**
     * 判断好友是否在我的黑名单里
     */
    public int isBlackList;

    /**
     * 获取排序的名字
     */
    public String getSortName() {
        // A null or zero-length remark falls back to nickName, which may itself be null; for
        // example, remark "" and nickName "Tom" give "Tom". Unlike getIMName, there is no further
        // fallback to mobilePhone.
        return remark == null || remark.length() == 0 ? nickName : remark;
    }

    /**
     * A null argument leaves this object unchanged. Only account and profile fields are copied;
     * id, showWord, namePinyinFirst, friendstatus, isYourFriend, isFriendBlackList and isBlackList
     * keep their current values.
     */
    public void copy(FriendBean other) {
        if (other == null) {
            return;
        }

        mobilePhone = other.mobilePhone;
        password = other.password;
        chatUsername = other.chatUsername;
        chatPassword = other.chatPassword;
        status = other.status;
        createTime = other.createTime;
        lastLoginTime = other.lastLoginTime;
        rongyunToken = other.rongyunToken;
        nickName = other.nickName;
        token = other.token;
        remark = other.remark;
        avatar = other.avatar;
        version = other.version;
        message = other.message;
        sign = other.sign;
        sex = other.sex;
        joingroupset = other.joingroupset;
        addmeset = other.addmeset;
        myid = other.myid;
    }

    /**
     * The mobile number doubles as the IM user id; GroupChatFragment likewise keys its members by
     * mobile and treats a Rong user id as a mobile number.
     */
    public String getIMId() {
        return mobilePhone;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the chain is remark, then nickName, then
     * mobilePhone. For example, remark null, nickName "" and mobilePhone "138…" return the phone
     * number.
     */
    public String getIMName() {
        String name = remark;
        if (TextUtils.isEmpty(name)) name = nickName;
        if (TextUtils.isEmpty(name)) name = mobilePhone;
        return name;
    }

    /**
     * Ignores the friend remark so callers get the user's own name, falling back to the mobile
     * number when the nickname is null or empty.
     */
    public String getIMSrcName() {
        String name = nickName;
        if (TextUtils.isEmpty(name)) {
            name = mobilePhone;
        }
        return name;
    }

    public String getIMAvatar() {
        return avatar;
    }
}
