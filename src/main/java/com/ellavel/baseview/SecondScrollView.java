/*
 * Builds a scrollable tab strip and a content area once the view is inflated. onFinishInflate
 * creates one label per part and, with animation on, a same-sized indicator behind each label; the
 * first label is selected at once. A click slides the old indicator toward the new one, then
 * changePart restyles the label and swaps the fragment through the host activity's support
 * FragmentManager. old_item, old_move_item and frag hold the current selection and change
 * together.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellavel.dnb.R;
import com.ellavel.entity.part;
import com.utils.PerfHelper;

import java.util.List;

/**
 * 栏目条：getParts 的每个栏目是一个标签，选中的标签下有指示器；点击标签时指示器滑过去，
 * 内容区 content 换成这个栏目的 Fragment（initFragment 创建，之后按标签的 tag 找回）。
 * 标签的 tag 为 "part_sa#序号"，指示器的 tag 为序号。
 */
public abstract class SecondScrollView extends RelativeLayout implements View.OnClickListener {
	/** 内容区，id 由栏目类型得出 */
	public RelativeLayout content;
	/** 栏目条，id 为 second_layout，内容区在它下面 */
	public View secondscroll;
	public LinearLayout second_items;
	public LinearLayout second_move_items;
	public View old_item;
	public View old_move_item;
	/**
	 * Read only while onFinishInflate builds the strip, so later changes have no effect. When
	 * false, the scroll view stretches its content to fill the width.
	 */
	public boolean second_canscroll = true;
	/**
	 * Decides whether indicators are built and whether clicks animate before switching.
	 */
	public boolean hasAnimation = true;
	public Fragment frag;
	/**
	 * One cached fragment per part, indexed like the labels.
	 */
	Fragment[] all_frag;
	int content_id;

	public SecondScrollView(Context context) {
		super(context);
	}

	public abstract List<part> getParts();

	public abstract Fragment initFragment(int index, String fragmentinfo);

	public abstract View getItem(int index, part info);

	public abstract View getItem_move(int index, part info);

	/** 把 current 标为选中，old_item 为之前选中的标签 */
	public abstract void changeStyle(View current);

	/** 把 content 和栏目条放进布局 */
	public abstract void addLayout();

	public void setsecond_Canscroll(boolean canornot) {
		second_canscroll = canornot;
	}

	public void setsecond_HasAnimation(boolean canornot) {
		hasAnimation = canornot;
	}

	public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Context c = getContext();
		second_items = new LinearLayout(c);
		second_move_items = new LinearLayout(c);
		// The indicator row is added first, so it is drawn behind the labels at the same
		// positions.
		RelativeLayout allitem = new RelativeLayout(c);
		allitem.addView(second_move_items);
		allitem.addView(second_items);
		HorizontalScrollView scroll = new HorizontalScrollView(c);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setFillViewport(!second_canscroll);
		scroll.addView(allitem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scroll.setId(R.id.second_layout);
		// 栏目条高 44dp，标签填满这个高度，内容区占其余部分
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (44 * getResources().getDisplayMetrics().density)));
		secondscroll = scroll;
		List<part> parts = getParts();
		content = new RelativeLayout(c);
		// The content id is the first part's part_type hash, made non-negative with Math.abs;
		// fragments are added into this id.
		content_id = Math.abs((parts.isEmpty() ? "" : parts.get(0).part_type).hashCode());
		content.setId(content_id);
		addLayout();
		// addLayout may already place the strip; it is added here only if it is still detached.
		if (secondscroll.getParent() == null) {
			addView(secondscroll);
		}
		all_frag = new Fragment[parts.size()];
		// Measuring with no limit gives each label its natural size, which the matching indicator
		// then copies.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < parts.size(); i++) {
			View v = getItem(i, parts.get(i));
			v.setTag(parts.get(i).part_sa + "#" + i);
			v.setOnClickListener(this);
			second_items.addView(v);
			if (hasAnimation) {
				v.measure(spec, spec);
				View move = getItem_move(i, parts.get(i));
				move.setLayoutParams(getInit_Secondlayoutparam(v.getMeasuredWidth(), v.getMeasuredHeight()));
				move.setTag(i + "");
				move.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
				second_move_items.addView(move);
			}
			if (i == 0) {
				// Selecting the first label here sets old_item and shows the first fragment before
				// any click happens.
				changePart(v);
			}
		}
		old_move_item = second_move_items.findViewWithTag("0");
	}

	@Override
	public void onClick(View v) {
		// Clicking the label that is already selected does nothing.
		if (v.getTag().equals(old_item.getTag())) {
			return;
		}
		final View current = v;
		final View move = second_move_items.findViewWithTag(v.getTag().toString().split("#")[1]);
		if (!hasAnimation) {
			changePart(current);
			return;
		}
		// Slides the old indicator by the distance between the two centres. An old indicator at
		// left 0, width 100 and a new one at left 200, width 100 give 250 - 50 = 200 pixels.
		TranslateAnimation animation = new TranslateAnimation(0, (move.getLeft() + move.getWidth() / 2)
				- (old_move_item.getLeft() + old_move_item.getWidth() / 2), 0, 0);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The switch happens only when the 200 ms slide ends; the moved indicator is then
			// hidden, and the target becomes visible in place.
			public void onAnimationEnd(Animation animation) {
				changePart(current);
				old_move_item.setVisibility(View.INVISIBLE);
				move.setVisibility(View.VISIBLE);
				old_move_item = move;
			}
		});
		old_move_item.startAnimation(animation);
	}

	void changePart(View current) {
		changeStyle(current);
		old_item = current;
		changeFragment(current);
	}

	/** 隐藏当前的 Fragment，显示 current 标签的（已有的重新 attach，没有的新建） */
	public void changeFragment(View current) {
		FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		String tag = current.getTag().toString();
		int index = Integer.valueOf(tag.split("#")[1]);
		// Fragment tags append the string PerfHelper returns for "tag" to the label tag, so a
		// different stored value maps the same label to a different fragment.
		Fragment result = fm.findFragmentByTag(tag + PerfHelper.getStringData("tag"));
		if (frag != null) {
			// Detaching keeps the old fragment in the manager with its view torn down, so
			// returning to it attaches the same instance.
			ft.detach(frag);
		}
		if (result != null) {
			all_frag[index] = result;
			ft.attach(result);
		} else {
			if (all_frag[index] == null) {
				all_frag[index] = initFragment(index, tag.split("#")[0]);
			}
			// A fragment is created only once per index, and the part_sa before "#" is passed to
			// initFragment.
			ft.add(content_id, all_frag[index], tag + PerfHelper.getStringData("tag"));
		}
		frag = all_frag[index];
		// commitAllowingStateLoss lets the switch go through after the activity has saved its
		// state, instead of throwing.
		ft.commitAllowingStateLoss();
	}
}
