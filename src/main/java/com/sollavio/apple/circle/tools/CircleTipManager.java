/*
 * Keeps two per-user lists of circle tips as JSON strings in CacheUtil, stored per current user's
 * mobile phone under the keys CircleWithMe and CircleWithOutMe. Each read parses the stored string
 * again, so no list is held in memory between calls. putTip appends to the list whose key is the
 * tip's own type. putTip and both clear methods then send the local broadcast Action_circleTip so
 * receivers can refresh. One eagerly created instance is shared through getInstance.
 */
package com.sollavio.apple.circle.tools;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.circle.model.ItemTip;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CircleTipManager {

    private static final CircleTipManager ourInstance = new CircleTipManager();

    private CircleTipManager() {
    }

    public static CircleTipManager getInstance() {
        return ourInstance;
    }

    // 获取与我无关的信息
    public List<ItemTip> getWithOutMeData() {
        String string = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString("CircleWithOutMe");
        List<ItemTip> data = JsonUtil.fromJson(string, new TypeToken<List<ItemTip>>() {
        }.getType());
        // A missing or empty value that parses to null becomes an empty list, so callers can
        // iterate without a null check. This list keeps stored order, unlike getWithMeData.
        if (data == null) {
            return new ArrayList<>();
        }
        return data;
    }

    /**
     * Parses the whole stored list only to count it, and returns 0 when nothing is stored.
     */
    public int getWithOutMeCount() {
        String string = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString("CircleWithOutMe");
        List<ItemTip> data = JsonUtil.fromJson(string, new TypeToken<List<ItemTip>>() {
        }.getType());
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    // 获取与我相关的信息
    public List<ItemTip> getWithMeData() {
        String string = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString("CircleWithMe");
        List<ItemTip> data = JsonUtil.fromJson(string, new TypeToken<List<ItemTip>>() {
        }.getType());
        if (data == null) {
            return new ArrayList<>();
        }
        // Sorts newest first, because a larger time compares as smaller. For times 5 and 9, delta
        // is -4 and compare returns 1, so the tip with time 9 goes ahead of the one with 5. Equal
        // times keep their stored order, since Collections.sort is stable.
        Collections.sort(data, new Comparator<ItemTip>() {
            @Override
            public int compare(ItemTip o1, ItemTip o2) {
                long delta = o1.time - o2.time;
                if (delta != 0) {
                    return delta > 0 ? -1 : 1;
                }
                return 0;
            }
        });
        return data;
    }

    public int getWithMeCount() {
        String string = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString("CircleWithMe");
        List<ItemTip> data = JsonUtil.fromJson(string, new TypeToken<List<ItemTip>>() {
        }.getType());
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    // 清空与我无关的信息
    public void clearWithOutMe() {
        // After the key is removed, the next get returns an empty list and the count is 0.
        CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).remove("CircleWithOutMe");
        LocalBroadcastManager.getInstance(PhoneApplication.getInstance()).sendBroadcast(new Intent("Action_circleTip"));
    }

    public void clearWithMe() {
        CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).remove("CircleWithMe");
        LocalBroadcastManager.getInstance(PhoneApplication.getInstance()).sendBroadcast(new Intent("Action_circleTip"));
    }

    public void putTip(ItemTip itemTip) {
        // A null tip is ignored, and no broadcast is sent.
        if (itemTip == null) return;

        // The tip's type string is the storage key, so the tip appears in getWithMeData or
        // getWithOutMeData only when that string equals CircleWithMe or CircleWithOutMe.
        String key = itemTip.getTipType();
        String string = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString(key);
        List<ItemTip> cache = JsonUtil.fromJson(string, new TypeToken<List<ItemTip>>() {
        }.getType());
        if (cache == null) {
            cache = new ArrayList<>();
        }
        cache.add(itemTip);
        // The whole list, with the new tip at the end, is serialized again and overwrites the
        // stored string.
        CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).put(key, JsonUtil.toJSON(cache));
        LocalBroadcastManager.getInstance(PhoneApplication.getInstance()).sendBroadcast(new Intent("Action_circleTip"));
    }
}
