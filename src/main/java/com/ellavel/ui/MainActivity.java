/*
 * Switches the content area among three tab fragments, held in the fragment manager under "main"
 * plus the button's view id. It detaches the shown fragment and attaches or creates the chosen
 * one. The settings button opens SettingActivty instead. onCreate selects the home tab by sending
 * its button through this same click path.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.dnb.R;
import com.ellavel.fragment.PartFragment;
import com.ellavel.fragment.PartFragment_N;
import com.ellavel.fragment.ShouyeListFragment;

/**
 * 主界面：底部栏切换首页、新闻、图片，打开设置
 */
public class MainActivity extends BaseActivity {
	/**
	 * The attached fragment; null until the first tab is chosen.
	 */
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		things(findViewById(R.id.main_home));
	}

	@Override
	public void things(View view) {
		int i = view.getId();
		if (i == R.id.main_setting) {
			startActivity(new Intent(this, SettingActivty.class));
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		// Found only if this tab was created earlier.
		Fragment f = fm.findFragmentByTag("main" + i);
		// Tapping the tab that is already shown does nothing.
		if (f != null && f == current) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (current != null) {
			// Detach keeps the fragment and its state in the manager and destroys only its view,
			// so switching back attaches it again.
			ft.detach(current);
		}
		if (f == null) {
			// Any id other than news or pic, main_home included, gives the home list.
			f = i == R.id.main_news ? PartFragment_N.newInstance("news")
					: i == R.id.main_pic ? PartFragment.newInstance("pic")
							: ShouyeListFragment.newInstance("home", "home");
			ft.add(R.id.main_content, f, "main" + i);
		} else {
			ft.attach(f);
		}
		current = f;
		ft.commit();
	}
}
