/*
 * Loads one post and its comments from the share server's show action. The parent's parsing yields
 * the comments, and this class adds the weibo object as the list head, drawn in a view inflated
 * once from layout_id. The fragment is its own count listener and writes the comment total into
 * the head. showImage loads the post's picture and the retweeted post's picture, hiding any that
 * are empty.
 */
package com.ellavel.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dnb.R;
import com.ellavel.entity.Data;
import com.ellavel.fragment.CommentsFragment;
import com.ellavel.view.WeiboShareDao;

import org.json.JSONObject;

/**
 * 一条微博（列表头，布局 layout_id）和它的评论
 */
public class WeiboInfoFragment extends CommentsFragment implements CommentsFragment.OnReflashTotal {
	/**
	 * Must be set before the head is first built, because the head is inflated from this id.
	 */
	public int layout_id;
	private View head;

	public static WeiboInfoFragment newInstance(String id, String type) {
		WeiboInfoFragment tf = new WeiboInfoFragment();
		tf.init(id);
		tf.initType(type, type);
		// Count reports go to the head view instead of an activity title.
		tf.mOnReflashTotal = tf;
		return tf;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		return parseJson(post(WeiboShareDao.main_weibo + "action=show", page, count, "id", mArticlid, "cid", "3"));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = super.parseJson(json);
		// The same response is parsed twice: once by the parent for the comments and once here for
		// weibo.
		data.obj = new JSONObject(json).getJSONObject("weibo");
		data.headtype = 2;
		return data;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// Inflated once and then reused, so each refresh only rewrites the text and images.
		if (head == null) {
			head = LayoutInflater.from(mContext).inflate(layout_id, null);
		}
		JSONObject wb = (JSONObject) obj;
		((TextView) head.findViewById(R.id.wb_text)).setText(wb.optString("name") + "：" + wb.optString("text"));
		showImage(R.id.wb_myimageview_img, wb.optString("pic"));
		showImage(R.id.wb_retweeted__myimageview_img, wb.optString("retweeted_pic"));
		return head;
	}

	/** 图片地址存在 tag 中，点击时由 WeiBoInfoActivity 打开大图 */
	private void showImage(int id, String url) {
		ImageView image = (ImageView) head.findViewById(id);
		image.setTag(url);
		// An empty url hides the view and starts no load.
		image.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(url)) {
			ShareApplication.mImageWorker.loadImage(url, image);
		}
	}

	public void onReflash(Data d) {
		// A report that arrives before the head exists is dropped.
		if (d != null && head != null) {
			((TextView) head.findViewById(R.id.wb_count)).setText("评论 " + d.date);
		}
	}

	/** 重新加载 */
	public void wbreflash() {
		onRefresh();
	}
}
