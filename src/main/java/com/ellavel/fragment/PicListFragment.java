/*
 * Adds only a newInstance factory that sets the list and part types.
 */
package com.ellavel.fragment;

/** 图片列表，与 PicpicListFragment 相同 */
public class PicListFragment extends PicpicListFragment {
	public static PicListFragment newInstance(String type, String parttype) {
		PicListFragment tf = new PicListFragment();
		tf.initType(type, parttype);
		return tf;
	}
}
