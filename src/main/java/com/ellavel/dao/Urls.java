/*
 * Server base address and the API endpoints built from it, each a different action on the same
 * script.
 */
package com.ellavel.dao;

public class Urls {
	/** 新闻服务器 */
	public static final String main = "http://www.dnb-news.example";
	public static final String home = main + "/api_v2.php?action=home";
	public static final String list_url = main + "/api_v2.php?action=list";
	public static final String draw_list = main + "/api_v2.php?action=drawlist";
}
