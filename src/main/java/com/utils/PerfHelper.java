/*
 * Static wrappers over the dnb_setting SharedPreferences file. init must run before any read or
 * write, since sp is null until then. Reads give "", false or 0 for a missing key, and each write
 * is committed at once.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，全部保存在一个 SharedPreferences 文件中
 */
public class PerfHelper {
	/** 屏幕宽度（像素），各列表按它计算尺寸 */
	public static final String P_PHONE_W = "p_phone_w";
	/**
	 * Set by init and shared by every read and write method.
	 */
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("dnb_setting", Context.MODE_PRIVATE);
	}

	public static String getStringData(String key) {
		return sp.getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return sp.getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return sp.getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		// commit writes to disk before it returns, so the caller waits. A key stored as one type
		// and read as another throws ClassCastException.
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
