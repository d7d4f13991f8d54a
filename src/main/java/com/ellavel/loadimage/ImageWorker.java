/*
 * Shows an url's bitmap in an ImageView. A memory hit is set at once. Otherwise the view is
 * recorded as waiting for that url, and a worker thread runs processBitmap, caches the result and
 * posts it to the main thread through Utils.h. The bitmap is set only if the view still waits for
 * that same url, so a view reused for a newer url keeps the newer one. The pending map and the
 * pool are static and shared by every worker.
 */
package com.ellavel.loadimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步把图片加载到 ImageView：先查内存缓存，否则在后台线程由 processBitmap 取图，
 * 取到后只放进仍在等这个地址的 ImageView。
 */
public abstract class ImageWorker {
	/**
	 * May be null, in which case loads skip the memory cache.
	 */
	public ImageCache mImageCache;
	/** 每个 ImageView 当前要显示的地址 */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	/**
	 * With two threads, at most two fetches run at once and the rest queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public void loadImage(final String url, final ImageView imageView) {
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			// Drops any older pending request so its late result can't replace this cached bitmap.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		synchronized (pending) {
			// Replaces any earlier url for this view, so only the latest request can be shown.
			pending.put(imageView, url);
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap b = processBitmap(url);
				if (b != null && mImageCache != null) {
					mImageCache.addBitmapToCache(url, b);
				}
				// Utils.init must have run so that h exists.
				Utils.h.post(new Runnable() {
					public void run() {
						synchronized (pending) {
							// Nothing is shown for a failed load, or for a view that was cancelled
							// or given another url in the meantime.
							if (b == null || !url.equals(pending.get(imageView))) {
								return;
							}
							pending.remove(imageView);
						}
						imageView.setImageBitmap(b);
					}
				});
			}
		});
	}

	/** 取消 imageView 尚未完成的加载 */
	public static void cancelWork(ImageView imageView) {
		synchronized (pending) {
			pending.remove(imageView);
		}
	}

	/** 在后台线程中取得 url 的图片，失败时返回 null */
	protected abstract Bitmap processBitmap(String url);
}
