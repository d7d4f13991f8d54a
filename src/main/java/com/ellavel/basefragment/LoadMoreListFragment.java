/*
 * Pages a list from the server into a ListView. onCreateView builds the list; findView then adds
 * the footer and adapter, addListener wires scrolling, clicks and pull-down, and initData shows
 * the cached first page before reFlush fetches it again. Network and database work runs on plain
 * threads, and results reach the views only through mHandler messages and posted runnables.
 * isloading, mHasMore and mPage are the shared state that keeps loads from overlapping. Subclasses
 * supply the rows and may replace getDataFromNet and parseJson for another reply format.
 */
package com.ellavel.basefragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页列表：先显示本地缓存再取网络数据，滚动到底部的 footer 时取下一页，在顶部下拉时刷新。
 * 数据在工作线程中取得，经 mHandler 回到主线程显示：1001 显示 mData，1002 追加下一页，
 * 1004 网络错误，1007 数据错误（obj 为提示文字）。
 */
@SuppressWarnings("unchecked")
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	public boolean isShowAD;
	public int mPage;
	/** 每页条数 */
	public int mLength = 10;
	/** 一页不少于这么多行时才有下一页 */
	public int mFooter_limit = 10;
	public Data mData;
	public boolean isloading;
	public ListView mListview;
	public View mList_footer;
	public LinearLayout.LayoutParams mIcon_Layout;
	public FrameLayout.LayoutParams mHead_Layout;
	public ListItemAdapter mlistAdapter;
	private Data mShown;
	private View mHeadView;
	private boolean mHasMore;
	private float mDownY = -1;

	/**
	 * The Handler binds to the looper of the thread that constructs the fragment, so update and
	 * the adapter changes run there and not on the worker threads.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// 缓存和网络的两次 1001 可能都在网络数据到达后才处理，同一份数据只显示一次
				if (mData != null && mData != mShown) {
					mShown = mData;
					update();
				}
				break;
			case 1002:
				Data more = (Data) msg.obj;
				// Appends rather than replaces: the adapter keeps the earlier pages, and
				// showFooter decides from this page alone whether another one follows.
				mlistAdapter.datas.addAll(more.list);
				mlistAdapter.notifyDataSetChanged();
				showFooter(more);
				break;
			case 1004:
				Utils.showToast("网络连接失败，请稍后再试");
				break;
			case 1007:
				Utils.showToast(String.valueOf(msg.obj));
				break;
			}
		}
	};

	public class ListItemAdapter extends BaseAdapter {
		public ArrayList<T> datas = new ArrayList<T>();

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mListview = new ListView(mContext);
		// Reset so a recreated view, which has a fresh ListView, gets its head added again and
		// shows mData again through the 1001 check.
		mHeadView = null;
		mShown = null;
		initListFragment(inflater);
		return mListview;
	}

	@Override
	public void onDestroyView() {
		// 列表头可能被下一个 ListView 再用，先从这个 ListView 中拿掉
		mListview.setAdapter(null);
		super.onDestroyView();
	}

	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(R.layout.footer, null);
		findView();
		addListener();
		initData();
	}

	public void findView() {
		// The footer is added before setAdapter and starts hidden. Passing false makes it
		// unselectable, so it never reaches onItemClick.
		mListview.addFooterView(mList_footer, null, false);
		mList_footer.setVisibility(View.GONE);
		mlistAdapter = new ListItemAdapter();
		mListview.setAdapter(mlistAdapter);
	}

	public void addListener() {
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total counts the head and footer rows. The last row is visible once first +
				// visible reaches total; for example, 12 rows starting at row 3 with 9 shown gives
				// 3 + 9 = 12.
				if (mHasMore && !isloading && first + visible >= total) {
					loadMore();
				}
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include head rows, so with one head a tap on position 3 passes item
				// index 2 to dealClick.
				dealClick((T) parent.getItemAtPosition(position),
						position - mListview.getHeaderViewsCount());
			}
		});
		mListview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					// A pull counts only if it starts while the first row sits fully at the top;
					// otherwise mDownY stays -1 and the release is ignored.
					boolean top = mListview.getFirstVisiblePosition() == 0
							&& (mListview.getChildCount() == 0 || mListview.getChildAt(0).getTop() >= 0);
					mDownY = top ? e.getY() : -1;
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					// Releasing more than 100 pixels below the start point refreshes, unless a
					// load is already running.
					if (mDownY >= 0 && e.getY() - mDownY > 100 && !isloading) {
						onRefresh();
					}
					mDownY = -1;
				}
				return false;
			}
		});
	}

	private void loadMore() {
		isloading = true;
		// Cleared before the thread starts so that further onScroll calls start no second load;
		// showFooter sets it again when a page arrives. A failed page leaves it false until a
		// first page is shown again.
		mHasMore = false;
		new Thread() {
			public void run() {
				try {
					Data data = getDataFromNet(Urls.list_url, mOldtype, mPage + 1, mLength, false, mParttype);
					// mPage advances only after a successful fetch, so a failure leaves the page
					// number unchanged.
					mPage++;
					onDataLoadComplete(data, false);
				} catch (Exception e) {
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}.start();
	}

	/** 加载第一页：先显示缓存，再由 reFlush 取网络数据 */
	public void initData() {
		mPage = 0;
		isloading = true;
		new Thread() {
			public void run() {
				try {
					// Page 0 is cached under mOldtype + "0"; a missing or empty cache shows
					// nothing, and the list waits for the network.
					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (mData != null && mData.list != null && mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on the same worker thread even when the cache read threw, so the network
				// copy follows the cached one.
				reFlush();
			}
		}.start();
	}

	/** 重新加载第一页，在工作线程中调用 */
	public void reFlush() {
		try {
			mPage = 0;
			isloading = true;
			// isfirst true makes getDataFromNet clear this type's cached pages before it stores
			// the new first page.
			mData = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true, mParttype);
			// fillHead posts before onDataLoadComplete sends 1001, and both go into the same
			// queue, so the head is in place before the rows update.
			fillHead();
			onDataLoadComplete(mData, true);
		} catch (Exception e) {
			onDataError(e);
		} finally {
			isloading = false;
		}
	}

	/** 下拉刷新 */
	public void onRefresh() {
		isloading = true;
		new Thread() {
			public void run() {
				reFlush();
			}
		}.start();
	}

	/** 在主线程中显示 mData */
	public void update() {
		// Replaces all rows with mData.list, which drops any pages loaded before a refresh.
		mlistAdapter.datas.clear();
		mlistAdapter.datas.addAll(mData.list);
		mlistAdapter.notifyDataSetChanged();
		showFooter(mData);
	}

	private void showFooter(Data data) {
		// Another page is assumed when this one is full and the server did not send def 1. With
		// the limit at 10, 10 rows and def 0 show the footer, while 7 rows or def 1 hide it.
		mHasMore = data.list.size() >= mFooter_limit && data.loadmorestate != 1;
		mList_footer.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
	}

	/** 按 mData 的 headtype 在主线程中加上列表头 */
	public void fillHead() {
		// Copied to a local before posting, because a worker thread may assign a new mData before
		// the runnable runs.
		final Data data = mData;
		if (data == null || data.obj == null) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				View head = data.headtype == 0 ? getListHeadview((T) data.obj)
						: getListHeadview(data.obj, data.headtype);
				// Only the first head is kept; later calls, such as those after a refresh, leave
				// the existing head view in place.
				if (head != null && mHeadView == null) {
					mHeadView = head;
					mListview.addHeaderView(head, null, false);
				}
			}
		});
	}

	public void onDataLoadComplete(Data data, boolean isfirst) {
		// A first page replaces mData and is shown through 1001. Later pages travel in the message
		// object, so mData keeps only page 0.
		if (isfirst) {
			mData = data;
			mHandler.sendEmptyMessage(1001);
		} else {
			mHandler.obtainMessage(1002, data).sendToTarget();
		}
	}

	public void onDataError(Exception e) {
		e.printStackTrace();
		// Defaults to 1004, the generic network toast; server errors and JSON errors become 1007,
		// carrying the text to show.
		Message msg = mHandler.obtainMessage(1004);
		if (e instanceof DataException) {
			msg.what = 1007;
			msg.obj = e.getMessage();
		} else if (e instanceof JSONException) {
			msg.what = 1007;
			msg.obj = mContext.getString(R.string.data_type_error);
		}
		mHandler.sendMessage(msg);
	}

	/** 收藏（FAV_TAG 开头）读本地，其余从服务器取，非空的结果存入列表缓存 */
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		// A type such as "FAV_TAG1" reads the favourites stored with kind "1" from the database
		// and bypasses the list cache.
		if (oldtype.startsWith("FAV_TAG")) {
			return DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		}
		String json = DNDataSource.list_FromNET(url, oldtype, page, count, parttype, isfirst);
		Data data = parseJson(json);
		// Only non-empty pages are cached, so an empty reply leaves the older cache, including
		// page 0, in place.
		if (data.list.size() > 0) {
			if (isfirst) {
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
			}
			// The key joins type and page: type "a" with page 2 gives "a2". replace overwrites an
			// earlier copy of the same page.
			DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
		}
		return data;
	}

	/** 列表缓存中 oldtype 的第 page 页，没有时为 null */
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().query("listinfo", new String[] { "json" },
				"key=?", new String[] { oldtype + page }, null, null, null);
		try {
			return c.moveToFirst() ? parseJson(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	/** 默认的列表格式：code 为 0 时是错误，def 为 1 时没有下一页，一个 head 为列表头 */
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jo = checked(json);
		data.loadmorestate = jo.optInt("def");
		// A reply without "list" throws JSONException, which onDataError turns into the data-type
		// message.
		JSONArray list = jo.getJSONArray("list");
		JSONArray head = jo.optJSONArray("head");
		// A head array of any other length is ignored and obj stays null, so fillHead adds
		// nothing.
		if (head != null && head.length() == 1) {
			data.obj = toListitem(head.getJSONObject(0), "id");
			data.headtype = 0;
		}
		for (int i = 0; i < list.length(); i++) {
			data.list.add(toListitem(list.getJSONObject(i), "gid"));
		}
		return data;
	}

	private Listitem toListitem(JSONObject o, String id) {
		Listitem li = new Listitem();
		// Heads take their id from "id" and rows from "gid"; optString turns missing keys into
		// empty strings.
		li.nid = o.optString(id);
		li.title = o.optString("title");
		li.des = o.optString("des");
		li.icon = o.optString("icon");
		li.u_date = o.optString("adddate");
		// Must follow the nid assignment, since getMark copies nid into n_mark.
		li.getMark();
		return li;
	}

	/** 服务器的回复，code 为 0 时抛出带 msg 的 DataException */
	public static JSONObject checked(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		// A reply without "code" passes; only code 0 counts as an error.
		if (jo.has("code") && jo.getInt("code") == 0) {
			throw new DataException(jo.getString("msg"));
		}
		return jo;
	}

	/** 以表单 POST 到 url：pairs 为名字、值交替，再加上分页的 offset（page*count）和 count */
	public static String post(String url, int page, int count, String... pairs) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			param.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// offset is the index of the first row: page 2 with count 10 sends offset 20.
		param.add(new BasicNameValuePair("offset", String.valueOf(page * count)));
		param.add(new BasicNameValuePair("count", String.valueOf(count)));
		return MySSLSocketFactory.getinfo(url, param);
	}

	/** listitem_comment 布局的一行：标题、内容、时间 */
	public View commentRow(View view, String title, String des, String time) {
		// Inflates only when the ListView passes no recycled row.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, null);
		}
		((TextView) view.findViewById(R.id.article_comment_title)).setText(title);
		((TextView) view.findViewById(R.id.article_comment_des)).setText(des);
		((TextView) view.findViewById(R.id.article_comment_time)).setText(time);
		return view;
	}

	/** 条目被点击，返回 true 表示已处理 */
	public boolean dealClick(T item, int position) {
		return false;
	}
}
