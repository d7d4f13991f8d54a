/*
 * Tests for the weibo tab, its detail screen, comment and forward posting, and the static share
 * calls in WeiboShareDao. Each share call reports through a Handler. reply() supplies one on the
 * main looper, waits for the first message and returns it as "what obj". The tests then check the
 * reply codes and the exact request lines in StubServer.requests. openDetail() fills the detail
 * field, which later tests read after the screen reloads.
 */
package com.ellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.dnb.R;
import com.ellavel.ui.MainActivity;
import com.ellavel.ui.WeiBoInfoActivity;
import com.ellavel.ui.WeiboCommentActivity;
import com.ellavel.ui.WeiboFragment;
import com.ellavel.ui.WeiboInfoFragment;
import com.ellavel.ui.WeiboShowImageActivity;
import com.ellavel.view.WeiboShareDao;
import com.utils.PerfHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.StubServer;

public class WeiboTest extends AppTest {
	/**
	 * Lets a lambda receive the Handler that reply() creates and pass it into a share call.
	 */
	interface Call {
		void on(Handler handler) throws Exception;
	}

	/** Makes one share call and returns what its Handler got: "what obj". */
	private static String reply(Call call) throws Exception {
		List<String> got = new ArrayList<String>();
		// The callback records every message, but only the first is returned; waitFor blocks until
		// that first one arrives.
		call.on(new Handler(Looper.getMainLooper(), m -> got.add(m.what + " " + m.obj)));
		waitFor("reply", () -> !got.isEmpty());
		return got.get(0);
	}

	private static boolean shareRequested(String params) {
		// Matches one whole request line, so the parameters must appear exactly in this text and
		// order.
		return StubServer.requests.contains("push.share-api.example/wb/api_v2.php {" + params + "}");
	}

	/**
	 * Set by openDetail() and read by tests to check comment counts after a reload.
	 */
	private WeiboInfoFragment detail;

	/** Opens the third weibo of the gfwb tab and waits for its comments. */
	private WeiBoInfoActivity openDetail() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_news).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_content).findViewWithTag("gfwb#1").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		WeiboFragment feed = (WeiboFragment) main.getSupportFragmentManager().findFragmentByTag("gfwb#1");
		waitFor("weibos", () -> feed.mlistAdapter.getCount() == 10);
		// Position 2 with id 2 opens the third weibo. Its detail fragment is looked up by a fixed
		// tag string, and the test waits until it shows six comments.
		feed.mListview.performItemClick(feed.mListview, 2, 2);
		WeiBoInfoActivity info = next(main);
		detail = (WeiboInfoFragment) info.getSupportFragmentManager().findFragmentByTag("2131427342");
		waitFor("comments", () -> detail.mlistAdapter.getCount() == 6);
		return info;
	}

	@Test
	public void feedOpensDetailWithImagesAndComments() throws Exception {
		openDetail();
		// After recreation the detail screen still shows six comments, with a single child in
		// part_content.
		WeiBoInfoActivity info = (WeiBoInfoActivity) started.recreate().get();
		WeiboInfoFragment turned = (WeiboInfoFragment) info.getSupportFragmentManager().findFragmentByTag("2131427342");
		waitFor("comments after turning", () -> turned.mlistAdapter.getCount() == 6);
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.part_content)).getChildCount());
		assertTrue(texts(info.getWindow().getDecorView()).contains("官方微博：第3条微博"));

		ImageView image = (ImageView) info.findViewById(R.id.wb_retweeted__myimageview_img);
		// The retweeted image's tag holds its URL, and clicking it opens WeiboShowImageActivity.
		assertEquals("http://push.share-api.example/img/wb-1234567890-2-rt.png", image.getTag());
		image.performClick();
		WeiboShowImageActivity big = next(info);
		waitFor("big image", () -> ((ImageView) ((android.view.ViewGroup) big.findViewById(android.R.id.content))
				.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void commentSentFromTheDetailShowsThereAfterTheReload() throws Exception {
		StubServer.bind("sina");
		WeiBoInfoActivity info = openDetail();
		info.findViewById(R.id.title_comment).performClick();
		// The started intent is peeked before next() takes it, so receiveResult can hand the
		// comment screen's result code back under that same intent.
		Intent sent = shadowOf(info).peekNextStartedActivity();
		WeiboCommentActivity comment = next(info);
		assertEquals("评论", ((TextView) comment.findViewById(R.id.setting_titile)).getText());
		// The "comment too" box is hidden for a comment but shown for a forward.
		assertEquals(View.GONE, comment.mCheck.getVisibility());
		comment.mEditText.setText("说得好");
		comment.findViewById(R.id.send_btn).performClick();
		waitForToast("评论成功");
		assertTrue(comment.isFinishing());
		shadowOf(info).receiveResult(sent, shadowOf(comment).getResultCode(), null);
		// The returned result reloads the detail, so the comments go from 6 to 7 with the new one
		// at index 0.
		waitFor("reload", () -> detail.mlistAdapter.getCount() == 7);
		assertEquals("说得好", detail.mlistAdapter.datas.get(0).des);
	}

	@Test
	public void forwardWithTheBoxCheckedIsPostedWithIt() throws Exception {
		StubServer.bind("sina");
		WeiBoInfoActivity info = openDetail();
		info.findViewById(R.id.title_forwoarding).performClick();
		WeiboCommentActivity forward = next(info);
		assertEquals("微博转发", ((TextView) forward.findViewById(R.id.setting_titile)).getText());
		assertEquals("同时评论给官方微博", forward.mCheck.getText());
		forward.mCheck.performClick();
		forward.mEditText.setText("转给大家");
		forward.findViewById(R.id.send_btn).performClick();
		waitForToast("转发成功");
		// With the box checked, the forward request carries is_comment=1.
		assertTrue(shareRequested("action=forward, cid=3, comment=转给大家, is_comment=1, sid=1234567890-2, sname=sina"));
	}

	@Test
	public void shareArticleReportsEachCodeAndLeavesOutEmptyPictures() throws Exception {
		StubServer.bind("sina");
		// A picture of "null", as well as "" or null below, leaves picurl out of the request;
		// "/p.png" is sent as picurl.
		assertEquals("10000 分享成功", reply(h -> WeiboShareDao.share_article("sina", "好文", "null", "0", h)));
		assertTrue(shareRequested("action=share, cid=3, comment=好文, sname=sina"));
		assertEquals("10002 文章已分享", reply(h -> WeiboShareDao.share_article("sina", "好文", "/p.png", "1", h)));
		assertTrue(shareRequested("action=share, cid=3, comment=好文, picurl=/p.png, sname=sina"));

		PerfHelper.setInfo("p_share_state_settingqq", true);
		PerfHelper.setInfo("p_share_name_settingqq", "腾讯用户");
		// qq is bound in prefs but gets 10001, which clears both of its keys. The next call, now
		// unbound, gets a different 10001 message.
		assertEquals("10001 请重新绑定微博账号", reply(h -> WeiboShareDao.share_article("qq", "好文", "", "0", h)));
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingqq"));
		assertEquals("", PerfHelper.getStringData("p_share_name_settingqq"));
		assertEquals("10001 请先绑定微博账号", reply(h -> WeiboShareDao.share_article("qq", "好文", null, "0", h)));

		StubServer.mode = "error";
		// In "error" mode the share replies 10002 with the server-error text.
		assertEquals("10002 服务器错误", reply(h -> WeiboShareDao.share_article("sina", "新的", null, "0", h)));
	}

	@Test
	public void renrenShortUrlUserInfoAndRecommendCalls() throws Exception {
		StubServer.bind("renren");
		// The title has 31 characters and is sent as its first 25 plus "...". A 30-character title
		// is sent unchanged.
		String title = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一";
		assertEquals("10000 分享成功", reply(h -> WeiboShareDao.share_article_renren("renren", "内容", null,
				"http://a.example/1", title, h)));
		assertTrue(shareRequested("action=share, cid=3, comment=内容, sname=renren, title=" + title.substring(0, 25)
				+ "..., url=http://a.example/1"));
		reply(h -> WeiboShareDao.share_article_renren("renren", "内容2", null, "u", title.substring(0, 30), h));
		assertTrue(shareRequested("action=share, cid=3, comment=内容2, sname=renren, title=" + title.substring(0, 30)
				+ ", url=u"));

		// The short-link call replies 10014 with the link, and an empty id gets 10002.
		assertEquals("10014 http://t.dnb.example/home-1", reply(h -> WeiboShareDao.weibo_get_shortid("home-1", h)));
		assertEquals("10002 短链接获取失败,缺少文章id", reply(h -> WeiboShareDao.weibo_get_shortid("", h)));
		assertTrue(reply(h -> WeiboShareDao.bind_get_userinfo("renren", "77", h)).startsWith("10022 {"));
		assertEquals("10001 请先绑定微博账号", reply(h -> WeiboShareDao.bind_get_userinfo("sina", "77", h)));
		// The Handler given here has no callback, so the test waits for the request line instead
		// of a reply.
		WeiboShareDao.bind_tuijian("sina", "2", "1.0", new Handler(Looper.getMainLooper()));
		waitFor("recommend", () -> shareRequested("action=recommend, cid=3, sname=sina, sug_type=2, version=1.0"));
		StubServer.mode = "json";
		// In "json" mode the renren user-info call fails with 10002.
		assertEquals("10002 renren,获取用户信息失败", reply(h -> WeiboShareDao.bind_get_userinfo("renren", "77", h)));
	}
}
