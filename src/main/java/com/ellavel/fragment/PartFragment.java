/*
 * Hosts a SecondScrollView tab strip whose tabs are read from the local part_list table for the
 * given parttype. initFragment maps each tab's string to a list, picture, Weibo or Q&A fragment.
 * onCreateView builds the scroll view once; on later calls it calls changeFragment with the last
 * selected tab and then wraps the same view in a new container. onViewCreated calls
 * onFinishInflate only the first time, which sets the animation and scrolling flags before the
 * base setup.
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

import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.entity.part;
import com.ellavel.ui.WeiboFragment;
import com.ellavel.baseview.SecondScrollView;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class PartFragment extends Fragment {
	private static final String KEY_CONTENT = "PartFragment:parttype";
	FavoritSecondView main_view;
	String parttype;
	LinearLayout containers;
	boolean isfirst=false;

	public static PartFragment newInstance(String jsonstr) {
		PartFragment tf = new PartFragment();
		tf.init(jsonstr);
		return tf;
	}

	public void init(String type) {
		parttype = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {

		// Restores parttype from the Bundle only when init did not set it.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT))
			parttype = savedInstanceState.getString(KEY_CONTENT);

		// The scroll view is reused across view re-creations. Its old container is emptied because
		// a view with a parent cannot be added elsewhere.
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}
			// Calls changeFragment with the last selected tab before the view is attached again.
			main_view.changeFragment(main_view.old_item);
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// isfirst lives on the fragment instance, so the flags are set only once.
		if(!isfirst){
			main_view.onFinishInflate();
			isfirst=true;
		}
		super.onViewCreated(view, savedInstanceState);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	public class FavoritSecondView extends SecondScrollView {
		/**
		 * Holds the tab count from the latest getParts call, or 0 before any call. getItem uses it
		 * to choose the padding.
		 */
		int curp = 0;

		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void onFinishInflate() {
			setsecond_HasAnimation(true);
			setsecond_Canscroll(true);
			super.onFinishInflate();
		}

		@Override
		public void addLayout() {
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.setMargins(0, 0, 0, 0);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			content.setLayoutParams(rl);
			this.addView(content);
			// Unlike FavPartFragment, this also adds secondscroll.
			this.addView(secondscroll);
			RelativeLayout.LayoutParams hl2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			second_items.setGravity(Gravity.CENTER);
			second_items.setLayoutParams(hl2);
			second_move_items.setGravity(Gravity.CENTER);
			second_move_items.setLayoutParams(hl2);
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
			LinearLayout.LayoutParams a = super.getInit_Secondlayoutparam(w,LinearLayout.LayoutParams.WRAP_CONTENT);
			a.setMargins(0, 4, 0, 0);
			a.gravity = Gravity.TOP;
			return a;
		}

		@Override
		public View getItem(int index, part info) {
			TextView vi = (TextView) LayoutInflater.from(getContext()).inflate(
					R.layout.second_text, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			// With WRAP_CONTENT width, weight 1 spreads the leftover width evenly across the tabs.
			layoutParams.weight=1;
			vi.setLayoutParams(layoutParams);
			vi.setText(info.part_name);
			vi.setGravity(Gravity.CENTER);
			// More than four tabs (for example, 5) get a fixed 16 px side padding. Four or fewer
			// get width*35/480, which is 35 px on a screen 480 wide.
			if(curp>4)
				vi.setPadding(16, 15,16, 0);
			else
				vi.setPadding(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*35/480, 15,PerfHelper.getIntData(PerfHelper.P_PHONE_W)*35/480, 0);
			return vi;
		}

		@Override
		public View getItem_move(int index, part info) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.second_banner_move);
			return iv;
		}

		@Override
		public void changeStyle(View current) {
			((TextView) current).setTextColor(Color.parseColor("#28A8E2"));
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
			List<part> parts = new ArrayList<part>();
			try {
				// Reads up to 100 rows from offset 0 where part_type equals parttype. On an
				// exception the list stays empty and curp keeps its previous value.
				parts = DBHelper.getDBHelper().select("part_list", part.class,
						"part_type='" + parttype+"'", 0, 100);
				curp=parts.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {

			// "sbz" and "xjqc" give a PicListFragment, and "gfwb" gives a WeiboFragment with a
			// fixed id and "weibo". "listyzbb" gives SinglerListFragment_yzwf, "teibian" gives
			// SinglerListFragment_tb and "dcwz" gives QAndAFraggment. Anything else gives
			// SinglerListFragment; calling equals on the literal side keeps a null fragmentinfo
			// from throwing.
			return "sbz".equals(fragmentinfo) ? PicListFragment
					.newInstance(fragmentinfo,parttype) :"gfwb".equals(fragmentinfo)?WeiboFragment
					 .newInstance("2740099425","weibo"):
						 "listyzbb".equals(fragmentinfo)? SinglerListFragment_yzwf
								 .newInstance(fragmentinfo,parttype):
									 "teibian".equals(fragmentinfo)? SinglerListFragment_tb
											 .newInstance(fragmentinfo,parttype):
												 "xjqc".equals(fragmentinfo)? PicListFragment
															 .newInstance(fragmentinfo,parttype)
															 :"dcwz".equals(fragmentinfo)? QAndAFraggment
																	 .newInstance(fragmentinfo,parttype):SinglerListFragment
																	 .newInstance(fragmentinfo,parttype);

		}

	}
}
