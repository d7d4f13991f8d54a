/*
 * part_sa prefixes a label's tag, and the first part's part_type sets the content id.
 */
package com.ellavel.entity;

/** 栏目 */
public class part {
	public String part_name;
	public String part_sa;
	public String part_type;
}
