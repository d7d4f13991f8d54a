/*
 * Base for activities that handle every layout click in a single things method.
 */
package com.ellavel.baseui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseActivity extends FragmentActivity {
	/** 布局中 android:onClick="things" 的控件被点击 */
	public abstract void things(View view);
}
