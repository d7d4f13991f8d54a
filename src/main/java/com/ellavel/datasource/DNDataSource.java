/*
 * Fetches list pages: list_FromNET posts the request fields to the server and returns the raw
 * JSON, while list_Fav reads a page of favourites from the local database.
 */
package com.ellavel.datasource;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DNDataSource {
	/** 从服务器取 type 类型的第 page 页，返回 JSON 文本 */
	public static String list_FromNET(String url, String type, int page, int count,
			String parttype, boolean isfirst) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("type", type));
		param.add(new BasicNameValuePair("page", String.valueOf(page)));
		param.add(new BasicNameValuePair("count", String.valueOf(count)));
		param.add(new BasicNameValuePair("parttype", parttype));
		param.add(new BasicNameValuePair("isfirst", String.valueOf(isfirst)));
		return MySSLSocketFactory.getinfo(url, param);
	}

	/** 收藏的第 page 页，type 为 0 文章、1 图片 */
	public static Data list_Fav(String type, int page, int count) throws Exception {
		Data data = new Data();
		// Rows start at page * count, so page 1 with count 10 starts at the eleventh row; the
		// result replaces the empty list that Data starts with.
		data.list = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "kind=?",
				page * count, count, type);
		return data;
	}
}
