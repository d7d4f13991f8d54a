/*
 * Pages through the article list passed as items, starting at position, with one
 * HwbAraticleFragment per page. The adapter reads items directly, so its size sets the page count.
 * The title buttons act on the current article: they mark it as a favourite with type "0" or open
 * CommentsActivity with its nid.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.HwbAraticleFragment;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;

/**
 * 文章：在列表的 items 中从 position 开始翻页，标题栏收藏当前文章、打开它的评论
 */
public class AnimArticleActivity extends BaseActivity {
	public ArrayList<Listitem> items;
	private ImageDetailViewPager mPager;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		// Must be set before the adapter is attached, because getCount reads it.
		items = (ArrayList<Listitem>) getIntent().getSerializableExtra("items");
		mPager = (ImageDetailViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Fragment getItem(int position) {
				// FragmentStatePagerAdapter keeps only nearby pages and builds the others again
				// from position when they are revisited.
				return HwbAraticleFragment.newInstance(position, mPager, AnimArticleActivity.this);
			}
		});
		// ViewPager clamps a position that is out of range.
		mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void things(View view) {
		// The current article is looked up first on every click, so items must not be empty even
		// for title_back.
		Listitem li = items.get(mPager.getCurrentItem());
		if (view.getId() == R.id.title_back) {
			finish();
		} else if (view.getId() == R.id.title_fav) {
			// "0" marks an article favourite, while PicInfoActivity uses "1" for picture sets.
			DBHelper.getDBHelper().fav(li, "0");
			Utils.showToast("收藏成功");
		} else if (view.getId() == R.id.title_comment) {
			Intent intent = new Intent(this, CommentsActivity.class);
			intent.putExtra("id", li.nid);
			startActivity(intent);
		}
	}
}
