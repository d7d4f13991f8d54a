/*
 * Same as SinglerListFragment: a ShouyeListFragment subclass with a factory that sets both types.
 */
package com.ellavel.fragment;

/** 文章列表，与首页列表相同 */
public class SinglerListFragment_tb extends ShouyeListFragment {
	public static SinglerListFragment_tb newInstance(String type, String parttype) {
		SinglerListFragment_tb tf = new SinglerListFragment_tb();
		tf.initType(type, parttype);
		return tf;
	}
}
