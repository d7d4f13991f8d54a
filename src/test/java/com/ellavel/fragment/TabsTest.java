/*
 * Robolectric tests of the tab bars inside the news and picture sections of MainActivity. open
 * starts the activity and presses a bottom button, then stores the activity and its fragment
 * manager in fields that tap and the tests use, so open must run first. The tests check which
 * fragment class each tab key yields. They check that switching tabs detaches the old fragment and
 * later reattaches the same instance, and they check the tab colours and slide indicator. They
 * also cover the two-per-row picture grid with its viewer, and show that an empty part_list builds
 * no tabs.
 */
package com.ellavel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.ui.MainActivity;
import com.ellavel.ui.PicInfoActivity;
import com.ellavel.ui.WeiboFragment;
import com.ellavel.zoom.GestureImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class TabsTest extends AppTest {
	/**
	 * Text colours of the selected tab and of the other tabs.
	 */
	private static final int BLUE = Color.parseColor("#28A8E2"), GREY = Color.parseColor("#A4A4A4");
	private MainActivity main;
	private FragmentManager fm;

	private Fragment open(int button) throws Exception {
		main = start(MainActivity.class, null);
		fm = main.getSupportFragmentManager();
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each section fragment is tagged "main" plus the id of its button.
		return fm.findFragmentByTag("main" + button);
	}

	/** Taps a tab and lets the indicator slide. */
	private Fragment tap(View tab) {
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Each tab fragment is tagged with the tab view's own tag, key plus # plus index, such as
		// "yw#0".
		return fm.findFragmentByTag(tab.getTag().toString());
	}

	/** Each tab's fragment is of the class its key names and shows the server's data. */
	private void eachTabLoads(ViewGroup tabs, List<Class<?>> classes) throws Exception {
		assertEquals(classes.size(), tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			Fragment f = tap(tabs.getChildAt(i));
			// The tab's tag is the failure message, so a mismatch names the tab.
			assertEquals(tabs.getChildAt(i).getTag().toString(), classes.get(i), f.getClass());
			LoadMoreListFragment<?> list = (LoadMoreListFragment<?>) f;
			// The question tab may have no rows: the stub server answers an empty question list
			// with this error message, so its toast also counts as loaded.
			waitFor("data of tab " + i, () -> list.mlistAdapter.getCount() > 0 || "还没有人提问".equals(toast()));
		}
	}

	@Test
	public void newsTabsSwitchReattachAndEachKeyLoadsItsList() throws Exception {
		PartFragment_N news = (PartFragment_N) open(R.id.main_news);
		View first = news.second_items.getChildAt(0), second = news.second_items.getChildAt(1);
		assertEquals("要闻", ((TextView) first).getText());
		assertEquals(BLUE, ((TextView) first).getCurrentTextColor());
		// The first tab is selected on open, so its fragment already exists under key yw, index 0.
		Fragment yw = fm.findFragmentByTag("yw#0");
		assertEquals(SinglerListFragment.class, yw.getClass());

		assertEquals(WeiboFragment.class, tap(second).getClass());
		// Switching detaches the old fragment instead of removing it, which keeps the instance for
		// the reattach checked below.
		assertTrue(yw.isDetached());
		assertEquals(GREY, ((TextView) first).getCurrentTextColor());
		assertEquals(BLUE, ((TextView) second).getCurrentTextColor());
		// Indicators in second_move_items are tagged by index; the selected one is VISIBLE and the
		// rest are INVISIBLE, so they keep their space.
		assertEquals(View.VISIBLE, news.second_move_items.findViewWithTag("1").getVisibility());
		assertEquals(View.INVISIBLE, news.second_move_items.findViewWithTag("0").getVisibility());
		assertSame(yw, tap(first));
		assertFalse(yw.isDetached());

		// Classes are listed in tab order, and their count must equal the tab count.
		eachTabLoads(news.second_items, List.of(SinglerListFragment.class, WeiboFragment.class,
				SinglerListFragment_yzwf.class, SinglerListFragment_tb.class, PicpicListFragment.class,
				QAndAFraggment.class));
	}

	@Test
	public void pictureTabsThroughSecondScrollView() throws Exception {
		PartFragment pic = (PartFragment) open(R.id.main_pic);
		assertEquals("摄影", ((TextView) pic.main_view.second_items.getChildAt(0)).getText());
		// Kept before the loop, which ends on tab 1 and so leaves tab 0's fragment detached.
		Fragment sbz = fm.findFragmentByTag("sbz#0");
		eachTabLoads(pic.main_view.second_items, List.of(PicListFragment.class, PicListFragment.class));
		assertTrue(sbz.isDetached());
		assertSame(sbz, tap(pic.main_view.second_items.getChildAt(0)));
		assertEquals(BLUE, ((TextView) pic.main_view.second_items.getChildAt(0)).getCurrentTextColor());
		assertEquals(GREY, ((TextView) pic.main_view.second_items.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void pictureGridPacksTwoARowAndOpensTheViewer() throws Exception {
		// Marks look111-1 as read before the grid is built, so its title takes the read colour.
		DBHelper.getDBHelper().read("look111-1");
		PartFragment_N news = (PartFragment_N) open(R.id.main_news);
		// Tab index 4 is the picture grid.
		PicpicListFragment grid = (PicpicListFragment) tap(news.second_items.getChildAt(4));
		waitFor("8 rows", () -> grid.mlistAdapter.getCount() == 8);
		// The stub serves 25 items per type; at two per row they fill 13 rows, and the last row
		// holds one cell (25 = 12 × 2 + 1).
		scrollToFooter(grid.mListview, 13);
		// With all items loaded, the footer is hidden.
		assertEquals(View.GONE, grid.mList_footer.getVisibility());
		View last = grid.mlistAdapter.getView(12, null, grid.mListview);
		assertEquals(1, ((ViewGroup) last.findViewById(R.id.cont)).getChildCount());
		View row = grid.mlistAdapter.getView(0, null, grid.mListview);
		ViewGroup cells = (ViewGroup) row.findViewById(R.id.cont);
		assertEquals(2, cells.getChildCount());
		// The stub's drawlist has no head item, so row 0 holds items 0 and 1; cell 1 is look111-1,
		// titled from n+1.
		TextView readTitle = (TextView) cells.getChildAt(1).findViewById(R.id.listitem_title);
		assertEquals("look111 第2条", readTitle.getText());
		assertEquals(main.getResources().getColor(R.color.readed), readTitle.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) cells.getChildAt(0).findViewById(R.id.listitem_title)).getCurrentTextColor());

		// Pressing cell 0 opens the viewer for look111-0 and records that item in readitem.
		cells.getChildAt(0).findViewById(R.id.listitem_icon_anxia).performClick();
		PicInfoActivity viewer = next(main);
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "n_mark='look111-0'"));
		ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.pager);
		waitFor("pictures", () -> pager.getChildCount() == 2);
		GestureImageView image = (GestureImageView) pager.getChildAt(0).findViewById(R.id.imageView);
		waitFor("picture", () -> image.getDrawable() != null);
		// Two taps at (50, 50) form a double tap: each lasts 50 ms and they are 150 ms apart. The
		// double tap must zoom the image to twice its size.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_UP, 50 },
				{ MotionEvent.ACTION_DOWN, 150 }, { MotionEvent.ACTION_UP, 200 } }) {
			// All events share down time 1000; each event time is 1000 plus its offset.
			image.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + e[1], e[0], 50, 50, 0));
		}
		assertEquals(2f, image.getScaleX(), 0);
		// The viewer's favourite is stored with kind '1', the picture kind.
		viewer.findViewById(R.id.title_fav).performClick();
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "n_mark='look111-0' and kind='1'"));
		// After recreation the pager must fill again.
		ViewGroup turned = (ViewGroup) ((PicInfoActivity) started.recreate().get()).findViewById(R.id.pager);
		waitFor("pictures after turning", () -> turned.getChildCount() == 2);
	}

	@Test
	public void sectionsWithNoPartsOpenWithNoTabs() throws Exception {
		// Removing every part row leaves both sections with no tabs to build.
		DBHelper.getDBHelper().delete("part_list", null, null);
		assertEquals(0, ((PartFragment_N) open(R.id.main_news)).second_items.getChildCount());
		// The picture section is opened on the same activity, since open would start a new one.
		main.findViewById(R.id.main_pic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PartFragment pic = (PartFragment) fm.findFragmentByTag("main" + R.id.main_pic);
		assertEquals(0, pic.main_view.second_items.getChildCount());
	}
}
