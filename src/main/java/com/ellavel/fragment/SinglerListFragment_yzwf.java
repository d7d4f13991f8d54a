/*
 * Another ShouyeListFragment subclass whose only addition is a factory that sets both types.
 */
package com.ellavel.fragment;

/** 文章列表，与首页列表相同 */
public class SinglerListFragment_yzwf extends ShouyeListFragment {
	public static SinglerListFragment_yzwf newInstance(String type, String parttype) {
		SinglerListFragment_yzwf tf = new SinglerListFragment_yzwf();
		tf.initType(type, parttype);
		return tf;
	}
}
