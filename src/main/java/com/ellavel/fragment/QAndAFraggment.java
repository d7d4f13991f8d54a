package com.ellavel.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.exceptions.DataException;
import com.ellavel.ui.SubmitQuestionActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "asklist"));
		param.add(new BasicNameValuePair("offset", String.valueOf(page * count)));
		param.add(new BasicNameValuePair("count", String.valueOf(count)));
		return parseJson(MySSLSocketFactory.getinfo(Urls.main + "/api_v2.php", param));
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
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_comment, null);
		}
		((TextView) view.findViewById(R.id.article_comment_title)).setText(item.title);
		((TextView) view.findViewById(R.id.article_comment_des)).setText(item.des);
		((TextView) view.findViewById(R.id.article_comment_time)).setText(item.other);
		return view;
	}
}
