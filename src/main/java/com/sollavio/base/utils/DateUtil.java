/*
 * Formats millisecond timestamps with fixed patterns in the default locale, and turns a timestamp
 * into a relative label measured against the current clock.
 */
package com.sollavio.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatWithHHmm(long time) {
        return format("HH:mm", time);
    }

    public static String formatWithMMdd(long time) {
        return format("MM-dd", time);
    }

    public static String formatWithMMddHHmm(long time) {
        return format("MM-dd HH:mm", time);
    }

    public static String formatWithyyyyMMddHHmmss(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 发布时间：刚刚、几分钟前、几小时前、几天前，再早显示日期
     */
    public static String getTime(long time) {
        // Integer division floors each unit, so 150000 ms reads as 2 minutes ago and 25 hours as 1
        // day ago. A future timestamp gives a negative diff and reads as just now.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // Seven days or older shows the full date instead.
        return format("yyyy-MM-dd", time);
    }

    private static String format(String pattern, long time) {
        // SimpleDateFormat keeps mutable state, so a new one is built per call instead of being
        // shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
