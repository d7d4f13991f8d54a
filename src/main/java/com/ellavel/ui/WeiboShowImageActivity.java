/*
 * Shows the picture at the intent's path full screen on black, through the shared image worker,
 * and closes on tap.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;

/** 微博图片，点击关闭 */
public class WeiboShowImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		setContentView(image);
		// The image appears asynchronously, unless it is a memory-cache hit, which shows at once.
		ShareApplication.mImageWorker.loadImage(getIntent().getStringExtra("path"), image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
