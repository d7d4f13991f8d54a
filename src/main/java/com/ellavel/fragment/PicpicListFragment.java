/*
 * A list fragment that shows pictorial items in rows of `size` cells, so each list entry is a
 * Pictorial holding several Listitem objects. Results from the database and from the network are
 * both grouped with PictorialOperate.packing before they reach the list, and getListItemview
 * builds one row container with a cell per grouped item. initData runs on a background thread: it
 * shows any cached rows first through message 1001, then loads the network result and passes it on
 * only if mOldtype did not change meanwhile. Tapping a cell's overlay view opens the picture
 * activity for that Listitem.
 */
package com.ellavel.fragment;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.ellavel.exceptions.DataException;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicpicListFragment extends LoadMoreListFragment<Pictorial> {
	/**
	 * Cells per row. It divides the screen width for each cell, sets the packing group size, and
	 * is the cell count a recycled row must match.
	 */
	private int size = 2;
	AbsListView.LayoutParams list_param;
	LinearLayout.LayoutParams fra_param;
	LinearLayout.LayoutParams lin_param;
	Drawable defaultimage;
	View listhead;

	public PicpicListFragment() {
		isShowAD = true;
	}

	public static PicpicListFragment newInstance(String type, String parttype) {
		PicpicListFragment tf = new PicpicListFragment();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void findView() {
		super.findView();
		// Sizes scale with phone width, for example width 720: list_param 360 wide, lin_param 294
		// × 393, fra_param 294 × 285, because integer division drops the fractions.
		list_param = new AbsListView.LayoutParams(
				PerfHelper.getIntData(PerfHelper.P_PHONE_W) / size,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int lin_param_w = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 262) / 640;
		int lin_param_h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 350) / 640;
		lin_param = new LinearLayout.LayoutParams(lin_param_w, lin_param_h);
		lin_param.gravity = Gravity.CENTER;

		int fra_param_w = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 262) / 640;
		int fra_param_h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 254) / 640;
		fra_param = new LinearLayout.LayoutParams(fra_param_w, fra_param_h);
		fra_param.gravity = Gravity.CENTER_HORIZONTAL;

		// mLength is the count initData requests for the first page from both the database and the
		// network.
		mLength = 16;
		mFooter_limit = 8;

		mListview.setDividerHeight(0);
		mListview.setBackgroundColor(Color.parseColor("#EAEAEA"));
	}

	@Override
	public View getListHeadview(Pictorial item) {
		return null;
	}

	@Override
	public boolean dealClick(Pictorial item, int position) {
		return true;
	}

	@Override
	public View getListItemview(View itemcont, Pictorial allPictorial,
			int position) {
		// The number of cells in this row, which can be smaller than size for a row that was not
		// filled.
		int count = allPictorial.piclist.size();
		hold h = null;
		if (itemcont != null) {
			h = (hold) itemcont.getTag();
		}
		// A new row is built when no holder came with the view, the holder's cell count differs
		// from size, or this row is not full, so a short row is never filled into a recycled
		// full-width layout.
		if (h == null || h.vs.length != size || count != size) {
			itemcont = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_pic_cont, null);
			View itemView = itemcont.findViewById(R.id.cont);
			h = new hold();
			h.vs = new Viewitem[count];
			for (int i = 0; i < count; i++) {
				Viewitem vi = new Viewitem();
				View item = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_pic, null);
				item.setLayoutParams(list_param);
				item.findViewById(R.id.image_background).setLayoutParams(
						lin_param);
				vi.image = (ImageView) item.findViewById(R.id.listitem_icon);
				vi.listitem_icon_anxia = item
						.findViewById(R.id.listitem_icon_anxia);
				vi.listitem_icon_anxia.setLayoutParams(fra_param);
				vi.pic_xiantiao = (ImageView) item
						.findViewById(R.id.pic_xiantiao);
				vi.text = (TextView) item.findViewById(R.id.listitem_title);
				h.vs[i] = vi;
				// The overlay's tag is the Listitem that clickListener reads; it is set only when
				// the row is built.
				vi.listitem_icon_anxia.setTag(allPictorial.piclist.get(i));
				((LinearLayout) itemView).addView(item);
				vi.listitem_icon_anxia.setOnClickListener(clickListener);
			}
			itemView.setTag(h);
		}
		for (int i = 0; i < count; i++) {
			Listitem p = allPictorial.piclist.get(i);
			Viewitem iv = h.vs[i];
			iv.text.setText(p.title);
			// Titles turn the read colour when readitem has a row for this n_mark with
			// read='true', except on lists whose type starts with FAV_TAG. The n_mark is escaped
			// with sqlEscapeString before it is concatenated into the condition.
			if (DBHelper.getDBHelper()
					.counts("readitem",
							"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(p.n_mark)) + " and read='true'") > 0
					&& !mOldtype.startsWith("FAV_TAG")) {
				iv.text.setTextColor(mContext.getResources().getColor(
						R.color.readed));
			} else {
				iv.text.setTextColor(Color.BLACK);
			}
			iv.image.setTag(allPictorial.piclist.get(i));
			// Image paths are relative; Urls.main is prefixed before loading into the cell.
			ShareApplication.mImageWorker.loadImage(Urls.main + p.icon,
					iv.image);
		}
		return itemcont;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the Listitem stored on the overlay while the row was built.
			Listitem item = (Listitem) v.getTag();
			jump(item);
		}
	};

	/**
	 * Starts the picture screen by an action string taken from resources, passes the Listitem as
	 * the "item" extra, and applies the close-style transition.
	 */
	public void jump(Listitem item) {
		Intent intent = new Intent();
		intent.setAction(mContext.getResources().getString(R.string.activity_pic));
		intent.putExtra("item", item);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
	}

	/**
	 * View references for one cell of a row.
	 */
	static class Viewitem {
		ImageView image;
		View listitem_icon_anxia;
		TextView text;
		ImageView pic_xiantiao;
	}

	/**
	 * Row holder with one Viewitem per cell, in the same order as the Pictorial's piclist.
	 */
	static class hold {
		public Viewitem[] vs;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {
		// Returns null when the cache holds no items, so initData's null check skips showing an
		// empty cached list.
		Data data = super.getDataFromDB(oldtype, page, count, parttype);
		if (data != null && data.list != null && data.list.size() >= 1) {
			data.list = PictorialOperate.packing(data.list, size);
		} else {
			data = null;
		}
		return data;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		System.out.println(parttype);
		// The url argument is ignored; this list is always loaded from Urls.draw_list.
		Data data = super.getDataFromNet(Urls.draw_list, oldtype, page, count,
				isfirst, parttype);
		data.list = PictorialOperate.packing(data.list, size);
		return data;
	}

	@Override
	public void initData() {
		mPage = 0;
		new Thread() {
			String old;

			public void run() {
				isloading = true;
				// Remembers the list type at the start so a result loaded for an older type can be
				// discarded.
				old = mOldtype;
				try {
					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					mData = getDataFromNet(Urls.draw_list, mOldtype, 0,
							mLength, true, mParttype);
					// If the type changed while loading, the network result is dropped instead of
					// being shown.
					if (mOldtype.equals(old)) {
						fillHead();
						onDataLoadComplete(mData, true);
					}
				} catch (Exception e) {
					onDataError(e);
				} finally {
					// Cleared in finally so a failed load does not leave the fragment marked as
					// loading.
					isloading = false;
				}
			}
		}.start();
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Log.i("dnb--相机器材--", json);

		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code of 0 aborts parsing with the server's msg; a missing code is treated as success.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		if (jsonobj.has("def")) {
			data.loadmorestate = jsonobj.getInt("def");
		}
		// The list array is required; if it is missing, getJSONArray throws and the whole parse
		// fails.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		if (jsonobj.has("head")) {
			try {
				JSONArray ja = jsonobj.getJSONArray("head");
				// Any head count other than one, including an empty array, yields a List of head
				// items with headtype 2; exactly one yields a single Listitem with headtype 0. A
				// failure here is only printed, leaving data.obj unset.
				if (ja.length() != 1) {
					int count = ja.length();
					List<Listitem> li = new ArrayList<Listitem>();
					for (int i = 0; i < count; i++) {
						JSONObject jsonhead = ja.getJSONObject(i);
						Listitem head = new Listitem();
						head.nid = jsonhead.getString("id");
						head.title = jsonhead.getString("title");
						head.des = jsonhead.getString("des");
						head.icon = jsonhead.getString("icon");
						head.ishead = "true";
						head.getMark();
						li.add(head);
					}
					data.obj = li;
					data.headtype = 2;
				} else {
					JSONObject jsonhead = ja.getJSONObject(0);
					Listitem head = new Listitem();
					head.nid = jsonhead.getString("id");
					head.title = jsonhead.getString("title");
					head.des = jsonhead.getString("des");
					head.icon = jsonhead.getString("icon");
					head.getMark();
					head.ishead = "true";
					data.obj = head;
					data.headtype = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// gid and title are required; a missing icon throws inside the try and is ignored,
			// keeping the fields already read.
			o.nid = obj.getString("gid");
			o.title = obj.getString("title");
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				o.icon = obj.getString("icon");
			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

}
