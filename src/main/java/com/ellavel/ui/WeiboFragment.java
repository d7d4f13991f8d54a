/*
 * Lists the posts of account uid in a paged list. Each page calls the share server's timeline
 * action with uid and cid 3, and parses the list into WeiboItemInfo rows drawn as comment rows. A
 * tap opens WeiBoInfoActivity with the item and its id.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.view.View;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.entity.Data;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.view.WeiboShareDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博帐号 uid 发的微博，点击打开微博详细
 */
public class WeiboFragment extends LoadMoreListFragment<WeiboItemInfo> {
	private String uid;

	public static WeiboFragment newInstance(String uid, String type) {
		WeiboFragment tf = new WeiboFragment();
		tf.uid = uid;
		// type is passed as both arguments of initType.
		tf.initType(type, type);
		return tf;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		// url, oldtype, isfirst and parttype are ignored; only page and count change between
		// requests.
		return parseJson(post(WeiboShareDao.main_weibo + "action=timeline", page, count, "uid", uid, "cid", "3"));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		// A missing field makes getString throw, and the exception passes on to the caller.
		JSONArray list = checked(json).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			WeiboItemInfo wb = new WeiboItemInfo();
			wb.id = o.getString("id");
			wb.name = o.getString("name");
			wb.text = o.getString("text");
			wb.time = o.getString("adddate");
			// Only id, name, text and adddate are read from each entry.
			data.list.add(wb);
		}
		return data;
	}

	@Override
	public View getListItemview(View view, WeiboItemInfo item, int position) {
		return commentRow(view, item.name, item.text, item.time);
	}

	@Override
	public boolean dealClick(WeiboItemInfo item, int position) {
		Intent intent = new Intent(mContext, WeiBoInfoActivity.class);
		intent.putExtra("item", item);
		intent.putExtra("data", item.getId());
		startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
