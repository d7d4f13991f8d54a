/*
 * Hosts a SecondScrollView tab strip with two fixed tabs, one for articles and one for pictures,
 * for the parttype passed to newInstance. onCreateView builds the scroll view once and wraps that
 * same view in a fresh LinearLayout on each later call. onViewCreated calls onFinishInflate only
 * the first time, which sets the animation and scrolling flags before the base setup. Selecting a
 * tab turns its label blue and the previous one grey. initFragment builds the page for each tab
 * from parttype plus the tab index.
 */
package com.ellavel.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.baseview.SecondScrollView;
import com.ellavel.dnb.R;
import com.ellavel.entity.part;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class FavPartFragment extends Fragment {
	/**
	 * Uses the same key string as PartFragment's saved state.
	 */
	private static final String KEY_CONTENT = "PartFragment:parttype";
	FavoritSecondView main_view1;
	String parttype;
	LinearLayout containers;
	/**
	 * Stays true on the fragment instance across view re-creation, so onFinishInflate runs only
	 * once.
	 */
	boolean isfirst=false;

	public static FavPartFragment newInstance(String jsonstr) {
		FavPartFragment tf = new FavPartFragment();
		tf.init(jsonstr);
		return tf;
	}

	public void init(String type) {
		parttype = type;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// main_view1 was created in onCreateView, which runs before this method.
		if(!isfirst){
			main_view1.onFinishInflate();
			isfirst=true;
		}
		super.onViewCreated(view, savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {

		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT))
			parttype = savedInstanceState.getString(KEY_CONTENT);

		// Keeps the scroll view across view re-creations. The old container is emptied first
		// because a view that still has a parent cannot be added to another one.
		if (main_view1 == null) {
			main_view1 = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view1);
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view1);
		}
		return containers;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	/**
	 * A non-static inner class, so getParts and initFragment read the outer fragment's parttype.
	 */
	public class FavoritSecondView extends SecondScrollView {
		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void onFinishInflate() {
			// Both flags are set before the base onFinishInflate runs.
			setsecond_HasAnimation(true);
			setsecond_Canscroll(true);
			super.onFinishInflate();
		}

		@Override
		public void addLayout() {
			// Lays content out below R.id.second_layout. Unlike PartFragment, this does not add
			// secondscroll.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.setMargins(0, 0, 0, 0);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			content.setLayoutParams(rl);
			this.addView(content);
			RelativeLayout.LayoutParams hl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			second_items.setGravity(Gravity.CENTER);
			// The same hl2 params object is shared by both item rows.
			second_items.setLayoutParams(hl2);
			second_move_items.setGravity(Gravity.CENTER);
			second_move_items.setLayoutParams(hl2);
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
			// The h argument is ignored; the height is always WRAP_CONTENT, with a 4 px top
			// margin.
			LinearLayout.LayoutParams a = super.getInit_Secondlayoutparam(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			a.setMargins(0, 4, 0, 0);
			a.gravity = Gravity.TOP;
			return a;
		}

		@Override
		public View getItem(int index, part info) {
			TextView vi = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.second_text, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			vi.setLayoutParams(layoutParams);
			vi.setText(info.part_name);
			vi.setGravity(Gravity.CENTER);
			// Horizontal padding scales with the stored screen width. For a width of 720 it is
			// 720*35/480 = 52 px on each side; the multiplication happens before the integer
			// division.
			vi.setPadding(PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 35 / 480, 15, PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 35 / 480,
					0);
			return vi;
		}

		@Override
		public View getItem_move(int index, part info) {
			// Each tab's moving indicator is a new ImageView showing second_banner_move.
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.second_banner_move);
			return iv;
		}

		@Override
		public void changeStyle(View current) {
			((TextView) current).setTextColor(Color.parseColor("#28A8E2"));
			// old_item is the previously selected tab, which is turned back to grey.
			if (old_item != null) {
				((TextView) old_item).setTextColor(Color.parseColor("#A4A4A4"));
			}
			if (old_item != null && current.getTag().equals(old_item.getTag())) {
				return;
			} else {
			}
		}

		@Override
		public List<part> getParts() {
			// Both tabs have type "news" and differ only in part_sa.
			List<part> parts = new ArrayList<part>();
			part p = new part();
			p.part_name = "文章";
			p.part_sa = parttype + "listitemfa";
			p.part_type = "news";
			parts.add(p);
			part p1 = new part();
			p1.part_name = "图片";
			p1.part_sa = parttype + "listitempicfa";
			p1.part_type = "news";
			parts.add(p1);
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {

			// Index 0 gives a SinglerListFragment keyed parttype+"0", and any other index gives a
			// PicListFragment keyed parttype+"1"; fragmentinfo is not used.
			return index==0?SinglerListFragment.newInstance(parttype + 0,parttype):
				PicListFragment.newInstance(parttype + 1,parttype);

		}

	}
}
