/*
 * Stand-in for UMeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves.
 * It keeps the page and event counts in memory; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> events = new ArrayList<>();
    private static int resumed;

    /**
     * Only a counter moves here, unlike UMeng, which times each page session between onResume and
     * onPause.
     */
    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(eventId + map);
    }
}
