/*
 * Static checks for mobile numbers, landline or service numbers, e-mail addresses and http(s)
 * URLs, each matched against a precompiled pattern. Each check is false for null or empty input
 * and trims the text before matching. A process-wide timestamp, guarded by synchronized, turns
 * rapid repeat taps into a yes-or-no answer.
 */
package com.sollavio.apple.card.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、电话、邮箱、网址，以及防止快速重复点击
 */
public class CheckUtils {

    /**
     * For example, "13812345678" passes, while "12812345678" fails on its second digit and a
     * 10-digit number fails on length.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 固话（可带区号、分机号）或400/800服务号
    private static final Pattern PHONE = Pattern.compile("^((0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?|[48]00-?\\d{3}-?\\d{4})$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern HTTP_URL = Pattern.compile("^https?://[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(:\\d{1,5})?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * Two clicks closer than this are one double click.
     */
    private static final long DOUBLE_CLICK_TIME = 500;
    /**
     * Shared by every caller in the process, so a tap on one button can make a tap on another
     * count as fast.
     */
    private static long lastClickTime;

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        // Because the text is trimmed, " 13812345678 " is accepted.
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 电话号码：手机号或固定电话
     */
    public static boolean isPhoneNumberValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String number = phone.trim();
        return MOBILE.matcher(number).matches() || PHONE.matcher(number).matches();
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * http:// 或 https:// 开头的网址
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && HTTP_URL.matcher(url.trim()).matches();
    }

    /**
     * True when this click comes within DOUBLE_CLICK_TIME of the previous one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        // The first call is never fast because lastClickTime starts at 0. For example, taps at
        // 1000 ms and 1300 ms give 300 < 500, so the second tap returns true.
        boolean fast = lastClickTime > 0 && time - lastClickTime < DOUBLE_CLICK_TIME;
        // The time is updated on every call, fast or not, so taps kept under 500 ms apart are all
        // reported as fast.
        lastClickTime = time;
        return fast;
    }
}
