/*
 * Serializable article or picture entry; DBHelper.select fills its public String fields by column
 * name.
 */
package com.ellavel.entity;

import java.io.Serializable;

public class Listitem implements Serializable {
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String u_date;
	public String ishead;
	public String isad;
	public String other;
	/** 已读和收藏记录用的标识 */
	public String n_mark;

	/**
	 * Must run after nid is set.
	 */
	public void getMark() {
		n_mark = nid;
	}
}
