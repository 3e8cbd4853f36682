/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.model.MentionedInfo (no registry serves the SDK).
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * MentionedInfo does not implement Parcelable in this stub, unlike IMLib, where it does.
 */
public class MentionedInfo {
    public enum MentionedType {
        NONE, ALL, PART
    }

    private MentionedType type;
    private List<String> userIdList;
    private String mentionedContent;

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.userIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public void setType(MentionedType type) {
        this.type = type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public void setMentionedUserIdList(List<String> userIdList) {
        this.userIdList = userIdList == null ? null : new ArrayList<>(userIdList);
    }

    public String getMentionedContent() {
        return mentionedContent;
    }
}
