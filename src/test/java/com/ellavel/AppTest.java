package com.ellavel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Starts the stub server before each test; helpers to open screens and wait for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startServer() throws Exception {
		StubServer.start();
		ClientShowAd.ads = null;
	}

	/** Runs the main looper until cond holds, while the app's worker threads do their part. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Scrolls list to its footer and waits until it holds size rows. */
	public static void scrollToFooter(ListView list, int size) throws Exception {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		waitFor(size + " rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == size);
	}

	/** The activity that start opened last; recreate() turns it as a rotation does. */
	public static ActivityController<?> started;

	public static <A extends Activity> A start(Class<A> c, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(c, intent).setup();
		started = controller;
		return controller.get();
	}

	/** Opens the activity that from started last, resolved through the manifest as Android does. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		if (intent.getComponent() == null) {
			ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no activity answers " + intent.getAction(), info);
			intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		return start((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	public static void waitForToast(String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
