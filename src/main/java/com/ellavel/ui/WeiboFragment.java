package com.ellavel.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.exceptions.DataException;
import com.ellavel.view.WeiboShareDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
		tf.initType(type, type);
		return tf;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid", uid));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("offset", String.valueOf(page * count)));
		param.add(new BasicNameValuePair("count", String.valueOf(count)));
		return parseJson(MySSLSocketFactory.getinfo(WeiboShareDao.main_weibo + "action=timeline", param));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		if (jo.getInt("code") == 0) {
			throw new DataException(jo.getString("msg"));
		}
		Data data = new Data();
		JSONArray list = jo.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			WeiboItemInfo wb = new WeiboItemInfo();
			wb.id = o.getString("id");
			wb.name = o.getString("name");
			wb.text = o.getString("text");
			wb.time = o.getString("adddate");
			data.list.add(wb);
		}
		return data;
	}

	@Override
	public View getListItemview(View view, WeiboItemInfo item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, null);
		}
		((TextView) view.findViewById(R.id.article_comment_title)).setText(item.name);
		((TextView) view.findViewById(R.id.article_comment_des)).setText(item.text);
		((TextView) view.findViewById(R.id.article_comment_time)).setText(item.time);
		return view;
	}

	@Override
	public boolean dealClick(WeiboItemInfo item, int position) {
		Intent intent = new Intent(mContext, WeiBoInfoActivity.class);
		intent.putExtra("item", item);
		intent.putExtra("data", item.getId());
		startActivity(intent);
		return true;
	}
}
