/*
 * Orders ContactBean objects by their pinyin strings with String.compareTo; a null contact or null
 * pinyin compares as "", which sorts before "a".
 */
package com.garsaria.util;

import com.garsaria.bean.ContactBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		ContactBean contact1 = (ContactBean) o1;
		ContactBean contact2 = (ContactBean) o2;
		String str1 = "";
		String str2 = "";
		if (contact1 != null && contact1.getPinyin() != null) {
			str1 = contact1.getPinyin();
		}
		if (contact2 != null && contact2.getPinyin() != null) {
			str2 = contact2.getPinyin();
		}
		return str1.compareTo(str2);
	}
}
