/*
 * Shows a binding page in a WebView and checks each page as it starts loading. Once a page's url
 * carries a wbid query parameter, WeiboShareDao fetches the account for sname and wbid and reports
 * to handler. On success, the account's name, image and id are stored in PerfHelper under keys
 * ending in sname and the screen closes. Any other message is shown as a toast.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.loadimage.Utils;
import com.ellavel.view.WeiboShareDao;
import com.utils.PerfHelper;

import org.json.JSONObject;

/**
 * 网页：地址在 url 中，绑定页面的地址在 m_mainurl 中。绑定页面完成后转到带 wbid 的地址，
 * 这时用 sname 和 wbid 取得帐号信息并保存绑定。
 */
public class HwbShowWebInfo extends Activity {
	String sname;
	/** 10022：保存帐号信息并关闭；10001、10002：提示 obj */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10022) {
				JSONObject jo = (JSONObject) msg.obj;
				// Because the keys end in sname, each sname keeps its own binding state.
				PerfHelper.setInfo("p_share_state_setting" + sname, true);
				PerfHelper.setInfo("p_share_name_setting" + sname, jo.optString("name"));
				PerfHelper.setInfo("p_share_user_image_setting" + sname, jo.optString("image"));
				PerfHelper.setInfo("p_share_user_id_setting" + sname, jo.optString("wbid"));
				Utils.showToast("绑定成功");
				finish();
			} else {
				// Other codes show whatever msg.obj holds, or "null" if it is null.
				Utils.showToast(String.valueOf(msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sname = getIntent().getStringExtra("sname");
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// This is checked on every page start, redirects included, so each page whose url
				// carries wbid triggers a request.
				String wbid = Uri.parse(url).getQueryParameter("wbid");
				if (sname != null && wbid != null) {
					try {
						WeiboShareDao.bind_get_userinfo(sname, wbid, handler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		setContentView(web);
		String url = getIntent().getStringExtra("url");
		// url is used if present; m_mainurl is used only when url is absent.
		web.loadUrl(url != null ? url : getIntent().getStringExtra("m_mainurl"));
	}
}
