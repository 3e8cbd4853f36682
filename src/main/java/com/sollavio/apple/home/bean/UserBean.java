/*
 * Holds a user's profile, login and chat credentials and friend settings as public fields, with
 * helpers that derive the identity shown in chat. The chat id is the mobile phone number. The
 * display name falls back from remark to nickName to mobilePhone, while the source name skips
 * remark. toString prints every field except ifcansee, seeintime and refreshpyq.
 */
package com.sollavio.apple.home.bean;

import android.text.TextUtils;

public class UserBean {
    public String id;
    public String nickName;
    public String mobilePhone;
    public String loginPassword;
    public String token;
    public String imToken;
    public String remarkName;
    public String avatar;
    public String password;
    public String status;
    public String chatUsername;
    public String chatPassword;
    public String createTime;
    public String lastLoginTime;
    public String rongyunToken;
    public String remark;
    public String bremark;
    public String version;
    public String message;
    public String sign;
    public String sex;
    public int joingroupset;
    public int addmeset;
    public String myid;
    public int isBlackList;
    public int isFriendBlackList;
    public int friendstatus;
    public int ifcansee,seeintime,refreshpyq;

    public String getIMId() {
        return mobilePhone;
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so remark "" with nickName "nick" yields "nick".
     * If all three are empty, mobilePhone is returned as it is, which may be null or "".
     */
    public String getIMName() {
        String name = remark;
        if (TextUtils.isEmpty(name)) {
            name = nickName;
        }
        if (TextUtils.isEmpty(name)) {
            name = mobilePhone;
        }
        return name;
    }
    /**
     * Same fallback as getIMName but without remark, so a remark never overrides the nickname
     * here.
     */
    public String getIMSrcName(){
        String name = nickName;
        if (TextUtils.isEmpty(name)) {
            name = mobilePhone;
        }
        return name;
    }
    public String getIMAvatar(){
        return avatar;
    }

    /**
     * joingroupset is wrapped in quotes like the String fields although it is an int, so it prints
     * as joingroupset='1'.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "id='" + id + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", loginPassword='" + loginPassword + '\'' +
                ", token='" + token + '\'' +
                ", imToken='" + imToken + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", password='" + password + '\'' +
                ", status='" + status + '\'' +
                ", chatUsername='" + chatUsername + '\'' +
                ", chatPassword='" + chatPassword + '\'' +
                ", createTime='" + createTime + '\'' +
                ", lastLoginTime='" + lastLoginTime + '\'' +
                ", rongyunToken='" + rongyunToken + '\'' +
                ", remark='" + remark + '\'' +
                ", bremark='" + bremark + '\'' +
                ", version='" + version + '\'' +
                ", message='" + message + '\'' +
                ", sign='" + sign + '\'' +
                ", sex='" + sex + '\'' +
                ", joingroupset='" + joingroupset + '\'' +
                ", addmeset=" + addmeset +
                ", myid='" + myid + '\'' +
                ", isBlackList=" + isBlackList +
                ", isFriendBlackList=" + isFriendBlackList +
                ", friendstatus=" + friendstatus +
                '}';
    }
}
