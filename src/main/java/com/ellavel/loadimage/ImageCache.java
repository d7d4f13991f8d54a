/*
 * Keeps decoded bitmaps in a memory LRU limited by byte count, and maps each url to a file in a
 * fixed directory under FileUtils.sdPath. ImageWorker reads and fills the memory side.
 * ImageFetcher asks for the disk file and writes the download there itself. clearCaches empties
 * both.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.utils.FileUtils;

import java.io.File;

/**
 * 图片的内存缓存（LruCache）和磁盘缓存（FileUtils.sdPath 下以缓存名命名的目录）
 */
public class ImageCache {
	/**
	 * Capacity is counted in bytes because sizeOf returns getByteCount. For example, a 1000x1000
	 * bitmap at 4 bytes per pixel counts 4,000,000 of the 4,194,304, so adding a second one evicts
	 * the least recently used.
	 */
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private File mDiskDir;

	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(ImageCacheParams params) {
		// FileUtils.sdPath must already be set when the first cache is built.
		mDiskDir = new File(FileUtils.sdPath, params.uniqueName);
		mDiskDir.mkdirs();
	}

	/** 磁盘缓存目录按名字固定，已下载的图片在新建的缓存中也能找到 */
	public static ImageCache findOrCreateCache(Context context, ImageCacheParams params) {
		return new ImageCache(params);
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/** url 对应的磁盘缓存文件 */
	public File getDiskCacheFile(String url) {
		// Creating the directory again lets a file be written here even if the directory was
		// removed after construction.
		mDiskDir.mkdirs();
		// The name is the url's hash in hex, so the same url maps to the same file each time. For
		// example, a hashCode of 255 gives "ff".
		return new File(mDiskDir, Integer.toHexString(url.hashCode()));
	}

	public void clearCaches() {
		mMemoryCache.evictAll();
		// listFiles returns null when the directory is missing or unreadable, hence the check.
		File[] files = mDiskDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
