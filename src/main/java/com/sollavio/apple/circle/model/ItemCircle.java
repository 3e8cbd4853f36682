/*
 * Models one feed post: author fields, location, integer flags and three lists, medias, comments
 * and dianzans. Media entries carry type 0 or 1, and mediaType, getImages and getVideo all walk
 * medias to classify the post. The nested Comment and Praise classes implement ItemComment and
 * ItemPraise and prefer friendname over name for display. myPraise matches a praise's uid against
 * the current user's mobilePhone. Fields are public and every class here is Serializable, so
 * whoever builds the object sets its state directly.
 */
package com.sollavio.apple.circle.model;

import android.text.TextUtils;

import com.sollavio.apple.context.UserInfoManger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ItemCircle implements Serializable {
    public String id;
    public long createTime;
    public String mobilePhone;
    public String name;
    public String content;
    public String avatar;
    public int seetype;
    public int ifStranger;
    public double jindu;
    public double weidu;
    public String location;
    public int notpl;
    public String friendname;//备注

    /**
     * Returns true for every ifStranger value except 1, including the default 0.
     */
    public boolean isCanOpt() {
        return ifStranger != 1;
    }

    /**
     * A null or empty list gives None. One video anywhere in the list makes the whole post Video;
     * otherwise the result is Image, even when a media type is neither 0 nor 1.
     */
    public Type mediaType() {
        //        0:图片 1:视频。
        if (medias == null || medias.isEmpty()) {
            return Type.None;
        }
        for (Media media : medias) {
            if (media.isVideo()) {
                return Type.Video;
            }
        }
        return Type.Image;
    }

    public enum Type {
        Video,
        Image,
        None
    }

    public ArrayList<Media> medias;
    public ArrayList<Comment> comments;
    public ArrayList<Praise> dianzans;


    /**
     * Returns null when medias is null but an empty list when medias holds no image, so callers
     * must handle both. Only type 0 URLs are kept, in list order.
     */
    public ArrayList<String> getImages() {
        if (medias != null) {
            ArrayList<String> images = new ArrayList<>();
            for (Media media : medias) {
                if (media.isImage()) {
                    images.add(media.url);
                }
            }
            return images;
        }
        return null;
    }


    /**
     * Returns the first video in list order, or null when medias is null or holds no video.
     */
    public Media getVideo() {
        if (this.medias != null) {
            for (Media media : this.medias) {
                if (media.isVideo()) {
                    return media;
                }
            }
        }
        return null;
    }

    public String getName() {
        if (!TextUtils.isEmpty(this.friendname)) {
            return this.friendname;
        }
        return this.name;
    }

    /**
     * id() returns uid, while equals and hashCode use the id field, so two comments with the same
     * id are equal whatever their authors. beName prefers ffriendname over fname, in the same way
     * that name() prefers friendname.
     */
    public static class Comment implements ItemComment, Serializable {
        public String id;
        public String uid;
        public String name;
        public String friendname;//备注便是
        public String fid;
        public String fname;
        public String ffriendname;//备注便是
        public String content;

        @Override
        public String id() {
            return uid;
        }

        @Override
        public String name() {
            if (!TextUtils.isEmpty(this.friendname)) {
                return this.friendname;
            }
            return this.name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ItemCircle.Comment comment = (ItemCircle.Comment) o;
            return this.id.equals(comment.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.id);
        }

        @Override
        public String beId() {
            return this.fid;
        }

        @Override
        public String beName() {
            if (!TextUtils.isEmpty(this.ffriendname)) {
                return this.ffriendname;
            }
            return this.fname;
        }

        @Override
        public String content() {
            return this.content;
        }
    }

    /**
     * As with Comment, id() returns uid but equality and hashing use the id field.
     */
    public static class Praise implements ItemPraise, Serializable {
        public String id;
        public String uid;
        public String name;
        public String friendname;//备注便是

        @Override
        public String id() {
            return uid;
        }

        @Override
        public String name() {
            if (!TextUtils.isEmpty(this.friendname)) {
                return this.friendname;
            }
            return this.name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ItemCircle.Praise praise = (ItemCircle.Praise) o;
            return this.id.equals(praise.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.id);
        }
    }

    public static class Media implements Serializable {
        public String url;
        public String urlcover;
        public int type;// 0:图片 1:视频。
        public int width;
        public int length;

        /**
         * A type other than 0 or 1 makes both isVideo and isImage false.
         */
        public boolean isVideo() {
            return type == 1;
        }

        public boolean isImage() {
            return type == 0;
        }
    }

    /**
     * Returns the first entry in dianzans whose id(), that is its uid, equals the mobilePhone of
     * UserInfoManger.getUserInfo(). Returns null when the list is null, empty or has no match.
     */
    public Praise myPraise() {
        if (this.dianzans != null && !this.dianzans.isEmpty()) {
            for (Praise dianzan : this.dianzans) {
                if (TextUtils.equals(dianzan.id(), UserInfoManger.getUserInfo().mobilePhone)) {
                    return dianzan;
                }
            }
        }
        return null;
    }

}
