/*
 * A home list fragment with one Listitem per row: title, date, description, image, and a marker
 * for items from the current day. initData, on a background thread, shows cached rows first,
 * fetches home ad items, then loads Urls.home. The ad items are kept in ggli only when the network
 * list is non-empty, and update prepends them to mData.list before the base update. getDataFromNet
 * serves favourites from DNDataSource.list_Fav for FAV_TAG types; otherwise it parses the JSON and
 * caches it through DBHelper. Clicks open ad URLs by media type, or otherwise the article screen
 * with the whole list, and favourite lists offer deletion on long press.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.setting.HwbShowWebInfo;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ShouyeListFragment extends LoadMoreListFragment<Listitem> {
	View headview;
	ArrayList<Listitem> ggli = null;
	SimpleDateFormat xs = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		ShouyeListFragment tf = new ShouyeListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void findView() {
		// Set before calling the base findView.
		isShowAD = false;
		super.findView();
		// Head and row images span the full width at 328/640 of it, for example 369 px high on a
		// 720 px phone.
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 328) / 640;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
	}

	@Override
	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(R.layout.footer, null);
		// Icon size is width*120/480 by width*105/480, for example 180 × 157 at 720 px.
		int w = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120) / 480;
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 105) / 480;

		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		// findView must run before addListener, because addListener uses mListview; initData then
		// starts loading.
		findView();
		addListener();
		initData();
	}

	/**
	 * Runs the first-page load on the caller's thread. If the type changed during the fetch it
	 * returns early, and finally still clears isloading.
	 */
	@Override
	public void reFlush() {
		String old = mOldtype;
		try {
			mPage = 0;
			isloading = true;
			mData = getDataFromNet(Urls.home, mOldtype, 0, mLength, true,
					mParttype);
			if (!mOldtype.equals(old)) {
				return;
			}
			fillHead();
			onDataLoadComplete(mData, true);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			// JSON errors post 1007 with a message, replacing parser text containing "cannot be
			// converted" or "End of input" with the data_type_error string; any other error posts
			// 1004 with no message.
			if (e instanceof JSONException) {
				msg.what = 1007;
				if (e.getMessage() != null
						&& (e.getMessage().indexOf("cannot be converted") != -1 || e
								.getMessage().indexOf("End of input") != -1)) {
					msg.obj = mContext.getResources().getString(
							R.string.data_type_error);
				} else {
					msg.obj = e.getMessage();
				}
				mHandler.sendMessage(msg);
			} else {
				msg.what = 1004;
				mHandler.sendMessage(msg);
			}
		} finally {
			isloading = false;
		}
	}

	@Override
	public void update() {
		// Ads are inserted at the top on every update while ggli is non-null.
		if(ggli!=null){
			mData.list.addAll(0,ggli);
		}
		super.update();
	}

	@Override
	public void initData() {
		mPage = 0;
		new Thread() {
			String old;

			public void run() {
				isloading = true;
				old = mOldtype;
				try {
					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					// Ads are fetched before the network list but are kept only if that list comes
					// back non-empty.
					ArrayList<Listitem> li=ClientShowAd.addHomeAd();
					mData = getDataFromNet(Urls.home, mOldtype, 0, mLength,
							true, mParttype);
					if(mData!=null&&mData.list!=null&&mData.list.size()>0&&li!=null)
						ggli=li;
					if (mOldtype.equals(old)) {
						fillHead();
						onDataLoadComplete(mData, true);
					}
				} catch (Exception e) {
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}.start();
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// The FAV_TAG prefix is removed to get the favourite key, and favourites are never written
		// to the list cache.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			String json = DNDataSource.list_FromNET(url, oldtype,
					page, count, parttype, isfirst);
			data = parseJson(json);
			// Only a non-empty result is cached; on the first page all earlier listinfo rows for
			// this type are deleted, then the JSON is stored under the type followed by the page
			// number.
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}

	@Override
	public View getListItemview(View view, Listitem li, int position) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_home_item, null);
		View shouye_new = view.findViewById(R.id.shouye_new);
		try {
			// time since the start of the item's day; under one day marks it as new
			Long timeDiff = new Date().getTime()
					- xs.parse(xs.format(df.parse(li.u_date))).getTime();
			if ((timeDiff / (1000 * 60 * 60 * 24)) < 1) {
				shouye_new.setVisibility(View.VISIBLE);
			} else {
				shouye_new.setVisibility(View.GONE);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		TextView title = (TextView) view.findViewById(R.id.head_item_title);
		TextView date = (TextView) view.findViewById(R.id.listitem_date);
		TextView des = (TextView) view.findViewById(R.id.home_item_des);
		if (DBHelper.getDBHelper().counts("readitem",
				"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(li.n_mark)) + " and read='true'") > 0
				&& !mOldtype.startsWith("FAV_TAG")) {
			title.setTextColor(mContext.getResources().getColor(R.color.readed)); // 颜色
		} else {
			title.setTextColor(mContext.getResources().getColor(R.color.black)); // 颜色
		}
		title.setText(li.title);
		try {
			// Shows only the date part; a value that does not parse is shown unchanged.
			date.setText(xs.format(df.parse(li.u_date)));
		} catch (ParseException e) {
			date.setText(li.u_date);
			e.printStackTrace();
		}
		des.setText(li.des);
		ImageView icon = (ImageView) view.findViewById(R.id.home_item_image);
		icon.setLayoutParams(mHead_Layout);

		// Only paths longer than 10 characters are loaded; otherwise the image is cleared, but its
		// visibility is left as it was.
		if (li.icon != null && li.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, icon);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setImageDrawable(null);
		}

		return view;
	}

	@Override
	public void addListener() {
		super.addListener();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Listitem li = (Listitem) parent.getItemAtPosition(position);
				// Ad items carry their target URL in other: .mp3 opens an audio viewer, .mp4 opens
				// a video viewer, and anything else opens HwbShowWebInfo with the URL.
				if ("true".equals(li.isad)) {
					Uri uri = Uri.parse(li.other);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					if (li.other.endsWith(".mp3")) {
						it.setDataAndType(uri, "audio/mp3");
						startActivity(it);
						((Activity)mContext).overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
					} else if (li.other.endsWith(".mp4")) {
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.setType("video/mp4");
						it.setDataAndType(uri, "video/mp4");
						startActivity(it);
						((Activity)mContext).overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
					} else {
						try {
							Intent it1 = new Intent();
							it1.setClass(getActivity(), HwbShowWebInfo.class);
							it1.putExtra("url", li.other);
							startActivity(it1); // 打开一个新的窗体
							((Activity)mContext).overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (!dealClick(li, position) && mlistAdapter != null
						&& mlistAdapter.datas.size() > 0) {
					Intent intent = new Intent();
					intent.setAction(mContext.getResources().getString(
							R.string.animarticleactivity));
					intent.putExtra("item", li);
					intent.putExtra("items", (Serializable) mlistAdapter.datas);
					intent.putExtra("position", position
							- mListview.getHeaderViewsCount());
					getActivity().startActivity(intent);
					System.out.println("==================================================");
					getActivity().overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
				}
			}
		});
		// Long-press deletion is installed only for favourite lists, so mOldtype must be set
		// before addListener runs.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Listitem li = (Listitem) parent
							.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes the row by its index excluding headers, refreshes
									// the list, then deletes the favourite from listitemfa by
									// n_mark.
									mlistAdapter.datas.remove(position
											- mListview.getHeaderViewsCount());
									mlistAdapter.notifyDataSetChanged();
									DBHelper.getDBHelper().delete("listitemfa",
											"n_mark=?",
											new String[] { li.n_mark });
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
					// The long press is consumed, so the item click does not fire as well.
					return true;
				}
			});
		}
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		System.out.println(type + "===");
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(
					R.layout.listhead, null);
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(final Listitem item) {
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(
					R.layout.listhead, null);
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

}
