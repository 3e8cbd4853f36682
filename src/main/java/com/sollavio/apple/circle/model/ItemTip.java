/*
 * Holds one notification entry about feed activity and turns its tipType into a row category and a
 * short display text. getTipType puts the three known tipType values in one category and
 * everything else in another. getType builds the text shown for each known value and uses a heart
 * image for one of them.
 */
package com.sollavio.apple.circle.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.view.VerticalImageSpan;

import java.io.Serializable;

public class ItemTip implements Serializable {
    public String userId;
    public String dataId;
    public String avatar;
    public String name;
    public long time;
    public String tipType;// ZDY:PyqComment|ZDY:PyqDianzan|ZDY:PyqAttention
    public String content;
    public String comment;
    public String media;

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getMedia() {
        return media;
    }

    public String getUserAvatar() {
        return avatar;
    }

    public String getUserName() {
        return name;
    }

    /**
     * True when media is neither null nor empty.
     */
    public boolean isMedia() {
        return !TextUtils.isEmpty(media);
    }


    /**
     * tipType must be non-null, because a switch on a null String throws NullPointerException.
     */
    public String getTipType() {
        String itemType;
        switch (tipType) {
            case "ZDY:PyqAttention":
            case "ZDY:PyqComment":
            case "ZDY:PyqDianzan":
                itemType = "CircleWithMe";
                break;
            default:
                itemType = "CircleWithOutMe";
        }
        return itemType;
    }

    /**
     * The Context is used only to load the drawable. The comment type returns the comment field,
     * which may be null, and unknown types return an empty string. tipType must be non-null here
     * too.
     */
    public CharSequence getType(Context context) {
        CharSequence result;
        switch (tipType) {
            case "ZDY:PyqAttention":
                result = "同时提到了你";
                break;
            case "ZDY:PyqComment":
                result = getComment();
                break;
            case "ZDY:PyqDianzan":
                // The single space is a placeholder character. The image span covers it from index
                // 0 to 1, so only the icon is shown.
                String tag = " ";
                //用心形图标代替文字
                SpannableString spannableString = new SpannableString(tag);
                VerticalImageSpan imageSpan = new VerticalImageSpan(ContextCompat.getDrawable(context, R.drawable.heart_drawable_blue));
                spannableString.setSpan(imageSpan, 0, tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                result = spannableString;
                break;
            default:
                result = "";
        }
        return result;
    }

}
