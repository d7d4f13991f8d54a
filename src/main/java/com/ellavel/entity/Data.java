package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页列表数据
 */
public class Data {
	@SuppressWarnings("rawtypes")
	public List list = new ArrayList();
	/** 日期，评论列表中为总数 */
	public String date;
	/** 列表头数据：headtype 0 为一个条目，2 为条目的列表 */
	public Object obj;
	public int headtype;
	/** 服务器的 def：1 表示没有下一页 */
	public int loadmorestate;
}
