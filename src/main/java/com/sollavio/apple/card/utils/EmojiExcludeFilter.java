/*
 * Strips emoji from text as it is typed or pasted into an EditText: filter walks the inserted
 * range by whole code points, and isEmoji drops those in fixed Unicode ranges.
 */
package com.sollavio.apple.card.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：去掉表情符号
 */
public class EmojiExcludeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        // Tracks whether anything was dropped; for the input "a", an emoji, "b", the builder ends
        // as "ab" and changed is true, so "ab" replaces the insertion.
        boolean changed = false;
        int i = start;
        while (i < end) {
            // Stepping by code point keeps surrogate pairs together; an emoji above U+FFFF spans
            // two chars, so count is 2 and both are dropped as one.
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                changed = true;
            } else {
                builder.append(source, i, i + count);
            }
            i += count;
        }
        // null keeps the input as typed
        return changed ? builder.toString() : null;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、符号、国旗
            || (codePoint >= 0x2600 && codePoint <= 0x27BF)     // 杂项符号、装饰符号
            || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)     // 箭头、星形
            || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)     // 变体选择符
            || codePoint == 0x200D || codePoint == 0x20E3       // 连接符、组合键帽
            || (codePoint >= 0xE0020 && codePoint <= 0xE007F);  // 标签字符
    }
}
