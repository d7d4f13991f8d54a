/*
 * Robolectric tests that drive the home news list, the article pager and the comments screen. They
 * check adapter rows, DBHelper tables, toasts and the intents the app starts. Most tests begin
 * with home(), which starts MainActivity and waits until the home fragment's adapter holds rows;
 * later steps read the ListView, adapter and database that this load filled. Some tests set
 * StubServer.mode before a request to change the reply, and read StubServer.requests to check the
 * parameters the app sent.
 */
package com.ellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.CommentsFragment;
import com.ellavel.fragment.ShouyeListFragment;
import com.ellavel.setting.HwbShowWebInfo;
import com.ellavel.ui.AnimArticleActivity;
import com.ellavel.ui.CommentsActivity;
import com.ellavel.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;

import stub.StubServer;

public class ArticleTest extends AppTest {
	/**
	 * Set by home() and read afterwards for strings, resources and the shadow of activities
	 * started from it, so home() must run before any use.
	 */
	private MainActivity main;

	private ShouyeListFragment home() throws Exception {
		main = start(MainActivity.class, null);
		// The tag is the text "main" followed by the integer value of R.id.main_home, so this
		// lookup depends on that id's value.
		ShouyeListFragment home = (ShouyeListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("main" + R.id.main_home);
		// Returns only once the adapter holds at least one row, so callers never read sizes or
		// titles before the list has loaded.
		waitFor("home list", () -> home.mlistAdapter.datas.size() > 0);
		return home;
	}

	private static void touch(View view, int action, float y) {
		// Down time is 0, the event time is now, x is fixed at 10 and meta state is 0. Only y
		// varies, so a DOWN at 10 followed by an UP at 300 makes a 290-pixel downward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void homeListPagesOnScrollAndReloadsOnPull() throws Exception {
		ShouyeListFragment home = home();
		// The first page holds ten rows and is cached in listinfo exactly once, under the key
		// home0.
		assertEquals(10, home.mlistAdapter.datas.size());
		assertEquals(1, DBHelper.getDBHelper().counts("listinfo", "key='home0'"));
		// After scrolling to the footer the adapter must hold more than ten rows; index 10 is the
		// first row past the first page.
		scrollToFooter(home.mListview, 20);
		assertEquals("home 第11条", home.mlistAdapter.datas.get(10).title);
		ListView list = home.mListview;
		// Scrolls back up 200 pixels at a time, idling the looper after each step, until position
		// 0 is first and its top is not cut off. The drag below therefore starts from the very top
		// of the list.
		while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) {
			list.scrollListBy(-200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// In "json" mode the reload reply is expected to raise the data_type_error toast, which
		// shows that the drag sent a new request.
		StubServer.mode = "json";
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_UP, 300);
		waitForToast(main.getString(R.string.data_type_error));
	}

	@Test
	public void articlePageShowsItemImagePanelFavouriteAndComments() throws Exception {
		ShouyeListFragment home = home();
		ListView list = home.mListview;
		// List position 2 maps to the intent's "position" extra 1, one less, because the list has
		// one header view ahead of the data rows.
		list.performItemClick(list, 2, 0);
		AnimArticleActivity article = next(main);
		assertEquals(1, article.getIntent().getIntExtra("position", -1));
		View page = null;
		ViewGroup pager = (ViewGroup) article.findViewById(R.id.pager);
		// The pager can hold several pages as children, so the article's page is found by its text
		// rather than by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains("home 第2条")) {
				page = pager.getChildAt(i);
			}
		}
		assertNotNull(page);
		// Opening the article records exactly one read mark for the item id home-1.
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "n_mark='home-1'"));
		page.findViewById(R.id.art_image).performClick();
		View panel = article.findViewById(R.id.image_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Advances the looper clock 600 ms after opening the panel and again after closing it, so
		// delayed main-thread work has run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ImageView big = (ImageView) panel.findViewById(R.id.imageview);
		waitFor("panel image", () -> big.getDrawable() != null);
		panel.findViewById(R.id.info).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, panel.getVisibility());

		article.findViewById(R.id.title_fav).performClick();
		// Favouriting stores the item in listitemfa with kind '0'.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "n_mark='home-1' and kind='0'"));
		// After the activity is recreated, the pager still shows the same article.
		article = (AnimArticleActivity) started.recreate().get();
		assertTrue(texts(article.findViewById(R.id.pager)).contains("home 第2条"));
		article.findViewById(R.id.title_comment).performClick();
		CommentsActivity comments = next(article);
		assertEquals("home-1", comments.getIntent().getStringExtra("id"));
		waitFor("comments", () -> texts(comments.getWindow().getDecorView()).contains("〈 评论（7）"));
		CommentsActivity turned = (CommentsActivity) started.recreate().get();
		waitFor("comments after turning", () -> texts(turned.getWindow().getDecorView()).contains("〈 评论（7）"));
		// After recreation part_content holds a single child, so recreating did not add a second
		// comments fragment.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.part_content)).getChildCount());
	}

	/**
	 * Starts CommentsActivity with the given id, then waits until a request containing "id=<id>"
	 * appears in StubServer.requests before returning its fragment.
	 */
	private static CommentsFragment comments(String id) throws Exception {
		CommentsActivity activity = start(CommentsActivity.class, new Intent().putExtra("id", id));
		CommentsFragment f = (CommentsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.part_content);
		waitFor("comments of " + id, () -> StubServer.requests.toString().contains("id=" + id));
		return f;
	}

	@Test
	public void commentsArePagedByOffsetEmptyOrReportedOnCodeZero() throws Exception {
		// home-3 reports 21 comments and pages hold 10 rows, so the requests use offsets 0, 10 and
		// 20. The third page brings one row, and the footer is then hidden.
		CommentsFragment f = comments("home-3");
		waitFor("first page", () -> f.mlistAdapter.datas.size() == 10);
		assertTrue(texts(f.getActivity().getWindow().getDecorView()).contains("〈 评论（21）"));
		scrollToFooter(f.mListview, 20);
		scrollToFooter(f.mListview, 21);
		assertTrue(StubServer.requests.toString().contains("{action=commentlist, count=10, id=home-3, offset=20}"));
		assertEquals(View.GONE, f.mList_footer.getVisibility());

		// home-0 yields a loaded but empty list: mData is set, there are no rows and no toast.
		CommentsFragment none = comments("home-0");
		waitFor("empty list", () -> none.mData != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, none.mlistAdapter.datas.size());
		assertEquals(null, toast());

		// An unknown id leaves the list empty and raises the article-missing toast.
		CommentsFragment bad = comments("nothing");
		waitForToast("文章不存在");
		assertEquals(0, bad.mlistAdapter.datas.size());
	}

	@Test
	public void homeShowsTheCachedPageFirstThenTheServersPage() throws Exception {
		// Seeds the home0 cache before the first start, so with the server down the list shows the
		// cached row and the network-failure toast appears.
		DBHelper.getDBHelper().insert("home0",
				"{\"list\":[{\"gid\":\"c-1\",\"title\":\"缓存\",\"adddate\":\"2026-01-01 10:00\"}]}", "home");
		StubServer.mode = "down";
		assertEquals("缓存", home().mlistAdapter.datas.get(0).title);
		waitForToast("网络连接失败，请稍后再试");
		StubServer.mode = null;
		// A second start with the server back replaces the list with the ten-row page and
		// overwrites the cached json, which then contains home-0.
		ShouyeListFragment again = home();
		waitFor("server page", () -> again.mlistAdapter.datas.size() == 10);
		assertEquals(1, DBHelper.getDBHelper().counts("listinfo", "key='home0' and json like '%home-0%'"));
	}

	@Test
	public void todaysItemsHaveTheBadgeAndReadItemsTheReadColour() throws Exception {
		// Marking home-1 as read before loading gives row 1 the read colour, while row 0 keeps
		// black.
		DBHelper.getDBHelper().read("home-1");
		ShouyeListFragment home = home();
		View today = home.mlistAdapter.getView(0, null, home.mListview);
		View older = home.mlistAdapter.getView(1, null, home.mListview);
		assertEquals(View.VISIBLE, today.findViewById(R.id.shouye_new).getVisibility());
		assertEquals(View.GONE, older.findViewById(R.id.shouye_new).getVisibility());
		// The expected date is today in the default time zone, formatted as yyyy-MM-dd, which the
		// test expects row 0 to show in place of a time.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
				((TextView) today.findViewById(R.id.listitem_date)).getText().toString());
		assertEquals(main.getResources().getColor(R.color.black),
				((TextView) today.findViewById(R.id.head_item_title)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.readed),
				((TextView) older.findViewById(R.id.head_item_title)).getCurrentTextColor());
	}

	@Test
	public void adsGoFirstAndOpenByTheirTarget() throws Exception {
		// Three ad items are installed before the home list loads. Their "other" field holds the
		// target, and the test expects a list of 3 + 10 = 13 rows.
		ClientShowAd.ads = new ArrayList<Listitem>();
		for (String target : new String[] { "http://ad.example/a.mp3", "http://ad.example/b.mp4", "http://ad.example/c" }) {
			Listitem ad = new Listitem();
			ad.isad = "true";
			ad.other = target;
			ad.title = "广告";
			ad.u_date = "2026-01-01 10:00";
			ClientShowAd.ads.add(ad);
		}
		ShouyeListFragment home = home();
		waitFor("ads and items", () -> home.mlistAdapter.datas.size() == 13);
		ListView list = home.mListview;
		// With the header at position 0, ads sit at positions 1 to 3. An .mp3 target opens with
		// type audio/mp3, an .mp4 target with video/mp4, and any other target opens HwbShowWebInfo
		// with a "url" extra.
		list.performItemClick(list, 1, 0);
		assertEquals("audio/mp3", shadowOf(main).getNextStartedActivity().getType());
		list.performItemClick(list, 2, 0);
		assertEquals("video/mp4", shadowOf(main).getNextStartedActivity().getType());
		list.performItemClick(list, 3, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(HwbShowWebInfo.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ad.example/c", web.getStringExtra("url"));
		// Adapter index 3, right after the three ads, holds the first server item.
		assertEquals("home 第1条", home.mlistAdapter.datas.get(3).title);
	}
}
