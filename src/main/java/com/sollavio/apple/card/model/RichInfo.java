/*
 * One rich media entry, such as an image, video or audio item, with its remote URL, local path,
 * media type code and duration. It serves both as a banner entry, where imageUrl and htmlUrl both
 * return pathUrl, and as a Parcelable element inside PaperInfo's lists. The write and read methods
 * must keep the same field order and types: mediaType is an int and duration a long, unlike the
 * other string fields.
 */
package com.sollavio.apple.card.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollavio.apple.view.BannerConfig;

/**
 * 富文本信息
 */

public class RichInfo implements BannerConfig.Banner, Parcelable {
    public String id;
    public String mobilePhone;
    public String imgType;// 内容类型,t文本/p图片/v视频/a音频  （p/v/a）
    /**
     * Remote address, returned by both banner accessors.
     */
    public String pathUrl;
    public String imgPath;// 本地地址
    /**
     * Holds one of the RichInfoType int codes, e.g. 2 for an image or 1 for a video.
     */
    public int mediaType;// 媒体类型，见 RichInfoType
    public long duration;
    public String remark;
    public String cardType;//名片类型card/动态dynamic/壁纸banner／分享circle

    /**
     * Banner view reads this as the picture source.
     */
    @Override
    public String imageUrl() {
        return pathUrl;
    }

    /**
     * Banner click target shares the same URL as the picture.
     */
    @Override
    public String htmlUrl() {
        return pathUrl;
    }

    @Override
    public String toString() {
        return "RichInfo{" +
               "id='" + id + '\'' +
               ", mobilePhone='" + mobilePhone + '\'' +
               ", imgType='" + imgType + '\'' +
               ", pathUrl='" + pathUrl + '\'' +
               ", imgPath='" + imgPath + '\'' +
               ", mediaType=" + mediaType +
               ", duration='" + duration + '\'' +
               ", remark='" + remark + '\'' +
               ", cardType='" + cardType + '\'' +
            '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here (id, phone, imgType, pathUrl, imgPath, mediaType as int, duration as long,
     * remark, cardType) must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.imgType);
        dest.writeString(this.pathUrl);
        dest.writeString(this.imgPath);
        dest.writeInt(this.mediaType);
        dest.writeLong(this.duration);
        dest.writeString(this.remark);
        dest.writeString(this.cardType);
    }

    public RichInfo() {
    }

    /**
     * Replays writeToParcel's order; reading an int or long where the other side wrote a string
     * would shift every later field.
     */
    protected RichInfo(Parcel in) {
        this.id = in.readString();
        this.mobilePhone = in.readString();
        this.imgType = in.readString();
        this.pathUrl = in.readString();
        this.imgPath = in.readString();
        this.mediaType = in.readInt();
        this.duration = in.readLong();
        this.remark = in.readString();
        this.cardType = in.readString();
    }

    /**
     * Used by PaperInfo's createTypedArrayList calls to rebuild each list element.
     */
    public static final Parcelable.Creator<RichInfo> CREATOR = new Parcelable.Creator<RichInfo>() {
        @Override
        public RichInfo createFromParcel(Parcel source) {
            return new RichInfo(source);
        }

        @Override
        public RichInfo[] newArray(int size) {
            return new RichInfo[size];
        }
    };
}
