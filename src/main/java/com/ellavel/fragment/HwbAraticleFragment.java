/*
 * A pager article page that shows an image in an overlay. onCreate makes sure a single
 * ImageFetcher backed by an "images" cache exists in ShareApplication for every page to share.
 * showImage reveals the R.id.image_info overlay with a 500 ms scale-up from its center and loads
 * the image only after the animation ends. Clicking R.id.info shrinks the overlay and then hides
 * it. The pager and activity come from newInstance_2, and the no-argument constructor serves
 * system re-creation.
 */
package com.ellavel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dnb.R;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageCache.ImageCacheParams;
import com.ellavel.loadimage.ImageFetcher;

public class HwbAraticleFragment extends AraticleFragment {
	/**
	 * Delegates to newInstance_2 and returns the result as the base type.
	 */
	public static AraticleFragment newInstance(int i, ImageDetailViewPager mPager, FragmentActivity activity) {
		return newInstance_2(i, mPager, activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment that the system re-creates gets its activity here instead of from newInstance.
		mActivity = getActivity();
		// The fetcher is created only once, while ShareApplication has none, and later fragments
		// reuse it.
		if (ShareApplication.mImageWorker == null) {
			ImageCacheParams cacheParams = new ImageCacheParams("images");
			ImageFetcher mImageWorker = new ImageFetcher(getActivity(), 800);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
			ShareApplication.mImageWorker = mImageWorker;
		}
	}
	/**
	 * Used when the system re-creates the fragment; mPager is left unset then.
	 */
	public HwbAraticleFragment() {
		setHasOptionsMenu(true);
	}
	public HwbAraticleFragment(ImageDetailViewPager mPager, FragmentActivity activity) {
		this.mPager = mPager;
		this.mActivity = activity;
		setHasOptionsMenu(true);
	}
	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * number.
	 * 
	 * @param imageNum The number of the image to be displayed.
	 * 
	 * @return A new instance of HwbAraticleFragment with imageNum extras
	 *         initialized.
	 */
	public static HwbAraticleFragment newInstance_2(int imageNum, ImageDetailViewPager mPager, FragmentActivity activity) {
		final HwbAraticleFragment f = new HwbAraticleFragment(mPager, activity);
		final Bundle args = new Bundle();
		// "resId" carries the page index given to the factory.
		args.putInt("resId", imageNum);
		f.setArguments(args);

		return f;
	}
	@Override
	public void showImage(final String url, String ti) {
		final View view = mActivity.findViewById(R.id.image_info);
		view.setVisibility(View.VISIBLE);

		// Scales from 0 to 1 on both axes, pivoting on the view's own center.
		Animation a = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ImageView image = (ImageView) view.findViewById(R.id.imageview);
				ShareApplication.mImageWorker.loadImage(url, image);
			}

		});
		a.setFillEnabled(true);
		a.setDuration(500);
		view.setAnimation(a);
		// The close listener is replaced on every showImage call.
		view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p) {

				Animation a = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				a.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The overlay is hidden only at the end, so the shrink stays visible while
						// it plays.
						view.setVisibility(View.GONE);
					}

				});
				a.setDuration(500);
				view.setAnimation(a);
			}
		});

	}
}
