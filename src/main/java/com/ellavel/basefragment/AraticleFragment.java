/*
 * Shows one article page inside AnimArticleActivity. The item index comes from the "resId"
 * argument, and the layout is filled with the title, date and text. The image loads through the
 * shared ImageFetcher, and tapping it passes the full image address to the subclass's showImage.
 * Becoming the visible page records the item as read.
 */
package com.ellavel.basefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.AnimArticleActivity;

/**
 * 文章页：显示 AnimArticleActivity 的 items 中第 resId 条，点图片调用 showImage
 */
public abstract class AraticleFragment extends Fragment {
	public ImageDetailViewPager mPager;
	public FragmentActivity mActivity;

	public abstract void showImage(String url, String title);

	/**
	 * mActivity must already be an AnimArticleActivity whose items list holds the "resId" index,
	 * or the cast or the get throws.
	 */
	private Listitem getItem() {
		return ((AnimArticleActivity) mActivity).items.get(getArguments().getInt("resId"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_article, container, false);
		final Listitem li = getItem();
		((TextView) v.findViewById(R.id.art_title)).setText(li.title);
		((TextView) v.findViewById(R.id.art_date)).setText(li.u_date);
		((TextView) v.findViewById(R.id.art_des)).setText(li.des);
		ImageView image = (ImageView) v.findViewById(R.id.art_image);
		// An empty or null icon hides the image and sets no click listener.
		if (TextUtils.isEmpty(li.icon)) {
			image.setVisibility(View.GONE);
		} else {
			ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, image);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showImage(Urls.main + li.icon, li.title);
				}
			});
		}
		return v;
	}

	/** ViewPager 当前显示的页会被设为可见，这时记为已读 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Runs each time the page turns visible; DBHelper.read uses replace, so repeated visits
		// keep one row.
		if (menuVisible) {
			DBHelper.getDBHelper().read(getItem().n_mark);
		}
	}
}
