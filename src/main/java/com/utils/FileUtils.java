package com.utils;

import java.text.DecimalFormat;

public class FileUtils {
	/** 应用的缓存目录，图片的磁盘缓存也在这里；由 ShareApplication 设置 */
	public static String sdPath;

	/**
	 * 1M 以下以 kb 表示，以上以 mb 表示，最多两位小数，例如 0kb、1.5kb、2.25mb
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "kb";
		}
		return df.format(size / (1024.0 * 1024)) + "mb";
	}
}
