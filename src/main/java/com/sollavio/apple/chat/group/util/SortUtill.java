/*
 * Tags friends or group members with the uppercase first letter of their name in pinyin, or "#"
 * for anything else, and then sorts the list in place by that tag. Both methods run the same steps
 * over different element types.
 */
package com.sollavio.apple.chat.group.util;

import android.text.TextUtils;

import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtill {
    public static void getFriendListOrderByName(List<FriendBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // The "" separator joins the syllables without spaces. Example: "bob" gives "B"; "3x"
            // starts with "3", fails the [A-Z] check and becomes "#"; an empty result also gives
            // "#".
            String head = Pinyin.toPinyin(list.get(i).getIMName(), "");
            if (!TextUtils.isEmpty(head)) {
                head = head.substring(0, 1).toUpperCase();
                if (!head.matches("[A-Z]")) {
                    head = "#";
                }
                list.get(i).namePinyinFirst = head;
            } else {
                list.get(i).namePinyinFirst = "#";
            }
        }

        // Only the tag is compared. Collections.sort is stable, so names with the same letter keep
        // their original order. "#" (0x23) sorts before "A" (0x41), so untagged names come first.
        Collections.sort(list, new Comparator<FriendBean>() {
            @Override
            public int compare(FriendBean o1, FriendBean o2) {
                return o1.namePinyinFirst.compareTo(o2.namePinyinFirst);
            }
        });
    }

    public static void getGroupMemberListOrderByName(List<GroupMember> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String head = Pinyin.toPinyin(list.get(i).getIMNickname(), "");
            if (!TextUtils.isEmpty(head)) {
                head = head.substring(0, 1).toUpperCase();
                if (!head.matches("[A-Z]")) {
                    head = "#";
                }
                list.get(i).namePinyinFirst = head;
            } else {
                list.get(i).namePinyinFirst = "#";
            }
        }
        // Same ordering as the friend list: stable, by tag alone, with "#" ahead of A–Z.
        Collections.sort(list, new Comparator<GroupMember>() {
            @Override
            public int compare(GroupMember o1, GroupMember o2) {
                return o1.namePinyinFirst.compareTo(o2.namePinyinFirst);
            }
        });
    }
}
