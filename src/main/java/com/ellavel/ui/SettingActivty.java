/*
 * Settings screen that shows and edits stored preferences: the reading text size, a push toggle,
 * the list of bound share accounts, and a cache clear. Values are read and written through
 * PerfHelper keys such as "p_text_setting", "p_push_setting" and the per-account
 * "p_share_state_setting" plus the account key. onCreate runs init, which sums file sizes under
 * FileUtils.sdPath into the size field, then initShare and initTextSize. initShare rebuilds the
 * account rows on create, on every resume and when the handler gets an unbind success. Clicks
 * arrive through things, inherited from BaseActivity, and through onClick for the three size rows.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.view.WeiboShareDao;
import com.ellavel.dnb.R;
import com.ellavel.loadimage.Utils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.io.File;

/**
 * 设置界面
 * 
 */
public class SettingActivty extends BaseActivity implements View.OnClickListener {
	Intent intent;
	TextView text;
	TextView push_state;
	private SsoHandler mSsoHandler;
	/**
	 * Receives unbind results: what 10000 rebuilds the account rows and confirms, 10002 reports
	 * failure, and any other code is ignored. Being built with no Looper, it is tied to the thread
	 * that creates the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10000:// 解绑
				initShare();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			default:
				break;
			}
		}
	};
	LinearLayout manager_bangding_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
		initShare();
		initTextSize();

	}

	/**
	 * Size checkmarks, looked up in initTextSize; onClick uses them, so initTextSize must have run
	 * before any size row is clicked.
	 */
	ImageView big, middle, samll;

	/**
	 * Finds the checkmarks, wires the three size rows to onClick, and marks the stored choice.
	 */
	public void initTextSize() {
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		samll = (ImageView) findViewById(R.id.samll);
		findViewById(R.id.big_content).setOnClickListener(this);
		findViewById(R.id.middle_content).setOnClickListener(this);
		// This middle image stays only if the stored value is none of "s", "m" or "b"; each of
		// those branches sets all three images.
		middle.setBackgroundResource(R.drawable.middle_h);
		findViewById(R.id.small_content).setOnClickListener(this);
		// init has already stored "m" when the value was empty, so in onCreate's order an empty
		// value lands in the "m" branch.
		String text = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(text)) {
			big.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_ed);
		} else if ("m".equals(text)) {
			big.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_ed);
		} else if ("b".equals(text)) {
			big.setBackgroundResource(R.drawable.check_ed);
			middle.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_e);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.big_content) {
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.check_ed);
			samll.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_e);
		} else if (v.getId() == R.id.middle_content) {
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundResource(R.drawable.check_ed);
			big.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_e);
		} else if (v.getId() == R.id.small_content) {
			PerfHelper.setInfo("p_text_setting", "s");
			big.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_ed);
		}
	}

	public void init() {
		// getFilesInfo adds to the field, so it must start at zero or a second call would count
		// every file twice.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize(size));
		push_state = (TextView) findViewById(R.id.st_push_state);
		// An empty value defaults to "m", so initTextSize has a choice to mark.
		if("".equals(PerfHelper.getStringData("p_text_setting")))
			PerfHelper.setInfo("p_text_setting", "m");
		// The icon mirrors the stored push flag; things flips both together.
		if(PerfHelper.getBooleanData("p_push_setting")){
			push_state.setBackgroundResource(R.drawable.bind_tuijian_open);
		}else
			push_state.setBackgroundResource(R.drawable.bind_tuijian_close);
	}

	/**
	 * Overridden so that every exit, the back key and the title back button alike, plays the close
	 * animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter,
				R.anim.xwbl_close_exit);
	}

	@Override
	public void things(View view) {
		int i = view.getId();
		if (i == R.id.title_back) {
			finish();
		}else if (i == R.id.setting_share) {
			intent = new Intent();
			intent.setAction(getResources().getString(
					com.ellavel.dao.R.string.activity_st_share_manager));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter,
					R.anim.setting_close_exit);
		}else if (i == R.id.setting_fav) {
			intent = new Intent();
			intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_st_fav));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter,
					R.anim.setting_close_exit);
		}else if (i == R.id.setting_feedback) {
			intent = new Intent();
			intent.setAction(getResources().getString(
					com.ellavel.dao.R.string.activity_st_feedback));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter,
					R.anim.setting_close_exit);
		}else if (i == R.id.setting_about) {
			intent = new Intent();
			intent.setAction(getResources().getString(
					com.ellavel.dao.R.string.activity_st_about));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter,
					R.anim.setting_close_exit);
		}else if (i == R.id.st_push_state) {
			// Flag and icon switch together, so the icon always shows the value just stored.
			if(PerfHelper.getBooleanData("p_push_setting")){
				push_state.setBackgroundResource(R.drawable.bind_tuijian_close);
				PerfHelper.setInfo("p_push_setting", false);
			}else{
				push_state.setBackgroundResource(R.drawable.bind_tuijian_open);
				PerfHelper.setInfo("p_push_setting", true);
			}
		}else if (i == R.id.setting_clear) {
			System.out.println("清理");
			// Asks before clearing; the "no" button does nothing except close the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否清除缓存？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.showProcessDialog(SettingActivty.this,
									"正在清除缓存...");
							// Runs on a worker thread. It clears the image cache, deletes the
							// files under sdPath, then runs the app_sql_delete statements through
							// DBHelper.deleteall.
							new Thread() {
								@Override
								public void run() {
									ShareApplication.mImageWorker.mImageCache
											.clearCaches();
									deleteFilesInfo(FileUtils.sdPath);
									DBHelper db = DBHelper.getDBHelper();
									String[] upgrade = getApplicationContext()
											.getResources()
											.getStringArray(
													com.ellavel.dao.R.array.app_sql_delete);
									db.deleteall(upgrade);
									Utils.dismissProcessDialog();
									Utils.showToast("缓存清理完毕");
									// The size label is updated through Utils.h rather than set
									// directly on this worker thread.
									Utils.h.post(new Runnable() {

										@Override
										public void run() {
											// Shows a fixed "0kb" instead of measuring the folder
											// again.
											text.setText("0kb");
										}
									});
								}
							}.start();
						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}else {
			// A bound account is handed to WeiboShareDao.bind_unbinded with this activity's
			// handler, whose 10000 and 10002 cases report the result; an unbound account opens the
			// bind screen.
			if(PerfHelper.getBooleanData("p_share_state_setting"+view.getTag())){
				WeiboShareDao.bind_unbinded(view.getTag().toString(), handler);
			}else{
				// Bind address built from FinalVariable.pid, cid 3 and the stored user id; the
				// account key is then added as sname.
				String pushbind = "http://push.service.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3"+ "&uid=" + PerfHelper.getStringData("p_user_setting")+"";
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", pushbind+"&sname="+view.getTag().toString());
				intent.putExtra("sname", view.getTag().toString());
				intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_share_bind));
				startActivity(intent);
				overridePendingTransition(R.anim.setting_close_enter,
						R.anim.setting_close_exit);
			}
		}
	}

	/**
	 * 清除文件
	 * 
	 * @param filePath
	 */
	public void deleteFilesInfo(String filePath) {
		// Recurses through subfolders and deletes only files, so the folder tree itself remains.
		// listFiles returns null when the path is not a readable directory, and then nothing
		// happens.
		File f = new File(filePath);
		if (f.listFiles() != null) {
			for (File file2 : f.listFiles()) {
				if (file2.isDirectory()) {
					deleteFilesInfo(file2.getAbsolutePath());
				} else {
					file2.delete();
				}
			}
		}

	}

	/**
	 * Running total of bytes that getFilesInfo fills; it holds a true sum only right after init
	 * resets and recounts it.
	 */
	long size = 0;

	/**
	 * Adds the length of every file under the path, recursing into folders; an unreadable or
	 * missing path adds nothing.
	 */
	private void getFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file2 : f.listFiles()) {
				if (file2.isDirectory()) {
					getFilesInfo(file2.getAbsolutePath());
				} else {
					size += file2.length();
					System.out.println(file2.getAbsoluteFile());
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it also goes through finish and its animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Rebuilding on resume lets the rows show a binding made on the bind screen as soon as the
		// user returns.
		initShare();
		super.onResume();
	}

	/**
	 * Empties the container and inflates one row per key in article_share_list_name_sa, skipping
	 * "wx", "yj" and "wx_quan", each row preceded by a spacer.
	 */
	public void initShare() {
		this.manager_bangding_title = (LinearLayout) findViewById(R.id.manager_content);
		this.manager_bangding_title.removeAllViews();
		String[] nameArray = getResources().getStringArray(R.array.article_share_list_name_sa);
		int count = nameArray.length;
		for (int j = 0; j < nameArray.length; j++) {
			if (nameArray[j].equals("wx")) {
				count--;
			}
		}
		for (int i = 0; i < nameArray.length; i++) {
			final String biaoshi = nameArray[i];
			// 微信和邮件不在绑定列表中显示
			if (biaoshi.equals("wx") || biaoshi.equals("yj") || biaoshi.equals("wx_quan")) {
				count--;
				continue;
			}

			View view = LayoutInflater.from(SettingActivty.this)
					.inflate(R.layout.listitem_share, null);
			ImageView iv = (ImageView) view.findViewById(R.id.manager_icon);
			TextView title = (TextView) view.findViewById(R.id.manager_title);
			TextView name = (TextView) view.findViewById(R.id.manager_name);
			TextView btn = (TextView) view.findViewById(R.id.manager_btn);
			
			View v = new View(this);
			// Spacer: full width and 7 pixels high, in raw pixels, not dp.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 7);
			v.setLayoutParams(llp);
			manager_bangding_title.addView(v);
			manager_bangding_title.addView(view);
			// The key on the button is how things later knows which account was tapped.
			btn.setTag(biaoshi);
			// Only these four keys get a title; sina and qq also get an icon, and other keys keep
			// the layout's defaults.
			if ("sina".equals(biaoshi)) {
				title.setText("新浪微博");
				iv.setImageResource(R.drawable.icon_sina);
			} else if ("qq".equals(biaoshi)){
				title.setText("腾讯微博");
				iv.setImageResource(R.drawable.icon_qq);
			} else if ("renren".equals(biaoshi)){
				title.setText("人人网");
			} else if ("kaixin".equals(biaoshi)){
				title.setText("开心网");
			} 
			// A bound account shows its stored name and an avatar loaded from the stored image
			// address with "/120" appended.
			if (PerfHelper.getBooleanData("p_share_state_setting"+biaoshi)) {
				btn.setBackgroundResource(R.drawable.qxbd_btn);
				name.setText(PerfHelper.getStringData("p_share_name_setting"+biaoshi));
				ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("p_share_user_image_setting"+biaoshi)+"/120", iv);
			} else {
				name.setText("");
				btn.setBackgroundResource(R.drawable.bd_btn);
			}
		
		}
	}
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        // SSO 授权回调  
	        if (mSsoHandler != null) {  
	        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
	        }  
	    }  
}
