/*
 * Opens a picture set and marks item as read. A background thread then asks the server for the
 * set's picture urls and posts them to the main thread, where they fill pics and the adapter
 * refreshes; the pager starts empty. Each page is a PicDetailFragment for one url.
 * GestureImageView calls turnPage when a zoomed image is swiped, and the title bar can mark the
 * set as a favourite.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.PicDetailFragment;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集：从服务器取 item 的图片，逐张翻看；打开即记为已读，标题栏可收藏
 */
public class PicInfoActivity extends BaseActivity {
	/**
	 * Static field, taken from ShareApplication in onCreate.
	 */
	public static ImageWorker mImageWorker;
	private Listitem item;
	private ImageDetailViewPager mPager;
	/**
	 * Changed only on the main thread, which is also where the adapter reads it.
	 */
	private List<String> pics = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		// Picture sets have no comments button.
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		mImageWorker = ShareApplication.mImageWorker;
		item = (Listitem) getIntent().getSerializableExtra("item");
		// n_mark is the value recorded as read.
		DBHelper.getDBHelper().read(item.n_mark);
		mPager = (ImageDetailViewPager) findViewById(R.id.pager);
		final FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public Fragment getItem(int position) {
				return PicDetailFragment.newInstance(pics.get(position), mPager, PicInfoActivity.this);
			}
		};
		mPager.setAdapter(adapter);
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action", "pics"));
					param.add(new BasicNameValuePair("id", item.nid));
					// The reply must be a JSON object with a list array whose entries each hold
					// pic. Any network or parse error skips the post and shows a toast.
					JSONArray list = new JSONObject(MySSLSocketFactory.getinfo(Urls.main + "/api_v2.php", param))
							.getJSONArray("list");
					final List<String> paths = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						paths.add(list.getJSONObject(i).getString("pic"));
					}
					// The urls are added on the main thread and followed at once by
					// notifyDataSetChanged, so the adapter never sees pics change without being
					// told.
					Utils.h.post(new Runnable() {
						public void run() {
							pics.addAll(paths);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast("图片加载失败");
				}
			}
		}.start();
	}

	/** 放大的图片被横扫时翻页，direction 为 1 或 -1 */
	public void turnPage(int direction) {
		// ViewPager clamps the index, so swiping past the last picture stays on it.
		mPager.setCurrentItem(mPager.getCurrentItem() + direction);
	}

	@Override
	public void things(View view) {
		if (view.getId() == R.id.title_back) {
			finish();
		} else if (view.getId() == R.id.title_fav) {
			// "1" marks a picture set, unlike the "0" used for articles.
			DBHelper.getDBHelper().fav(item, "1");
			Utils.showToast("收藏成功");
		}
	}
}
