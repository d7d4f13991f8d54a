/*
 * A double tap switches between scale 1 and 2, a drag pans while zoomed, and a horizontal fling
 * while zoomed asks PicInfoActivity to turn the page. The view takes every touch but tells the
 * ViewPager to stay out only while zoomed, so at scale 1 the pager still swipes.
 */
package com.ellavel.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ellavel.ui.PicInfoActivity;

/**
 * 可缩放的图片：双击在原大和两倍之间切换，放大时拖动移动图片、快速横扫翻页
 */
public class GestureImageView extends ImageView {
	private ViewPager mPager;
	private PicInfoActivity mCallback;
	private GestureDetector mDetector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale above 1 goes back to 1, otherwise to 2; resetting the translation
				// centres the image again.
				float scale = getScaleX() > 1 ? 1 : 2;
				setScaleX(scale);
				setScaleY(scale);
				setTranslationX(0);
				setTranslationY(0);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At scale 1 the drag is not used here.
				if (getScaleX() <= 1) {
					return false;
				}
				// dx and dy are how far the finger moved since the last event, with the opposite
				// sign, so subtracting them moves the image with the finger.
				setTranslationX(getTranslationX() - dx);
				setTranslationY(getTranslationY() - dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// 放大时 ViewPager 收不到滑动，快速横扫由 PicInfoActivity 翻页
				if (getScaleX() > 1 && mCallback != null && Math.abs(vx) > Math.abs(vy)) {
					// A negative vx, a right-to-left swipe, goes to the next picture; a positive
					// one goes to the previous.
					mCallback.turnPage(vx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
	}

	public void setOnPageChangeCallback(PicInfoActivity callback) {
		mCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPager != null) {
			// Done on every event, so the pager's interception follows the current zoom.
			mPager.requestDisallowInterceptTouchEvent(getScaleX() > 1);
		}
		mDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
