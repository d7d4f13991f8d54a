/*
 * Shows FavPartFragment with tag FAV_TAG in the frame layout; any click sent to things closes the
 * screen.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.dnb.R;
import com.ellavel.fragment.FavPartFragment;

/** 我的收藏 */
public class FavActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		((TextView) findViewById(R.id.title_back)).setText("〈 我的收藏");
		// 系统恢复的旧页面在建视图前就被替换掉，容器里只有一个
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.part_content, FavPartFragment.newInstance("FAV_TAG")).commit();
		// Forces the replace to run during onCreate.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void things(View view) {
		// Every click routed here finishes the activity, whatever the view.
		finish();
	}
}
