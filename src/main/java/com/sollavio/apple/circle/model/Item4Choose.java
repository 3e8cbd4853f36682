/*
 * Selectable item for friends or groups that can travel through intents as Serializable, with
 * equality by id only and a helper for grouping by the first pinyin letter.
 */
package com.sollavio.apple.circle.model;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.util.Objects;

/**
 * 选择用的通用条目（好友、群组）：id、名称、头像。
 * Equality uses id only, so an item passed in as "choose" matches the freshly loaded one.
 */
public class Item4Choose implements Serializable {
    public String id;
    public String name;
    public String avatar;

    public Item4Choose(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * First letter of the name's pinyin, upper case; "#" when it is not a letter.
     */
    public String getNamePinYinFirst() {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String pinyin = Pinyin.toPinyin(name, "");
        String first = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
        // Only a single letter from A to Z survives; for example, a name starting with a digit
        // yields "#", and one starting with "abc" yields "A".
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals an
        // Item4Choose; two items with null ids are equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return TextUtils.equals(id, ((Item4Choose) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
