package com.ellavel.setting;

import com.ellavel.dnb.R;
import com.ellavel.ui.SettingActivty;

/**
 * 分享设置：只有设置界面的绑定列表，列表和绑定、解绑都由 SettingActivty 完成
 */
public class ShareManagerActivity extends SettingActivty {
	/** 设置界面的布局换成只有 title_back 和 manager_content 的布局 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_share_manager);
	}

	/** 没有缓存和推送 */
	@Override
	public void init() {
	}

	/** 没有字体大小 */
	@Override
	public void initTextSize() {
	}
}
