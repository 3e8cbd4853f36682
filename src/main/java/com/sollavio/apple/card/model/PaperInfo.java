/*
 * Full business-card record: two lists of rich media items (banner and multimedia) plus personal
 * and company text fields. It implements Parcelable so a card can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle fields in exactly the same
 * order and with the same types, and each RichInfo list goes through RichInfo's own CREATOR.
 */
package com.sollavio.apple.card.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 名片信息
 */
public class PaperInfo implements Parcelable {
    public ArrayList<RichInfo> banner;
    public ArrayList<RichInfo> multiMedia;// 多媒体
    public String token;
    public String mobilePhone;// 电话号码
    public String userName;// 名片名称

    // 公司名称 corporateName

    public String corporateName;
    // 个性签名	signature
    public String signature;
    // QQ	qq
    public String qq;
    // 微信号	weChat
    public String weChat;
    // 名片电话	cardPhone
    public String cardPhone;
    // 固定电话	tel
    public String tel;
    // 邮箱号	email
    public String email;
    // 公司文化	corporateCulture
    public String corporateCulture;
    // 名片类型	cardType
    public String cardType;
    // 公司地址	corporateAddress
    public String corporateAddress;
    // 邮编	zipCode
    public String zipCode;
    // 公司官网	website
    public String website;
    // 我的头像
    public String headPicture;
    // 名片uuid	uuid
    public String uuid;
    // 微信二维码地址 weChatCode
    public String weChatCode;

    /**
     * Writes the two typed lists first, then every string in a fixed order that the Parcel
     * constructor replays. Adding a field means adding it at the same position in both places, or
     * every later field is read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList records a null list as a marker, and createTypedArrayList then yields
        // null, so unset lists survive the round trip as null.
        parcel.writeTypedList(banner);
        parcel.writeTypedList(multiMedia);
        parcel.writeString(token);
        parcel.writeString(mobilePhone);
        parcel.writeString(userName);
        parcel.writeString(corporateName);
        parcel.writeString(signature);
        parcel.writeString(qq);
        parcel.writeString(weChat);
        parcel.writeString(cardPhone);
        parcel.writeString(tel);
        parcel.writeString(email);
        parcel.writeString(corporateCulture);
        parcel.writeString(cardType);
        parcel.writeString(corporateAddress);
        parcel.writeString(zipCode);
        parcel.writeString(website);
        parcel.writeString(headPicture);
        // weChatCode is written before uuid, unlike the field declaration order; the reader below
        // follows this written order.
        parcel.writeString(weChatCode);
        parcel.writeString(uuid);
    }

    /**
     * Zero flags that no file descriptors are held in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field null; callers fill the public fields directly.
     */
    public PaperInfo() {
    }

    /**
     * Reads fields back in the exact sequence writeToParcel used, so the two must change together.
     */
    protected PaperInfo(Parcel in) {
        this.banner = in.createTypedArrayList(RichInfo.CREATOR);
        this.multiMedia = in.createTypedArrayList(RichInfo.CREATOR);
        this.token = in.readString();
        this.mobilePhone = in.readString();
        this.userName = in.readString();
        this.corporateName = in.readString();
        this.signature = in.readString();
        this.qq = in.readString();
        this.weChat = in.readString();
        this.cardPhone = in.readString();
        this.tel = in.readString();
        this.email = in.readString();
        this.corporateCulture = in.readString();
        this.cardType = in.readString();
        this.corporateAddress = in.readString();
        this.zipCode = in.readString();
        this.website = in.readString();
        this.headPicture = in.readString();
        this.weChatCode = in.readString();
        this.uuid = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild PaperInfo objects, including
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<PaperInfo> CREATOR = new Parcelable.Creator<PaperInfo>() {
        @Override
        public PaperInfo createFromParcel(Parcel source) {
            return new PaperInfo(source);
        }

        @Override
        public PaperInfo[] newArray(int size) {
            return new PaperInfo[size];
        }
    };
}
