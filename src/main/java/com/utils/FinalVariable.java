/*
 * One shared string constant, pid.
 */
package com.utils;

public class FinalVariable {
	/** 推送和分享服务器上本产品的编号 */
	public static final String pid = "36";
}
