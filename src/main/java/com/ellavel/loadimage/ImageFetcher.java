/*
 * Turns an url into a bitmap on ImageWorker's background threads. The url is downloaded once into
 * the file ImageCache assigns to it, then decoded with a power-of-two sample size chosen so the
 * longer side fits mImageSize. Any exception yields null, which ImageWorker treats as nothing to
 * show. setImageCache must run before the first load.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过 HTTP 下载图片到磁盘缓存，再按 mImageSize 缩小解码
 */
public class ImageFetcher extends ImageWorker {
	/**
	 * Target for the longer side in pixels; the decoded bitmap's longer side ends at or below it.
	 */
	private int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		try {
			File file = mImageCache.getDiskCacheFile(url);
			// A file that is already present is reused without any network request.
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// Writing to a .tmp file and renaming only after the whole body is read keeps a
				// partial download from being taken as a cached image.
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				tmp.renameTo(file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and decodes no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Example: a 2000x1500 image with mImageSize 480 gives 2000, then 1000, then 500, then
			// 250, so inSampleSize ends at 8.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > mImageSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// The second pass decodes the pixels at the chosen sample size. It returns null if the
			// file is not a decodable image.
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
