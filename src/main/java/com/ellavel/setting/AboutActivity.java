/*
 * Shows the app's label and the versionName read from the package manager, and closes with the
 * close animation when the back button is pressed.
 */
package com.ellavel.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.dnb.R;

/**
 * 关于：应用名称和版本，从安装包中读取
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so it precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		// If the package lookup fails, the version text stays as the layout has it.
		try {
			((TextView) findViewById(R.id.about_version)).setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void things(View view) {
		// Of the clicks routed to things, only title_back does anything here.
		if (view.getId() == R.id.title_back) {
			finish();
		}
	}

	public void finish() {
		super.finish();
		// Runs on every finish call, so each way of closing uses the same exit animation.
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}
}
