/*
 * Robolectric tests of the favourites screen, built on AppTest. The first test adds one article
 * favourite through the home list and article screen, and one picture favourite through the
 * picture viewer. It then reaches FavActivity through settings and checks both tabs. The second
 * test stores twelve article favourites straight through DBHelper and deletes one by long press.
 * The third stores only a picture favourite, then checks that the article tab stays empty and that
 * recreating the activity keeps a single fragment.
 */
package com.ellavel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.dnb.R;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.AnimArticleActivity;
import com.ellavel.ui.FavActivity;
import com.ellavel.ui.MainActivity;
import com.ellavel.ui.PicInfoActivity;
import com.ellavel.ui.SettingActivty;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavTest extends AppTest {
	/**
	 * Builds a favourite whose title equals its nid, so rows can be matched by that id; the icon
	 * path falls under /img/, which the stub server answers with a generated PNG.
	 */
	private static Listitem item(String nid) {
		Listitem li = new Listitem();
		li.nid = nid;
		li.title = nid;
		li.u_date = "2026-12-01 10:00";
		li.icon = "/img/" + nid + ".png";
		li.getMark();
		return li;
	}

	private static ShouyeListFragment articles(FragmentManager fm) throws Exception {
		// Favourite tabs are tagged as key plus # plus tab index; the article tab is index 0.
		ShouyeListFragment list = (ShouyeListFragment) fm.findFragmentByTag("FAV_TAGlistitemfa#0");
		waitFor("articles", () -> list.mData != null);
		// Runs work still queued on the main looper after the data has arrived, before the caller
		// reads the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void favouritesShowWhatTheArticleAndPictureScreensAdded() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		ShouyeListFragment home = (ShouyeListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("main" + R.id.main_home);
		waitFor("home", () -> home.mlistAdapter.getCount() == 10);
		// Position 2 turns out to be the item titled "home 第2条", which is the stub's item n=1
		// because titles count from n+1, so one list position comes before the first item.
		home.mListview.performItemClick(home.mListview, 2, 0);
		AnimArticleActivity article = next(main);
		article.findViewById(R.id.title_fav).performClick();
		// The viewer is started directly with a built item rather than from a list, and its
		// favourite button adds the picture favourite.
		PicInfoActivity viewer = start(PicInfoActivity.class, new Intent().putExtra("item", item("look111-0")));
		viewer.findViewById(R.id.title_fav).performClick();

		main.findViewById(R.id.main_setting).performClick();
		SettingActivty setting = next(main);
		setting.findViewById(R.id.setting_fav).performClick();
		FavActivity fav = next(setting);
		FragmentManager fm = fav.getSupportFragmentManager();
		FavPartFragment part = (FavPartFragment) fm.findFragmentById(R.id.part_content);
		ViewGroup tabs = part.main_view1.second_items;
		// Articles come first and pictures second; this order fixes the tab indices used in the
		// tags below.
		assertEquals(List.of("文章", "图片"), texts(tabs));

		ShouyeListFragment list = articles(fm);
		assertEquals(1, list.mlistAdapter.getCount());
		TextView title = (TextView) list.mlistAdapter.getView(0, null, list.mListview).findViewById(R.id.head_item_title);
		assertEquals("home 第2条", title.getText());
		assertEquals(Color.BLACK, title.getCurrentTextColor());

		tabs.getChildAt(1).performClick();
		// Lets 300 ms of looper time pass so that delayed work from the tab click runs before the
		// picture fragment is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		PicListFragment pictures = (PicListFragment) fm.findFragmentByTag("FAV_TAGlistitempicfa#1");
		waitFor("pictures", () -> pictures.mlistAdapter.getCount() == 1);
		View row = pictures.mlistAdapter.getView(0, null, pictures.mListview);
		// The row's only text is the title, which item() set to the nid.
		assertEquals(List.of("look111-0"), texts(row));
	}

	@Test
	public void favouritesArePagedAndALongPressDeletesOneArticle() throws Exception {
		// Twelve favourites stored with "0" are more than the ten rows the first page shows, so
		// paging comes into play.
		for (int i = 0; i < 12; i++) {
			DBHelper.getDBHelper().fav(item("home-" + i), "0");
		}
		FavActivity fav = start(FavActivity.class, null);
		ShouyeListFragment list = articles(fav.getSupportFragmentManager());
		assertEquals(10, list.mlistAdapter.getCount());
		scrollToFooter(list.mListview, 12);
		ListView view = list.mListview;
		// The listener is called directly, and true means it consumed the press; position 3 holds
		// home-3, as the database check below confirms.
		assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, null, 3, 3));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要删除本条记录吗？", shadowOf(ask).getMessage().toString());
		// Confirming deletes the record; idling lets the list refresh before it is counted.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, list.mlistAdapter.getCount());
		// After the removal, home-4 moves up to index 3.
		assertEquals("home-4", list.mlistAdapter.datas.get(3).title);
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "n_mark='home-3'"));
		// Only one row left the table: 12 − 1 = 11.
		assertEquals(11, DBHelper.getDBHelper().counts("listitemfa", null));
	}

	@Test
	public void anEmptyFavouritesListShowsNoRowsAndNoError() throws Exception {
		// Only a picture favourite ("1") is stored, so the article tab has nothing to list.
		DBHelper.getDBHelper().fav(item("look111-2"), "1");
		FavActivity fav = start(FavActivity.class, null);
		assertEquals(0, articles(fav.getSupportFragmentManager()).mlistAdapter.getCount());
		// An empty list must not raise a toast.
		assertEquals(null, toast());
		// Recreating the activity through the test's controller must not stack a second fragment
		// in part_content.
		FavActivity turned = (FavActivity) started.recreate().get();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.part_content)).getChildCount());
	}
}
