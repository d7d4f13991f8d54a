/*
 * Tests for the settings screen and the pages it opens: push toggle, cache clearing, text size,
 * share binding and unbinding, feedback and about. State is seeded through PerfHelper, DBHelper
 * and files, and checked the same way. rows() and background() turn the share list into
 * "title|name|bind-or-unbind" strings by reading which drawable resource each button's background
 * came from. Some tests set StubServer.mode or call StubServer.bind before the screen acts.
 */
package com.ellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;
import com.ellavel.setting.AboutActivity;
import com.ellavel.setting.FeedbackActivity;
import com.ellavel.setting.HwbShowWebInfo;
import com.ellavel.setting.ShareManagerActivity;
import com.ellavel.ui.FavActivity;
import com.ellavel.ui.MainActivity;
import com.ellavel.ui.SettingActivty;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

public class SettingTest extends AppTest {
	private SettingActivty open() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_setting).performClick();
		return next(main);
	}

	private static int background(View view) {
		// Returns the resource id the background drawable was created from, so tests can compare
		// it with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The share rows: title, name and the image of the row's button. */
	private static List<String> rows(SettingActivty s) {
		List<String> out = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) s.findViewById(R.id.manager_content);
		// Reads only the children at odd indexes 1, 3, 5 and so on. A row counts as bound only
		// when its button's background is qxbd_btn.
		for (int i = 1; i < rows.getChildCount(); i += 2) {
			View row = rows.getChildAt(i);
			out.add(((TextView) row.findViewById(R.id.manager_title)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.manager_name)).getText() + "|"
					+ (background(row.findViewById(R.id.manager_btn)) == R.drawable.qxbd_btn ? "unbind" : "bind"));
		}
		return out;
	}

	private static View button(SettingActivty s, String key) {
		return s.findViewById(R.id.manager_content).findViewWithTag(key);
	}

	@Test
	public void settingsScreenTogglesPushClearsTheCacheAndOpensFavourites() throws Exception {
		File image = new File(FileUtils.sdPath, "images/cached");
		FileOutputStream out = new FileOutputStream(image);
		// 3072 bytes is exactly 3 × 1024, which the screen is expected to show as "3kb".
		out.write(new byte[3072]);
		out.close();
		DBHelper db = DBHelper.getDBHelper();
		db.insert("home0", "{}", "home");
		db.read("home-1");
		Listitem fav = new Listitem();
		fav.n_mark = "home-2";
		fav.u_date = "2026-12-01 10:00";
		db.fav(fav, "0");
		PerfHelper.setInfo("p_share_state_settingqq", true);
		PerfHelper.setInfo("p_share_name_settingqq", "腾讯用户");

		SettingActivty s = open();
		// Opening the screen leaves the text size at "m", with the middle check shown.
		assertEquals("m", PerfHelper.getStringData("p_text_setting"));
		assertEquals(R.drawable.check_ed, background(s.findViewById(R.id.middle)));
		assertEquals("3kb", ((TextView) s.findViewById(R.id.st_clear_size)).getText().toString());
		// The qq row shows a name and an unbind button only because both of its PerfHelper keys
		// were set above.
		assertEquals(List.of("新浪微博||bind", "腾讯微博|腾讯用户|unbind", "人人网||bind", "开心网||bind"), rows(s));

		s.findViewById(R.id.st_push_state).performClick();
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_tuijian_open, background(s.findViewById(R.id.st_push_state)));
		s.findViewById(R.id.st_push_state).performClick();
		assertFalse(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_tuijian_close, background(s.findViewById(R.id.st_push_state)));

		s.findViewById(R.id.setting_clear).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除缓存？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("缓存清理完毕");
		// Clearing removes the cached file but keeps its directory, and empties listinfo and
		// readitem. The favourite in listitemfa survives.
		assertEquals("0kb", ((TextView) s.findViewById(R.id.st_clear_size)).getText().toString());
		assertFalse(image.exists());
		assertTrue(image.getParentFile().isDirectory());
		assertEquals(0, db.counts("listinfo", null) + db.counts("readitem", null));
		assertEquals(1, db.counts("listitemfa", null));

		s.findViewById(R.id.setting_fav).performClick();
		assertTrue(next(s) instanceof FavActivity);

		// Back finishes the screen with the xwbl_close_enter enter animation.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertEquals(R.anim.xwbl_close_enter, shadowOf(s).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void bindPageDoneStoresTheAccountAndTheRowShowsIt() throws Exception {
		// Built with its own controller so that pause().resume() can later show the stored account
		// in the row.
		ActivityController<SettingActivty> settings = Robolectric.buildActivity(SettingActivty.class).setup();
		SettingActivty s = settings.get();
		button(s, "sina").performClick();
		HwbShowWebInfo bind = next(s);
		WebView web = (WebView) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		// The bind page carries an empty uid and the row's tag as sname.
		assertEquals("http://push.service.example/wb/bind_v2.php?pid=36&cid=3&uid=&sname=sina", page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A done address with wbid=1 is refused with a toast and the page stays open. Only the
		// address taken from the redirect below is accepted.
		client.onPageStarted(web, "http://push.service.example/wb/bind_done.php?sname=sina&wbid=1", null);
		waitForToast("请先绑定微博账号");
		assertFalse(bind.isFinishing());

		// the browser's part: the bind page redirects to the address with the account's wbid
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the Location header can be read and parsed for its wbid.
		c.setInstanceFollowRedirects(false);
		String done = c.getHeaderField("Location");
		String wbid = Uri.parse(done).getQueryParameter("wbid");
		client.onPageStarted(web, done, null);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());
		// After pause and resume, row 0 shows the stored name. Each PerfHelper key is the field
		// name with the sname as suffix, here sina.
		settings.pause().resume();
		assertEquals("新浪微博|sina用户" + wbid + "|unbind", rows(s).get(0));
		assertTrue(PerfHelper.getBooleanData("p_share_state_settingsina"));
		assertEquals("sina用户" + wbid, PerfHelper.getStringData("p_share_name_settingsina"));
		assertEquals("http://push.share-api.example/img/u-" + wbid,
				PerfHelper.getStringData("p_share_user_image_settingsina"));
		assertEquals(wbid, PerfHelper.getStringData("p_share_user_id_settingsina"));
	}

	@Test
	public void eachTextSizeIsStoredAndShownAgainOnReopen() throws Exception {
		// Each pair is (view clicked, check view read), using the ids as named. codes[i] is the
		// value expected after clicking choices[i][0].
		int[][] choices = { { R.id.big_content, R.id.big }, { R.id.small_content, R.id.samll },
				{ R.id.middle_content, R.id.middle } };
		String[] codes = { "b", "s", "m" };
		for (int i = 0; i < codes.length; i++) {
			SettingActivty s = open();
			s.findViewById(choices[i][0]).performClick();
			assertEquals(codes[i], PerfHelper.getStringData("p_text_setting"));
			// A second, freshly opened screen must show check_ed only on the chosen size and
			// check_e on the other two.
			SettingActivty again = open();
			for (int[] c : choices) {
				assertEquals(c == choices[i] ? R.drawable.check_ed : R.drawable.check_e,
						background(again.findViewById(c[1])));
			}
		}
	}

	@Test
	public void shareManagerListsTheRowsAndUnbindsOne() throws Exception {
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", "新浪用户");
		StubServer.bind("sina");
		SettingActivty s = open();
		s.findViewById(R.id.setting_share).performClick();
		SettingActivty manager = next(s);
		// The share page is reached as a SettingActivty and must be a ShareManagerActivity.
		assertTrue(manager instanceof ShareManagerActivity);
		assertEquals(List.of("新浪微博|新浪用户|unbind", "腾讯微博||bind", "人人网||bind", "开心网||bind"), rows(manager));
		button(manager, "sina").performClick();
		waitForToast("解除绑定成功");
		// Unbinding sends cid=3 and the sname, then clears both of the account's keys and turns
		// the row back to bind.
		assertTrue(StubServer.requests.contains("push.share-api.example/wb/api_v2.php {action=unbind, cid=3, sname=sina}"));
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));
		assertEquals("", PerfHelper.getStringData("p_share_name_settingsina"));
		assertEquals("新浪微博||bind", rows(manager).get(0));
	}

	@Test
	public void feedbackRefusesAnEmptyTextThenIsSentAndCloses() throws Exception {
		SettingActivty s = open();
		s.findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity feedback = next(s);
		assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.setting_titile)).getText());
		// An empty text is refused with a toast, and the screen stays open for another try.
		feedback.findViewById(R.id.send_btn).performClick();
		waitForToast("内容不能为空");
		feedback.mEditText.setText("字太小");
		feedback.findViewById(R.id.send_btn).performClick();
		waitForToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		assertTrue(StubServer.requests.contains("www.dnb-news.example/api_v2.php {action=feedback, content=字太小}"));
	}

	@Test
	public void aboutShowsTheLabelAndVersion() throws Exception {
		SettingActivty s = open();
		s.findViewById(R.id.setting_about).performClick();
		AboutActivity about = next(s);
		// The about page's texts are exactly these three, in this order.
		assertEquals(List.of("〈 关于", "新闻客户端", "版本 1.0"), texts(about.findViewById(android.R.id.content)));
		about.findViewById(R.id.title_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void unbindKeepsTheBindingWhenTheServerFails() throws Exception {
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", "新浪用户");
		// With the server in "error" mode, unbinding fails and both the stored state and the row
		// stay bound.
		StubServer.mode = "error";
		SettingActivty s = open();
		button(s, "sina").performClick();
		waitForToast("解除绑定失败");
		assertTrue(PerfHelper.getBooleanData("p_share_state_settingsina"));
		assertEquals("新浪微博|新浪用户|unbind", rows(s).get(0));
	}
}
