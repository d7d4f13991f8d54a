/*
 * Q&A list built on LoadMoreListFragment. A button head opens SubmitQuestionActivity, pages come
 * from the asklist action with offset paging, and each question and answer is shown through
 * commentRow. Returning from the question screen refreshes the list.
 */
package com.ellavel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.ui.SubmitQuestionActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答：已提的问题和回答，列表头的按钮打开提问界面
 */
public class QAndAFraggment extends LoadMoreListFragment<Items> {
	private boolean asked;

	public static QAndAFraggment newInstance(String type, String parttype) {
		QAndAFraggment tf = new QAndAFraggment();
		tf.initType(type, parttype);
		return tf;
	}

	@Override
	public void findView() {
		Button ask = new Button(mContext);
		ask.setText("我要提问");
		ask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				asked = true;
				startActivity(new Intent(mContext, SubmitQuestionActivity.class));
			}
		});
		// The button goes in before super.findView sets the adapter, and it makes
		// getHeaderViewsCount return 1 for click positions.
		mListview.addHeaderView(ask);
		super.findView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从提问界面回来时刷新，显示刚提的问题
		if (asked) {
			asked = false;
			onRefresh();
		}
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		// Ignores url, type and parttype and stores nothing in the list cache; only page and count
		// reach the request.
		return parseJson(post(Urls.main + "/api_v2.php", page, count, "action", "asklist"));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		// Every field is read with getString, so a missing field throws JSONException and the list
		// shows the data-type error instead.
		JSONArray list = checked(json).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Items item = new Items();
			item.title = o.getString("name") + "：" + o.getString("ask_content");
			item.des = "答：" + o.getString("answer");
			item.other = o.getString("adddate");
			data.list.add(item);
		}
		return data;
	}

	@Override
	public View getListItemview(View view, Items item, int position) {
		return commentRow(view, item.title, item.des, item.other);
	}
}
