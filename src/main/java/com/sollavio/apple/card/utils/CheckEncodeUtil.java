/*
 * Tells whether a string contains any %XX URL escape, using one precompiled pattern.
 */
package com.sollavio.apple.card.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 判断字符串是否经过URL编码
 */
public class CheckEncodeUtil {

    /**
     * A percent sign followed by two hex digits of either case: "%2F" and "%e4" match, while "%G1"
     * or a lone "%" do not.
     */
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    /**
     * True when the text holds at least one %XX escape, as URLEncoder writes them.
     */
    public static boolean hasUrlEncoded(String text) {
        // find searches anywhere in the text, so one escape is enough; null or empty text is
        // false.
        return !TextUtils.isEmpty(text) && ENCODED.matcher(text).find();
    }
}
