/*
 * Detail screen that places one WeiboInfoFragment, built for the WeiboItemInfo passed as the
 * "item" extra, in part_content. The title buttons open an image viewer, the comment screen or the
 * forward screen. When the comment screen returns result code 10000, onActivityResult calls
 * wbreflash on the held fragment.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.dnb.R;
import com.ellavel.entity.WeiboItemInfo;

/**
 * 微博详细界面
 *
 */
public class WeiBoInfoActivity extends BaseActivity{

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_info);
		initFragment();
	}
	/**
	 * weibofragment is kept so onActivityResult can refresh it; frag is the fragment last placed
	 * in the container.
	 */
	WeiboInfoFragment weibofragment =null;
	Fragment frag =null;
	public void initFragment(){
		// When no fragment is found by tag, the "item" extra must hold a WeiboItemInfo, because
		// its id builds the new fragment.
		WeiboItemInfo wii  = (WeiboItemInfo) getIntent().getSerializableExtra("item");
		// Reuses a fragment already registered under the tag given in the "data" extra, if there
		// is one.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(getIntent().getStringExtra("data"));
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction(); 
		if(findresult!=null){
			weibofragment = (WeiboInfoFragment) findresult;
		}
		if(weibofragment==null){
			// A new fragment gets the item id, the type "wb_info" and the list_weibo layout.
			weibofragment = WeiboInfoFragment.newInstance(wii.getId(), "wb_info");
			weibofragment.layout_id = R.layout.list_weibo;
		}
		// Any earlier fragment, also one that the system restores, is replaced so the container
		// holds only one.
		if(frag!=null){
			fragmentTransaction.remove(frag);
		}
		frag = weibofragment;
		fragmentTransaction.replace(R.id.part_content, frag,"2131427342");
		fragmentTransaction.commit();
		// Runs now, so a fragment that the system restores is gone before it builds its view.
		getSupportFragmentManager().executePendingTransactions();
	}
	@Override
	public void things(View view) {
		int i = view.getId();
		// Both picture views carry their image path as the tag; SINGLE_TOP keeps a viewer already
		// on top from being stacked again.
		if (i == R.id.wb_myimageview_img||view.getId() == R.id.wb_retweeted__myimageview_img) {
			Intent i2 = new Intent();
			i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i2.setClass(this, WeiboShowImageActivity.class);
			i2.putExtra("path", view.getTag().toString());
			startActivity(i2);
		}else if (i == R.id.title_back) {
			finish();
		}else if (i == R.id.title_comment) {
			Intent intent = new Intent();
			WeiboItemInfo wii  = (WeiboItemInfo) getIntent().getSerializableExtra("item");
			intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_wb_comment));
			intent.putExtra("sid",wii.getId());
			intent.putExtra("sname","sina");
			// Opened for a result so that a 10000 reply refreshes the fragment; the forward branch
			// below uses startActivity, so forwarding never triggers a refresh.
			startActivityForResult(intent, 1);
		}else if (i == R.id.title_forwoarding) {
			Intent intent = new Intent();
			WeiboItemInfo wii  = (WeiboItemInfo) getIntent().getSerializableExtra("item");
			intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_wb_comment));
			intent.putExtra("sid",wii.getId());
			intent.putExtra("sname","sina");
			intent.putExtra("type",0);
			intent.putExtra("title", "微博转发");
			intent.putExtra("info", "同时评论给"+wii.getName());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so 10000 from any request refreshes the fragment.
		if(resultCode==10000)
			weibofragment.wbreflash();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through finish so the close animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}
}
