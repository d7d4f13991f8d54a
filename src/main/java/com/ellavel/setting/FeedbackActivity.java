/*
 * Reuses the comment screen's input, length limit and send flow, but changes the title and posts
 * the content with action feedback to the news server instead of the share server.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.ui.WeiboCommentActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈：与评论同一界面，内容发到新闻服务器
 */
public class FeedbackActivity extends WeiboCommentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.setting_titile)).setText("意见反馈");
	}

	@Override
	protected String params(String content, List<NameValuePair> param) {
		// Only action and content are posted; the sid, sname and cid of a comment are left out.
		param.add(new BasicNameValuePair("action", "feedback"));
		param.add(new BasicNameValuePair("content", content));
		// The returned url is where WeiboCommentActivity posts param.
		return Urls.main + "/api_v2.php";
	}
}
