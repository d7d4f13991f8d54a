/*
 * Checked exception whose message LoadMoreListFragment shows to the user as a toast.
 */
package com.ellavel.exceptions;

/** 服务器返回的错误，消息为服务器的 msg */
public class DataException extends Exception {
	public DataException(String msg) {
		super(msg);
	}
}
