/*
 * Sends requests to a social-share web API on background threads and reports each result to a
 * caller-supplied Handler as a Message. Each method builds its form parameters on the calling
 * thread, always including cid "3" and an sname, then starts a new Thread that calls
 * MySSLSocketFactory.getinfo with one of the URL constants and parses the reply as JSON keyed on
 * "code". Code 1 maps to a success what value (10000, 10014 or 10022), errors map to 10002, and
 * code 2 maps to 10001 and clears the PerfHelper binding keys for that sname. Results arrive
 * asynchronously, so callers must handle them in their Handler rather than after the call returns.
 */
package com.ellavel.view;

import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeiboShareDao {
	/**
	 * Every endpoint below is this base URL plus an action query argument, so changing it moves
	 * all requests at once.
	 */
	public static final String main_weibo = "http://push.share-api.example/wb/api_v2.php?";
	public static final String weib_unbind = main_weibo
			+ "action=unbind";
	public static String wb_tuijian = main_weibo
			+ "action=recommend";
	public static String wb_shorturl = main_weibo
			+ "action=shorturl";
	public static String wb_share = main_weibo
			+ "action=share";
	public static String wb_userinfo = main_weibo
			+ "action=userinfo";

	/*
	 * 获取文章的短链接
	 */
	public static void weibo_get_shortid(final String aid, final Handler hand)
			throws Exception {
		// The list is declared final so the anonymous thread can read it; it is filled before
		// start() and not touched afterwards.
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("aid", aid));
		param.add(new BasicNameValuePair("sname", "sina"));
		param.add(new BasicNameValuePair("cid", "3"));
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String json = MySSLSocketFactory
							.getinfo(wb_shorturl, param);
					JSONObject jo = new JSONObject(json);
					String str;
					// The code field is compared as a string here, while the other methods read it
					// with getInt.
					if (jo.getString("code").equals("1")) {
						str = jo.getString("shorturl");
						msg.what = 10014;
					} else {
						// The server's msg text is appended to the failure prefix, so the handler
						// gets a readable reason under what 10002.
						str = "短链接获取失败," + jo.getString("msg");
						msg.what = 10002;
					}
					msg.obj = str;
					hand.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "短链接获取失败";
					hand.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 取消绑定
	 */
	public static void bind_unbinded(final String sname, final Handler handler) {
			new Thread() {
				public void run() {
					Message msg = new Message();
			try {
				// The sname is sent both in the query string and in the form parameters.
				String lastPagePath = "http://push.share-api.example/wb/api_v2.php?action=unbind&sname="
						+ sname;
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("sname", sname));
				param.add(new BasicNameValuePair("cid", "3"));
				String json = MySSLSocketFactory.getinfo(lastPagePath, param);
				JSONObject jo = new JSONObject(json);
				// The raw server code is held in msg.what only until it is mapped below; any code
				// other than 0, 1 or 2 reaches the handler unchanged with a null obj.
				msg.what = jo.getInt("code");// 2.取代token/用户未绑定1.成功

				if (msg.what == 1) {
					msg.obj=sname;
					msg.what = 10000;
					// A successful unbind clears the stored state, name and image for this sname
					// but keeps the user id key.
					PerfHelper.setInfo("p_share_state_setting" + sname, false);
					PerfHelper.setInfo("p_share_name_setting" + sname, "");
					PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
					// 取消绑定后不清除用户的id
				} else {
					switch (msg.what) {

					case 0: // 错误
						msg.what = 10002;
						msg.obj = jo.getString("msg");
	
						break;
					case 2: // 取代token
						msg.what = 10001;// 请重新绑定微博账号
						 // The message text depends on whether a binding was stored before: a
						 // stored binding gets the re-bind prompt, none gets the bind-first
						 // prompt. The check must run before the keys are cleared just below.
						 if (PerfHelper.getBooleanData("p_share_state_setting"
								 + sname)) {
							 msg.obj = "请重新绑定微博账号";
						 } else {
							 msg.obj = "请先绑定微博账号";
						 }
						PerfHelper.setInfo("p_share_state_setting" + sname, false);
						PerfHelper.setInfo("p_share_name_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
					}
				}
			} catch (Exception e) {
				// Only obj is set here, so what keeps whatever value it held when the exception
				// was thrown, which is 0 if the request itself failed.
				msg.obj = "取消绑定失败";
				Utils.showToast(msg.obj.toString());
				e.printStackTrace();
			}
			// Sent outside the try so the handler gets exactly one message whether or not parsing
			// succeeded.
			handler.sendMessage(msg);
				}
			}.start();
	}

	/**
	 * 分享文章
	 * 
	 * @param sname 微博类型
	 * @param comment
	 * @param picurl
	 * @param ispic
	 * @param handler
	 */
	public static void share_article(final String sname, String comment,
			String picurl, String ispic, final Handler handler) {

		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("cid", "3"));
		// The picture is sent only when picurl is non-null, non-empty and not the literal text
		// "null"; otherwise the parameter is left out entirely.
		if (picurl != null && !"".equals(picurl) && !"null".equals(picurl))
			param.add(new BasicNameValuePair("picurl", picurl));

		param.add(new BasicNameValuePair("comment", comment));// 内容
		// The Message is created on the calling thread and filled in by the worker; it is a fresh
		// instance per call, so concurrent shares do not share it.
		final Message msg = new Message();
		new Thread() {
			public void run() {
				try {
					String json = MySSLSocketFactory
							.getinfo(wb_share, param);
					System.out.println("--------------------------" + json);
					// The reply is trimmed before parsing, unlike the other methods.
					JSONObject jo = new JSONObject(json.trim());
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = 10000;
						msg.obj = "分享成功";
						
					} else {
						switch (msg.what) {
						case 0:// 错误
							msg.what = 10002;// 未成功
							msg.obj = jo.getString("msg");
							break;
						case 2:// 取代token
							msg.what = 10001;// 请重新绑定微博账号
							if (PerfHelper
									.getBooleanData("p_share_state_setting"
											+ sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname,
									false);
							PerfHelper.setInfo("p_share_name_setting" + sname,
									"");
							PerfHelper.setInfo("p_share_user_image_setting" + sname,
									"");
							PerfHelper.setInfo("p_share_user_id_setting" + sname,
									"");
							break;
						// Code 3 means the article was already shared and is reported as a failure
						// (10002) with its own text.
						case 3:// 已分享
							msg.what = 10002;// 文章已分享
							msg.obj = "文章已分享";
							break;

						}
					}
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 分享文章到人人
	 * 
	 * @param sname
	 *           微博类型
	 * @param content
	 *           分享内容
	 * @param picurl
	 *            文章的对应的图片路径
	 * @param aurl
	 *            文章链接
	 * @param atitle
	 *            文章标题，过长时截断
	 * @param handler
	 */
	public static void share_article_renren(final String sname, String content,
			String picurl, String aurl,
			String atitle, final Handler handler) {
		final Message msg = new Message();
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		// The action travels as a form parameter and the request goes to the bare base URL,
		// instead of using the wb_share constant.
		param.add(new BasicNameValuePair("action", "share"));
		param.add(new BasicNameValuePair("cid", "3"));
		if (picurl != null && !"".equals(picurl) && !"null".equals(picurl))
			param.add(new BasicNameValuePair("picurl", picurl));

		param.add(new BasicNameValuePair("comment", content));
		param.add(new BasicNameValuePair("url", aurl));
		// Titles longer than 30 characters are cut to their first 25 plus "...". For example, a
		// 40-character title becomes 28 characters, while a 30-character title is sent as is.
		if (atitle != null && atitle.length() > 30) {
			atitle = atitle.substring(0, 25) + "...";
		}
		param.add(new BasicNameValuePair("title", atitle));
		new Thread() {
			public void run() {

				try {
					String json = MySSLSocketFactory
							.getinfo(main_weibo, param);
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = 10000;
						msg.obj = "分享成功";
					} else {
						switch (msg.what) {
						case 0:// 错误
							msg.what = 10002;// 未成功
							msg.obj = jo.getString("msg");
							break;
						case 2:// 取代token
							msg.what = 10001;// 请重新绑定微博账号
							if (PerfHelper
									.getBooleanData("p_share_state_setting"
											+ sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname,
									false);
							PerfHelper.setInfo("p_share_name_setting" + sname,
									"");
							PerfHelper.setInfo("p_share_user_image_setting" + sname,
									"");
							PerfHelper.setInfo("p_share_user_id_setting" + sname,
									"");
							break;
						case 3:// 已分享
							msg.what = 10002;// 文章已分享
							msg.obj = "文章已分享";
							break;
						}
					}

				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获取用户帐号和用户ID
	 * 
	 * @param sname 微博类型
	 * @param wbid 用户id
	 * @param hander
	 * @throws Exception
	 */
	public static void bind_get_userinfo(final String sname,final String wbid,
			final Handler hander) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("wbid",wbid));
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String json = MySSLSocketFactory
							.getinfo(wb_userinfo, param);

					// The whole JSONObject becomes msg.obj on success (what 10022), so the handler
					// reads the user fields itself.
					JSONObject jo = new JSONObject(json);

					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = 10022;
						msg.obj = jo;
					} else {
						switch (msg.what) {
						case 0:// 错误
							msg.what = 10002;// 未成功
							msg.obj = sname + ",获取用户信息失败";
							break;
						case 2:// 取代token 
							msg.what = 10001;// 请重新绑定微博账号
							if (PerfHelper
									.getBooleanData("p_share_state_setting"
											+ sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname,
									false);
							PerfHelper.setInfo("p_share_name_setting" + sname,
									"");
							PerfHelper.setInfo("p_share_user_image_setting" + sname,
									"");
							PerfHelper.setInfo("p_share_user_id_setting" + sname,
									"");
							break;
						}
					}
					
					// The send sits inside the try, so an exception thrown during mapping is
					// reported by the catch instead, and only one message is sent.
					hander.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = sname + ",获取用户信息失败";
					hander.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends a recommend request with the given sname, sug_type and version; no Message is built or
	 * sent for this request.
	 */
	public static void bind_tuijian(final String vbtype,
			final String sug_type, final String version,
			final Handler handler) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", vbtype));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("sug_type", sug_type));
		param.add(new BasicNameValuePair("version", version));
		new Thread() {
			public void run() {
				try {
					String json = MySSLSocketFactory
							.getinfo(wb_tuijian, param);
					// The parsed object is discarded, so the only effect of a bad reply is the
					// stack trace printed by the catch.
					new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
