/*
 * Serializable post record of id, name, text and time; only id and name have getters.
 */
package com.ellavel.entity;

import java.io.Serializable;

public class WeiboItemInfo implements Serializable {
	public String id;
	public String name;
	public String text;
	public String time;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
