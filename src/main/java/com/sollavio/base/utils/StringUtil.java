/*
 * Null-tolerant string checks built on TextUtils.
 */
package com.sollavio.base.utils;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean equal(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * str里是否含有key（忽略大小写），空串不算
     */
    public static boolean contains(String str, String key) {
        // Both strings are lowercased with the default locale before matching. A null or empty
        // value on either side always gives false.
        return !isEmpty(str) && !isEmpty(key) && str.toLowerCase().contains(key.toLowerCase());
    }
}
