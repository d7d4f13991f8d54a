/*
 * Builds a horizontally scrollable tab strip from the part records stored for one part type, and
 * shows the child fragment for the selected tab below it. onCreateView creates the views, sets the
 * scroll and indicator flags, then calls initSecondPart, which loads the parts, makes one TextView
 * tab per part and, when indicators are on, one hidden indicator image per tab in a row
 * underneath. The first tab is selected at once. A later click slides the indicator, and when the
 * slide ends changePart restyles the tabs and changeFragment swaps the child fragment. old_item,
 * old_move_item, frag and all_frag hold the current selection across these calls.
 */
package com.ellavel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.entity.part;
import com.ellavel.ui.WeiboFragment;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class PartFragment_N extends Fragment implements View.OnClickListener {
	
	/**
	 * Set through init or newInstance, and restored in onCreateView after recreation; it filters
	 * the database query and seeds the content container id.
	 */
	String parttype;
	public List<part> parts = new ArrayList<part>();
	/**
	 * When false, setsecond_Canscroll hides both arrows and initSecondPart attaches no gesture
	 * listener.
	 */
	public boolean second_canscroll=true;
	/**
	 * Currently selected tab; null until the first changePart, and its tag is compared in onClick.
	 */
	public View old_item;
	public RelativeLayout seccond_allitem;
	public HorizontalScrollView second_content; 
	public RelativeLayout content; 
	public LinearLayout second_content_n; 
	public LinearLayout second_items; 
	public LinearLayout second_move_items; 
	/**
	 * Indicator image under the selected tab, the one that is visible and that gets animated.
	 */
	public View old_move_item; 
	public ImageView second_left; 
	public ImageView second_right; 
	LinearLayout.LayoutParams init_layoutparam; 
	/**
	 * Replaced in initSecondPart by a value derived from parttype; changeFragment adds child
	 * fragments into the view with this id.
	 */
	int content_id = R.id.secondscroll;
	public boolean hasAnimation = true;
	public View secondscroll; 
	boolean isfirst = false;
	
	/**
	 * Written by getParts with the number of parts loaded.
	 */
	int curp = 0;
	/**
	 * UNSPECIFIED specs let measure report a tab's natural size before layout.
	 */
	int init_w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int init_h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	private static final String KEY_CONTENT = "PartFragment:parttype";
	/**
	 * parttype is stored in a field, not in the arguments, so after recreation it comes back only
	 * through onSaveInstanceState.
	 */
	public static PartFragment_N newInstance(String type) {
		PartFragment_N tf = new PartFragment_N();
		tf.init(type);
		return tf;
	}

	public void init(String type) {
		parttype = type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Only a fragment recreated with a null parttype takes the saved value; a value set
		// through init is kept.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		Log.e("eee","-------------------xxxxxxxxxxxxxxxxxxxx----------------------");
		containers = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.partfragmentlayout, null);
		second_left = (ImageView) containers.findViewById(R.id.second_left_n);
		second_right = (ImageView) containers.findViewById(R.id.second_rigth_n);
		content = (RelativeLayout) containers.findViewById(R.id.secondscroll_n);
		second_content_n = (LinearLayout) containers.findViewById(R.id.second_content_n);
		seccond_allitem = new RelativeLayout(getActivity());
		second_content = new HorizontalScrollView(getActivity()); 
		second_content.setVerticalScrollBarEnabled(false);
		second_content.setFadingEdgeLength(0);
		second_content.setHorizontalScrollBarEnabled(false);
		second_items = new LinearLayout(getActivity());
		second_move_items = new LinearLayout(getActivity());
		// Both flags must be set before initSecondPart, which reads them; setsecond_Canscroll also
		// needs the arrow views found just above.
		setsecond_HasAnimation(true);
		setsecond_Canscroll(true);
		
		initSecondPart();
		return containers;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (!isfirst) {
			isfirst = true;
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
		// Pairs with the restore in onCreateView under the same key.
		outState.putString(KEY_CONTENT, parttype);
	}
	/**
	 * 初始化底部的布局
	 * */
	public void addLayout(){
		
	}
	/**
	 * 初始化头部移动的条
	 * */
	public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w,int h) {
		// The indicator gets the measured tab width, so it spans its tab; h is not read and the
		// height wraps the image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 4, 0, 0);
		params.gravity = Gravity.TOP;
		return params;
	}
	/**
	 * 初始化头部栏目
	 * */
	public View getItem(int index,part info) {
		TextView vi = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity=Gravity.CENTER;  
        layoutParams.weight=1.0f;  
        vi.setLayoutParams(layoutParams);
		vi.setText(info.part_name);
		vi.setGravity(Gravity.CENTER);
		// Side padding scales with the stored screen width: 35 px at 480, and 720*35/480 = 52 px
		// at 720, rounded down by integer division.
		vi.setPadding(PerfHelper.getIntData(PerfHelper.P_PHONE_W)*35/480, 15,PerfHelper.getIntData(PerfHelper.P_PHONE_W)*35/480, 0);
		return vi;
	}
	public View getItem_move(int index,part info) {
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.second_banner_move);
		return iv;
	}
	/**
	 * Colours the new tab blue and turns the previously selected one back to grey.
	 */
	public void changeStyle(View current){
		((TextView) current).setTextColor(Color.parseColor("#28A8E2"));
		if(old_item!=null){
			((TextView) old_item).setTextColor(Color.parseColor("#A4A4A4"));
		}
		if(old_item!=null && current.getTag().equals(old_item.getTag())){
		}
		
	}
	LinearLayout containers;

	public List<part> getParts(){
		// On any exception the error is printed and the empty list is returned, so initSecondPart
		// builds no tabs; the query passes 0 and 100 along with a part_type filter.
		List<part> parts = new ArrayList<part>();
		try {
			parts = DBHelper.getDBHelper().select("part_list", part.class,
					"part_type='" + parttype + "'", 0, 100);
			curp = parts.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parts;
	}
	
	Fragment[] all_frag;
	
	public Fragment frag;
	public Fragment result;
	/**
	 * Picks the fragment class from the part key, the text before '#' in the tab tag; any unlisted
	 * key gets a SinglerListFragment.
	 */
	public Fragment initFragment(int index,String fragmentinfo){
		Log.e("dnb", "---------------------------initFragment-------------------------"+fragmentinfo);
		if("sbz".equals(fragmentinfo) ){
			return	PicListFragment.newInstance(fragmentinfo, parttype);
		}else if("gfwb".equals(fragmentinfo)){
			return	WeiboFragment.newInstance("1234567890", "weibo");
		} else if("listyzbb".equals(fragmentinfo)){
			return	SinglerListFragment_yzwf.newInstance(fragmentinfo, parttype);
		}else if("teibian".equals(fragmentinfo)){
			return	SinglerListFragment_tb.newInstance(fragmentinfo, parttype);
		}else if("look111".equals(fragmentinfo)){
			return	PicpicListFragment.newInstance(fragmentinfo, parttype);
		}else if("dcwz".equals(fragmentinfo)){
			return	QAndAFraggment.newInstance(fragmentinfo, parttype);
		}else{
			return	SinglerListFragment.newInstance(fragmentinfo, parttype);
		}
	}
	/**
	 * 设置是否可以移动
	 * */
	public void setsecond_Canscroll(boolean canornot){
		// Only false changes the layout; passing true leaves the arrows and params as they were.
		second_canscroll = canornot;
		if(!second_canscroll){
			second_right.setVisibility(View.GONE);
			second_left.setVisibility(View.GONE);
			FrameLayout.LayoutParams hl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			hl.gravity = Gravity.CENTER;
			seccond_allitem.setLayoutParams(hl);
		}
	}
	/**
	 * 设置是否需要指示器
	 * */
	public void setsecond_HasAnimation(boolean canornot){
		hasAnimation = canornot;
	}
	/**
	 * 重置content 里面内容的布局参数
	 * */
	public void setScrollContentParam(RelativeLayout.LayoutParams rlp){
		content.setLayoutParams(rlp);
	}
	/**
	 * 初始化头部
	 * */
	public void initSecondPart() {
		// Clearing both rows first keeps a rebuild from duplicating tabs and indicators.
		second_move_items.removeAllViews();
		second_items.removeAllViews();
		parts =	getParts();
		
		boolean isfirst = true;
		int count = parts.size();
		//初始化底部内容 用ID 区分不同栏目
		content_id = Math.abs(parttype.hashCode());
		content.setId(content_id);
		addLayout();
		// One slot per tab, filled as the tabs are first shown.
		all_frag = new Fragment[count];
		//初始化头部栏目
		for (int i = 0; i < count; i++) {
			View v = getItem(i,parts.get(i));
			// The tag is "part_sa#index", for example "news#2"; split("#") gives the fragment key
			// at [0] and the position at [1].
			v.setTag(parts.get(i).part_sa+"#"+i);
			// The first tab is selected before it is added, which also attaches its fragment.
			if (isfirst) {
				changePart(v);
				isfirst = false;
			}
			second_items.addView(v);
			v.setOnClickListener(this);
			if (hasAnimation) {
				//初始化头部移动的指示器
				v.measure(init_w, init_h);
				int width = v.getMeasuredWidth();  
				int height = v.getMeasuredHeight();
				init_layoutparam = getInit_Secondlayoutparam(width,height);
				View v_Move = getItem_move(i,parts.get(i));
				v_Move.setLayoutParams(init_layoutparam);
				// Indicators are tagged with the bare index so onClick can find them from the tab
				// tag's second half.
				v_Move.setTag(i + "");
				v_Move.setVisibility(View.INVISIBLE);
				second_move_items.addView(v_Move);
			}
		}
		     
		// Shows the first indicator; the lookup returns null when there are no parts or no
		// indicators.
		old_move_item = second_move_items.findViewWithTag("0");
		if (old_move_item != null) {
			old_move_item.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 初始化控件
		 * */
		RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		seccond_allitem.setGravity(Gravity.CENTER_HORIZONTAL);
		seccond_allitem.setLayoutParams(lpr);
		RelativeLayout.LayoutParams lph = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		second_content.setLayoutParams(lph);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		second_items.setGravity(Gravity.CENTER);
		second_items.setLayoutParams(lp);
		second_move_items.setGravity(Gravity.CENTER);
		second_move_items.setLayoutParams(lp);
		// The indicator row is added first, so the tabs are drawn on top of it in the
		// RelativeLayout.
		seccond_allitem.addView(second_move_items);
		seccond_allitem.addView(second_items);
		second_content.addView(seccond_allitem);
		second_content_n.addView(second_content);
		//判断头部是否可以移动
		second_right.setVisibility(View.VISIBLE);
		if(second_canscroll){
			
			final GestureDetector mGestureDetector = new GestureDetector(
		            new GestureDetector.SimpleOnGestureListener() {
						@Override
		                public boolean onScroll(MotionEvent e1, MotionEvent e2,
		                		float distanceX, float distanceY) {
		                	// Right arrow hides when the visible edge reaches the end of the tab
		                	// row, left arrow hides at scroll 0, otherwise both show.
		                	if(second_items.getWidth()==second_content.getScrollX()+second_content.getWidth()){
		                		second_right.setVisibility(View.INVISIBLE);
		                	}else{
		                		if(second_content.getScrollX()==0){
			                		second_left.setVisibility(View.INVISIBLE);
		                		}else{
		                			second_left.setVisibility(View.VISIBLE);
		                			second_right.setVisibility(View.VISIBLE);
		                		}
		                	}
		                	return super.onScroll(e1, e2, distanceX, distanceY);
		                }
		            });
		    second_content.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		            	mGestureDetector.onTouchEvent(event);
					// Returning false leaves the touch to the HorizontalScrollView, so it still
					// scrolls while the detector only watches.
					return false;
		           }
			});
		}
		
	}

	public void getParts(String type) {
	}

	@Override
	public void onClick(View v) {
		// A tap on the already selected tab does nothing; otherwise the indicator is found by the
		// index after '#'.
		if(!v.getTag().equals(old_item.getTag())){
			startSlipAnimation(v, second_move_items.findViewWithTag(v.getTag().toString().split("#")[1]));
		}
		
		
	}

	public void startSlipAnimation(final View view,final View move) {  
		if (!hasAnimation) {
			changePart(view);
		}else{
	        // Slides by the gap between the indicator centres: an old one at left 0, width 100
	        // (centre 50) and a target at left 200, width 120 (centre 260) give 210 px.
	        TranslateAnimation animation = new TranslateAnimation(  
	                0,  (move.getLeft()+move.getWidth()/2)-(old_move_item.getLeft()+old_move_item.getWidth()/2),  
	                0, 0);  
	        
	        animation.setDuration(200);  
	        // Without fill-after the old indicator snaps back; onAnimationEnd then hides it and
	        // shows the target, so the move looks finished.
	        animation.setFillAfter(false);
	        animation.setFillBefore(false);
	        animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The tab style and fragment switch wait until the slide finishes.
					changePart(view);
					updataCurView(move);
				}
			});
	        old_move_item.startAnimation(animation);
	        second_move_items.invalidate();
		} 
	} 

	public void changePart(View current){
		changeStyle(current);
		old_item = current;
		changeFragment(current);
	}
	public void changeFragment(View current) {
		Log.e("dnb", "---------------------------changeFragment-------------------------");
		FragmentActivity fa = getActivity();
		FragmentManager fm = fa.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		int current_index = Integer.valueOf(current.getTag().toString().split("#")[1]);
		// The manager tag is the tab tag plus a stored "tag" string, so a fragment added earlier
		// under it is reattached instead of added twice.
		result = fm.findFragmentByTag(current.getTag().toString()+PerfHelper.getStringData("tag"));
		if (frag != null) {
			Log.e("dnb", "---------------------------changeFragment-------------------------frag != null");
			// The shown fragment is detached, not removed, so its later reattach works.
			ft.detach(frag);
		}
		if (result != null) {
			Log.e("dnb", "---------------------------changeFragment-------------------------result != null");
			all_frag[current_index] = result;
			ft.attach(result);
			frag = all_frag[current_index];
		} else {
			Log.e("dnb", "---------------------------changeFragment-------------------------result == null");
			if (all_frag[current_index] == null) {
				all_frag[current_index] = initFragment(current_index,
						current.getTag().toString().split("#")[0]);
			}
			frag = all_frag[current_index];
			ft.add(content_id,frag,current.getTag().toString()+PerfHelper.getStringData("tag"));
		}
		// Does not throw if the activity state has already been saved.
		ft.commitAllowingStateLoss();
	}
	/**
	 * Makes the target indicator the visible one and remembers it for the next slide.
	 */
	public void updataCurView(View move) {
		old_move_item.setVisibility(View.INVISIBLE);
		move.setVisibility(View.VISIBLE);
		old_move_item = move;
	}
}
