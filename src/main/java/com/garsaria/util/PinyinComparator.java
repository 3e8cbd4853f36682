package com.garsaria.util;

import com.garsaria.bean.ContactBean;

import java.util.Comparator;

/**
 * Orders contacts by pinyin string; null contacts or null pinyin count as empty, so they sort
 * first.
 */
public class PinyinComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		ContactBean oo1 = (ContactBean) o1;
		ContactBean oo2 = (ContactBean) o2;
		String str1 = "";
		String str2 = "";
		if (oo1 != null && oo1.getPinyin() != null) {
			str1 = oo1.getPinyin();
		}
		if (oo2 != null && oo2.getPinyin() != null) {
			str2 = oo2.getPinyin();
		}
		return str1.compareTo(str2);
	}
}
