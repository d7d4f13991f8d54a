/*
 * One row of pictures, holding the entries that PictorialOperate.packing groups together.
 */
package com.ellavel.entity;

import java.util.ArrayList;

/** 图片列表的一行 */
public class Pictorial {
	public ArrayList<Listitem> piclist = new ArrayList<Listitem>();
}
