/*
 * Base for list screens: it holds the list type and part type set by initType, plus hooks that
 * LoadMoreListFragment calls to build the list head and the rows.
 */
package com.ellavel.basefragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 列表界面的基类：列表类型 mOldtype、栏目类型 mParttype，以及列表头和条目的视图
 */
public abstract class BaseFragment<T> extends Fragment {
	public String mOldtype = "";
	public String mParttype = "";
	public Context mContext;

	/**
	 * The newInstance factories call this right after construction, before the fragment loads any
	 * data.
	 */
	public void initType(String type, String parttype) {
		mOldtype = type;
		mParttype = parttype;
	}

	/** headtype 0 的列表头，null 表示没有 */
	public View getListHeadview(T item) {
		return null;
	}

	/** headtype 2 的列表头，null 表示没有 */
	public View getListHeadview(Object obj, int type) {
		return null;
	}

	public abstract View getListItemview(View view, T item, int position);
}
