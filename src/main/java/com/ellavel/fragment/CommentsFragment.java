/*
 * Shows the comment list for one article as a paged list. initData starts a background thread that
 * loads page 0, first from getDataFromDB (which returns null here) and then from the server.
 * parseJson turns the response into Items holding name, content and date, and getListItemview
 * binds each one to a row with alternating backgrounds. The article id comes in through
 * newInstance and is kept across re-creation through the saved Bundle. After a load, update hands
 * the Data to the OnReflashTotal listener, whose date field carries the comment total.
 */
package com.ellavel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends LoadMoreListFragment<Items> {
	/**
	 * Key under which the article id is kept in the saved-instance Bundle.
	 */
	public static final String ARTICLE_ID = "article_id";
	public String mArticlid;

	public static CommentsFragment newInstance(String jsonstr) {
		CommentsFragment tf = new CommentsFragment();
		tf.init(jsonstr);
		return tf;
	}

	/**
	 * Stores the article id used in the request URL and clears the base class's isShowAD flag for
	 * this fragment.
	 */
	public void init(String type) {
		mArticlid = type;
		isShowAD = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARTICLE_ID,mArticlid);
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		// Reads the Bundle only when init did not set an id, so an id from newInstance takes
		// precedence over saved state.
		if (mArticlid == null && savedInstanceState != null
				&& savedInstanceState.containsKey(ARTICLE_ID)) {
			mArticlid = savedInstanceState.getString(ARTICLE_ID);
		}
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The offset is page times count; for example, page 2 with count 20 requests offset=40.
		// The param list stays empty because every argument travels in the query string.
		String strs=MySSLSocketFactory.getinfo(Urls.main+"/api_v2.php?action=commentlist" + "&id=" + mArticlid + "&offset="
				+page*count + "&count=" + count, param);
		return parseJson(strs);
	}

	@Override
	public boolean dealClick(Items item, int position) {
		return true;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public Data parseJson(String strs) throws Exception {

		Data d = new Data();
		JSONObject list = new JSONObject(strs);
		// A "code" of 0 is treated as an error and its "msg" is thrown as DataException. A
		// response without "code" goes straight to parsing.
		if(list.has("code")){
			int code = list.getInt("code");
			if (code == 0) {
				throw new DataException(list.getString("msg"));
			}
		}
		JSONArray json = list.getJSONArray("list");
		String how = "";
		// "count" is optional. When it is absent, the date field stays empty and update later
		// fills it with the number of loaded items.
		if(list.has("count")){
			how = list.getString("count");
		}
		ArrayList<Items> al = new ArrayList<Items>();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			// getString throws if "name", "content" or "adddate" is missing, which aborts the
			// whole page.
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		d.date = how;
		return d;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {
		// Returning null makes initData skip the cached first paint and go straight to the
		// network.
		return null;
	}

	@Override
	public View getListItemview(View itemView, Items item, int position) {
		// A recycled row is reused when one is given; listitem_comment is inflated only when
		// itemView is null.
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_comment, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView
				.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);

		String des = item.des;

		// Both a null value and the literal text "null" (what org.json's getString gives for a
		// JSON null) show as an empty comment.
		if (des == null || "null".equals(des)) {
			des = "";
		}

		// 设置背景颜色
		if (position % 2 == 0) {
			// Rows 0, 2, 4 and so on get the d_two color, and odd rows get white.
			itemView.setBackgroundColor(mContext.getResources().getColor(
					R.color.d_two));// 浅色
		} else {
			itemView.setBackgroundColor(Color.WHITE);
		}

		content.setText(des);

		// A null or empty name shows a fixed anonymous label instead.
		if (item.title != null && !"".equals(item.title)) {
			title.setText(item.title);
		} else {
			title.setText("匿名：");
		}

		time.setText(item.other);
		return itemView;
	}

	public OnReflashTotal mOnReflashTotal;


	@Override
	public void update() {
		try {
		// Without a server total, the number of loaded items is shown. mOnReflashTotal must be
		// set before any load finishes, because both here and in totalHandler it is used without a null
		// check.
		if ("".equals(mData.date))
			mData.date=""+mData.list.size();
		} catch (Exception e) {
		}
		// Runs outside the try, so the listener is told even if reading the list size failed.
		mOnReflashTotal.onReflash(mData);
		super.update();
	}
	

	/**
	 * 加载第一页数据
	 */
	@Override
	public void initData() {
		// Page counting restarts from the first page.
		mPage = 0;
		new Thread() {
			String old;

			@Override
			public void run() {
				isloading = true;
				// Captures the type at the start of the request. If mOldtype changes before the
				// response arrives, the result is dropped at the return below.
				old = mOldtype;
				try {
					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						// Reached only when getDataFromDB returns rows, which this class never
						// does.
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					mData = getDataFromNet(Urls.list_url, mOldtype, 0, mLength,
							true, mParttype);
					if (!mOldtype.equals(old)) {
						return;
					}
					fillHead();
					onDataLoadComplete(mData, true);
				} catch (Exception e) {
					// On failure the listener is still told, through totalHandler (message
					// 1), on the thread that created the fragment.
					totalHandler.sendEmptyMessage(1);
					onDataError(e);
				} finally {
					// isloading is cleared on success, on the early return and on error alike.
					isloading = false;
				}
			}
		}.start();
	}
	


	/**
	 * Callback that receives the loaded Data; its date field holds the total as text.
	 */
	public interface OnReflashTotal {
		public void onReflash(Data d);
	}

	/**
	 * Passes mData to the listener on the error path. mData is null there when getDataFromNet
	 * threw, because getDataFromDB had just returned null.
	 */
	Handler totalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mOnReflashTotal.onReflash(mData);
		};
	};
}
