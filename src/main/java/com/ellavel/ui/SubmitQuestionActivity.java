/*
 * Screen where the user types a question and posts it to the server. A TextWatcher weighs the
 * text, with single-byte characters counting one and others two, against a budget of 280, shows
 * half the remainder, and sets the send flag. things checks emptiness and that flag, hides the
 * keyboard, shows the loading view, and runs article_comment on a new thread. article_comment
 * reports back as a Message to mHandler, which hides the loading view and on what 1 clears the
 * text and closes, or on what 2 shows a failure toast.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubmitQuestionActivity extends Activity {

	public EditText mEditText;
	
	/** 正在发送中的布局空间 */
    public View mLoad;
    
    /** 正在发送的文字 */
    public TextView mLoad_Text;
	public static final String TAG = " SubmitQuestionActivity";

	/** 发表按钮 */
	public TextView mBtnSend;

	/** 一篇新闻的 唯一标识*/
	public String mArticleId;

	/** 能输入的总字数 */
	public int num =280;
	public TextView zishu_textView;

	/** 提问是否需要绑定账号 */
	private boolean mCommentNeedBind = true;
	
	/**
	 * Written by the TextWatcher after each edit and read by things before sending.
	 */
	boolean send = true;
	
	String name = "匿名网友";
	private TextView settingTitle;

	/**
	 * Whatever the result, the loading view is hidden first; codes other than 1 and 2 do nothing
	 * more.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int apidata = msg.what;
			mLoad.setVisibility(View.GONE);
			switch (apidata) {
				case 1://发表成功
					mEditText.setText("");
					Utils.showToast("提问成功");
					finish();
					break;
				case 2:
					Utils.showToast("提问失败");				
					break;		
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter,
				R.anim.xwbl_close_exit);
	}
	public void init() {
		settingTitle = (TextView) this.findViewById(R.id.setting_titile);
		settingTitle.setText("提问");
		// The "id" extra is kept in mArticleId; the request that article_comment sends does not
		// include it.
		mArticleId = getIntent().getStringExtra("id");
		this.mLoad = this.findViewById(R.id.loading);
		mLoad_Text = (TextView)this.findViewById(R.id.loading_text);
		mLoad_Text.setText("正在发送...");
		this.mLoad.setVisibility(View.GONE);
		initLayout();
	}
	/**
	 * 初始化布局
	 */
	public void initLayout() {
		mEditText = (EditText) findViewById(R.id.comment_article);
		mEditText.setHint("我想问~");
		mBtnSend = (TextView) findViewById(R.id.send_btn);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			public CharSequence temp;
			public int selectionStart;
			public int selectionEnd;
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
	            temp = s;
	        }  
	          
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			public void afterTextChanged(Editable s) {
				// Recounts the whole text on every edit. Example: "ab中" weighs 3 + 1 = 4, so
				// number is 276 and the label shows 138.
				int number = num - getCharacterNum(mEditText.getText().toString());  
				zishu_textView.setText(""+number/2);
                selectionStart = mEditText.getSelectionStart();  
                selectionEnd = mEditText. getSelectionEnd();  
                // Integer halving makes a remainder of 1 show as 0, so sending is blocked from a
                // weight of 279, for example 139 Chinese characters and one letter.
                if (number/2 <= 0) { 
                	zishu_textView.setTextColor(getResources().getColor(R.color.red)); 
                	send = false;
                }else{
                	send = true;
                	zishu_textView.setTextColor(getResources().getColor(android.R.color.black));
                }
			}
		
		});
	}

	public void things(View view) {
			int i = view.getId();
			if (i == R.id.comment_back) {
				finish();
			} else if (i == R.id.send_btn) {
				final String content = mEditText.getText().toString();
				// Emptiness is checked before length, so an empty box gets the empty warning even
				// though its remainder is positive.
				if (TextUtils.isEmpty(content)) {
					Utils.showToast("问题不能为空");
				}else if (!send) {
					
					Utils.showToast("问题控制在140个字以内");
				}else {
					// peekDecorView returns null before the window is built; in that case the
					// keyboard is simply not touched.
					View v = getWindow().peekDecorView();
		            if(v != null){            
		                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);            
		                inputmanger.hideSoftInputFromWindow(v.getWindowToken() ,0);            
		            }        
					if ("匿名网友".equals(name)) {//匿名用户，使用默认名字
						//提交提问信息
						this.mLoad.setVisibility(View.VISIBLE);
						new Thread() {
						@Override
						public void run() {
							article_comment("匿名网友", content, mHandler);
						}
					}.start();
					} else {
						this.mLoad.setVisibility(View.VISIBLE);
						new Thread() {
						@Override
						public void run() {
							article_comment(name, content, mHandler);
						}
					}.start();
					}
				}
			}
	}
	/**
	 * 提交提问
	 * 
	 * @param nickname
	 *            用户昵称
	 * @param content
	 *            用户提问内容
	 * @param mHandler
	 *            返回来的数据处理
	 */
	public void article_comment(String nickname, String content,
			Handler mHandler) {
		// Posts action "ask", the name and the content to Urls.main plus "/api_v2.php" and expects
		// JSON whose "code" of "1" means success. Any exception, whether network, parse or a
		// missing field, becomes what 2 with an empty string. It runs on the caller's thread,
		// which is why things starts a new one.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "ask"));
		param.add(new BasicNameValuePair("name", nickname));
		param.add(new BasicNameValuePair("ask_content", content));
		String str = "";
		Message msg = new Message();
		try {
			String json = MySSLSocketFactory.getinfo(Urls.main + "/api_v2.php",param);
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {// 提问成功 
				str = jo.getString("msg");
				msg.what = 1;
			} else {// 提问失败
				str = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			str = "";
			msg.what = 2;
		}
		msg.obj = str;
		mHandler.sendMessage(msg);

	}

	public static int getCharacterNum(final String content) {  
        // Null or empty text weighs 0; otherwise its length plus one extra unit per character
        // counted by getChineseNum.
        return null == content || "".equals(content) ? 0  
                : (content.length() + getChineseNum(content));  
    }  
    /** 
     * 统计非单字节字符的个数，中文算两个字符
     */  
    public static int getChineseNum(String s) {  
        int num = 0;  
        char[] myChar = s.toCharArray();  
        for (int i = 0; i < myChar.length; i++) {  
            // Casting to byte keeps the low 8 bits, and casting back sign-extends them. So 'a'
            // (0x61) survives unchanged, while '中' (0x4E2D) becomes 0x2D and is counted.
            // Characters 0 to 127 and U+FF80 to U+FFFF come back unchanged and count once; é
            // (U+00E9) counts twice.
            if ((char) (byte) myChar[i] != myChar[i]) {  
                num++;  
            }  
        }  
        return num;  
    }  
}
