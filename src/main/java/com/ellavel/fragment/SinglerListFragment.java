/*
 * Adds only a factory that sets both types on this ShouyeListFragment subclass.
 */
package com.ellavel.fragment;

/** 文章列表，与首页列表相同 */
public class SinglerListFragment extends ShouyeListFragment {
	public static SinglerListFragment newInstance(String type, String parttype) {
		SinglerListFragment tf = new SinglerListFragment();
		tf.initType(type, parttype);
		return tf;
	}
}
