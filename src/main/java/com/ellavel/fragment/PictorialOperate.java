/*
 * Groups a flat list into rows of size entries each; for example, 7 entries with size 3 give rows
 * of 3, 3 and 1.
 */
package com.ellavel.fragment;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;

import java.util.ArrayList;
import java.util.List;

public class PictorialOperate {
	/** 把图片条目按每行 size 个分组，最后一行可以不满 */
	@SuppressWarnings("rawtypes")
	public static List packing(List list, int size) {
		List<Pictorial> rows = new ArrayList<Pictorial>();
		for (int i = 0; i < list.size(); i++) {
			if (i % size == 0) {
				rows.add(new Pictorial());
			}
			// Each element is cast to Listitem.
			rows.get(rows.size() - 1).piclist.add((Listitem) list.get(i));
		}
		return rows;
	}
}
