/*
 * Group member data that can be passed between Android components as a Parcelable. getIMNickname
 * prefers qunnickname and falls back to nickName. getIMId returns mobile, which
 * SelectFriendAdapter compares with its uncheckable ids.
 */
package com.sollavio.apple.chat.group.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GroupMember implements Parcelable {
    public int userId;
    public String mobile;
    public String nickName;
    public String ryToken;
    public String avatar;
    public String remark;      //备注名称
    public String qunnickname; //群内名称
    public boolean forbidden;        //是否禁言
    public int resId;
    public String namePinyinFirst;    //名字首字母
    public int addOrDeleteType;//添加或者删除类型

    public String getIMNickname() {
        // A null or empty qunnickname falls back to nickName, which may itself be null.
        return TextUtils.isEmpty(qunnickname) ? nickName : qunnickname;
    }

    public String getIMId() {
        return mobile;
    }

    public GroupMember() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with namePinyinFirst before
     * resId, so both methods must change together or the values shift.
     */
    protected GroupMember(Parcel in) {
        userId = in.readInt();
        mobile = in.readString();
        nickName = in.readString();
        ryToken = in.readString();
        avatar = in.readString();
        remark = in.readString();
        qunnickname = in.readString();
        // The boolean travels as one byte, and any non-zero value reads as true.
        forbidden = in.readByte() != 0;
        namePinyinFirst = in.readString();
        resId = in.readInt();
        addOrDeleteType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(mobile);
        dest.writeString(nickName);
        dest.writeString(ryToken);
        dest.writeString(avatar);
        dest.writeString(remark);
        dest.writeString(qunnickname);
        dest.writeByte((byte) (forbidden ? 1 : 0));
        dest.writeString(namePinyinFirst);
        dest.writeInt(resId);
        dest.writeInt(addOrDeleteType);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

}
