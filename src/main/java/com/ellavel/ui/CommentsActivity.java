/*
 * Hosts a CommentsFragment for the article id from the intent, and shows that fragment's comment
 * count in the title through the OnReflashTotal callback.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.fragment.CommentsFragment;

/**
 * 文章的评论，标题显示评论数
 */
public class CommentsActivity extends BaseActivity implements CommentsFragment.OnReflashTotal {
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		title = (TextView) findViewById(R.id.title_back);
		// Shows a count of 0 until the fragment reports one.
		onReflash(null);
		CommentsFragment f = CommentsFragment.newInstance(getIntent().getStringExtra("id"));
		// Set before the commit so the fragment's first report reaches this activity.
		f.mOnReflashTotal = this;
		// 系统恢复的旧页面在建视图前就被替换掉，容器里只有一个
		getSupportFragmentManager().beginTransaction().replace(R.id.part_content, f).commit();
		// Runs the replace now instead of later from the message queue.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void onReflash(Data d) {
		// The count is taken from Data.date.
		title.setText("〈 评论（" + (d == null ? "0" : d.date) + "）");
	}

	@Override
	public void things(View view) {
		finish();
	}
}
