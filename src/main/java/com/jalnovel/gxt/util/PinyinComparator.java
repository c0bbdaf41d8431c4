/*
 * Orders SortModel items by their sort letters; equal letters tie, and "#" comes after every other
 * value.
 */
package com.jalnovel.gxt.util;

import com.jalnovel.gxt.model.SortModel;

import java.util.Comparator;

/**
 * 按首字母排序联系人，"#"排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		// getSortLetters must not return null for o1, because equals is called on it.
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		// Plain String order, so "A" comes before "B".
		return l1.compareTo(l2);
	}
}
