/*
 * Counts new friend requests and remembers which source ids have already been counted, so a
 * repeated request from the same source is not counted twice. The count and the ids, joined with
 * commas, are saved in preferences and read back when the single eager instance is created.
 * addOne() and clear() each save their change and post an ApplyCountChangeEvent.
 */
package com.sollavio.apple.chat.friend;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.chat.friend.event.ApplyCountChangeEvent;
import com.sollavio.base.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *<pre>
 *     desc   : 新的朋友申请 计数
 *</pre>
 */
public class NewFriendApplyCountManager {

    private int newApplyCount = 0;
    /**
     * Ids already counted; kept in sync with sourcePhoneStr, its comma-joined saved form.
     */
    private List<String> sourcePhoneList = new ArrayList<>();

    private static final String KEY_NEW_FRIEND_COUNT = "KEY_NEW_FRIEND_COUNT";
    private static final String KEY_NEW_FRIEND_SOURCE_PHONE = "KEY_NEW_FRIEND_SOURCE_PHONE";
    private String sourcePhoneStr;

    private static final NewFriendApplyCountManager instance = new NewFriendApplyCountManager();

    public static NewFriendApplyCountManager getInstance() {
        return instance;
    }

    private NewFriendApplyCountManager() {
        newApplyCount = PreferencesUtils.getInt(PhoneApplication.getInstance(), KEY_NEW_FRIEND_COUNT, 0);
        sourcePhoneStr = PreferencesUtils.getString(PhoneApplication.getInstance(), KEY_NEW_FRIEND_SOURCE_PHONE);
        // The saved string is split on commas to rebuild the id list, e.g. "a,b" gives ["a","b"].
        if (sourcePhoneStr != null) {
            String[] phoneArr = sourcePhoneStr.split(",");
            if (phoneArr != null && phoneArr.length > 0) {
                for (int i = 0; i < phoneArr.length; i++) {
                    sourcePhoneList.add(phoneArr[i]);
                }
            }
        }
    }

    public int getCount() {
        return newApplyCount;
    }

    /**
     * 新的朋友申请 数量加1
     */
    public void addOne(String sourceUserId) {
        // A duplicate id leaves the count unchanged and posts no event.
        if (sourcePhoneList != null && sourcePhoneList.contains(sourceUserId)) {
            return;
        }
        newApplyCount++;
        PreferencesUtils.putInt(PhoneApplication.getInstance(), KEY_NEW_FRIEND_COUNT, newApplyCount);
        sourcePhoneList.add(sourceUserId);
        // 由完整列表重新拼接
        sourcePhoneStr = "";
        // The whole list is joined again after each add, e.g. ["a","b"] plus "c" is saved as
        // "a,b,c".
        for (int i = 0; i < sourcePhoneList.size(); i++) {
            sourcePhoneStr += sourcePhoneList.get(i);
            if (i != sourcePhoneList.size() - 1) {
                sourcePhoneStr += ",";
            }
        }
        PreferencesUtils.putString(PhoneApplication.getInstance(), KEY_NEW_FRIEND_SOURCE_PHONE, sourcePhoneStr);
        EventBus.getDefault().post(new ApplyCountChangeEvent());
    }

    /**
     * Resets the count and the id list both in memory and in preferences, so earlier sources can
     * be counted again.
     */
    public void clear() {
        newApplyCount = 0;
        sourcePhoneList.clear();
        PreferencesUtils.putInt(PhoneApplication.getInstance(), KEY_NEW_FRIEND_COUNT, 0);
        PreferencesUtils.putString(PhoneApplication.getInstance(), KEY_NEW_FRIEND_SOURCE_PHONE, "");
        EventBus.getDefault().post(new ApplyCountChangeEvent());
    }
}
