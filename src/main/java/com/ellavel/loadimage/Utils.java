/*
 * Posts toasts and one progress dialog to the main looper through the shared Handler h, so worker
 * threads can call them. init must run first, because the toast and dialog methods use h and
 * showToast also uses the stored context. Only one dialog is tracked; showing another replaces the
 * reference.
 */
package com.ellavel.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示和等待框。所有方法都可以在工作线程中调用，界面操作经 h 转到主线程执行。
 */
public class Utils {
	/** 主线程的 Handler */
	public static Handler h;
	private static Context context;
	/**
	 * The dialog now shown, or null after dismissal. It is touched only inside posted runnables,
	 * so only on the main thread.
	 */
	private static ProgressDialog dialog;

	public static void init(Context c) {
		context = c;
		// Bound to the main looper whichever thread calls init.
		h = new Handler(Looper.getMainLooper());
	}

	public static void showToast(final String text) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProcessDialog(final Context c, final String text) {
		h.post(new Runnable() {
			public void run() {
				dialog = ProgressDialog.show(c, null, text);
			}
		});
	}

	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	public static boolean hasActionBar() {
		// True on API level 11 and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
