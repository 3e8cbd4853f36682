/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.AndroidEmoji (no registry serves the SDK).
 * Emoji are drawn by the system font here, so ensure() has nothing to replace.
 */
package io.rong.imkit.emoticon;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    /** The emoji the emoji tab offers. */
    static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F620, 0x1F622, 0x1F62D, 0x1F631, 0x1F633,
            0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494, 0x1F339, 0x1F381,
            0x1F382, 0x1F389, 0x2600, 0x1F319, 0x2B50, 0x1F525, 0x1F4A9, 0x1F436, 0x1F431, 0x1F37A
    };

    /** True when the text contains an emoji code point. */
    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmojiCodePoint(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF) || (cp >= 0x2190 && cp <= 0x21FF)
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049;
    }

    public static CharSequence ensure(String input) {
        return input == null ? null : new SpannableStringBuilder(input);
    }

    /**
     * IMKit's AndroidEmoji rewrites the emoji in the spannable into spans drawn from its own emoji
     * images, but this body leaves the text unchanged.
     */
    public static void ensure(Spannable spannable) {
        // system-drawn emoji: nothing to replace
    }
}
