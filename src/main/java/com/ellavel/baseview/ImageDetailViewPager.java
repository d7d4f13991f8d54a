/*
 * Plain ViewPager subclass with only the attribute constructor, which is the one used when
 * inflating from layout XML.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 图片详情和文章页用的 ViewPager */
public class ImageDetailViewPager extends ViewPager {
	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
