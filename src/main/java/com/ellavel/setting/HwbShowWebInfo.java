package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：地址在 url 中，绑定页面的地址在 m_mainurl 中
 */
public class HwbShowWebInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		String url = getIntent().getStringExtra("url");
		web.loadUrl(url != null ? url : getIntent().getStringExtra("m_mainurl"));
	}
}
