/*
 * Sets up the process-wide helpers when the app starts: preferences, the database singleton,
 * utilities, the cache path and the screen width. It then builds one shared image loader backed by
 * an "images" cache.
 */
package com.ellavel.app;

import android.app.Application;

import com.ellavel.dao.DBHelper;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageCache.ImageCacheParams;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.PerfHelper;

public class ShareApplication extends Application {
	/** 各界面共用的图片加载器 */
	public static ImageFetcher mImageWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		PerfHelper.init(this);
		// Must run before any DBHelper.getDBHelper call, which returns null until init has run.
		DBHelper.init(this);
		Utils.init(this);
		FileUtils.sdPath = getCacheDir().getAbsolutePath();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, getResources().getDisplayMetrics().widthPixels);
		mImageWorker = new ImageFetcher(this, 800);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, new ImageCacheParams("images")));
	}
}
