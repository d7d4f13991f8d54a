/*
 * Collects text for a Weibo comment or forward, and shows how much of the limit is left as the
 * user types. On send, the fields from params are posted on a worker thread. The server's JSON
 * code and msg return through mHandler on the main thread, which shows msg and, for code 1, sets
 * result 10000 and closes. Subclasses change only what is posted, and where, by overriding params.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dnb.R;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.WeiboShareDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评论微博（sid、sname）；转发时另有 type 0、title 和 info（同时评论的选项）
 */
public class WeiboCommentActivity extends Activity {
	public EditText mEditText;
	public View mLoad;
	public TextView zishu_textView;
	public CheckBox mCheck;
	/**
	 * Whether the text is within the limit. The watcher sets it, and it starts true, so an
	 * untouched field passes here and is stopped by the empty check instead.
	 */
	boolean send = true;

	/** 提示服务器的 msg；code 1 时返回 10000 并关闭，否则保留内容 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the sending overlay whether or not the send succeeded.
			mLoad.setVisibility(View.GONE);
			Utils.showToast(String.valueOf(msg.obj));
			// After a failure msg.what stays 0, so only a server code of 1 closes the screen.
			if (msg.what == 1) {
				setResult(10000);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is the order the window
		// feature needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.setting_titile)).setText(title == null ? "评论" : title);
		mLoad = findViewById(R.id.loading);
		((TextView) findViewById(R.id.loading_text)).setText("正在发送...");
		mLoad.setVisibility(View.GONE);
		mCheck = (CheckBox) findViewById(R.id.comment_check);
		// The check box appears only when the intent passes info.
		if (getIntent().getStringExtra("info") != null) {
			mCheck.setText(getIntent().getStringExtra("info"));
			mCheck.setVisibility(View.VISIBLE);
		}
		mEditText = (EditText) findViewById(R.id.comment_article);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 与提问相同：中文算两个字符，最多 140 个字
			public void afterTextChanged(Editable s) {
				// Integer division decides the boundary. A count of 20 leaves (280-20)/2 = 130. A
				// count of 278 leaves 1 and can be sent, while 279 gives (1)/2 = 0 and blocks
				// sending.
				int number = (280 - SubmitQuestionActivity.getCharacterNum(s.toString())) / 2;
				zishu_textView.setText("" + number);
				send = number > 0;
				// Black while sending is allowed, and red once number reaches 0 or below.
				zishu_textView.setTextColor(getResources().getColor(send ? android.R.color.black : R.color.red));
			}
		});
	}

	public void finish() {
		super.finish();
		// Every finish, including the one after a successful send, uses the close animation.
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}

	public void things(View view) {
		if (view.getId() == R.id.comment_back) {
			finish();
		} else if (view.getId() == R.id.send_btn) {
			final String content = mEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Utils.showToast("内容不能为空");
			} else if (!send) {
				Utils.showToast("内容控制在140个字以内");
			} else {
				// The overlay stays until mHandler receives the reply.
				mLoad.setVisibility(View.VISIBLE);
				final List<NameValuePair> param = new ArrayList<NameValuePair>();
				// params fills param and returns the url. It runs on the main thread before the
				// worker starts, so it can read views such as mCheck.
				final String url = params(content, param);
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(url, param));
							// If code or msg is missing, the exception goes to the catch, leaving
							// what at 0.
							msg.what = jo.getInt("code");
							msg.obj = jo.getString("msg");
						} catch (Exception e) {
							msg.obj = "发送失败";
						}
						// Passes the result to the main thread, where views may be touched.
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	/** 评论或转发（type 0）的参数，返回分享接口的地址 */
	protected String params(String content, List<NameValuePair> param) {
		param.add(new BasicNameValuePair("sid", getIntent().getStringExtra("sid")));
		param.add(new BasicNameValuePair("sname", getIntent().getStringExtra("sname")));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("comment", content));
		// type defaults to -1 when absent, so anything but an explicit 0 is sent as a comment.
		if (getIntent().getIntExtra("type", -1) == 0) {
			// Sent only for forwards: 1 when the box is checked, otherwise 0.
			param.add(new BasicNameValuePair("is_comment", mCheck.isChecked() ? "1" : "0"));
			return WeiboShareDao.main_weibo + "action=forward";
		}
		return WeiboShareDao.main_weibo + "action=comment";
	}
}
