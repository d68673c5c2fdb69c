/*
 * Fetches one page of the user's article browse history and turns it into MyBrowseBean objects.
 * The uid, start and rows arguments are filled into a query template, the response is parsed as
 * JSON, and each entry of data.article_list becomes one bean. It returns null when no response
 * arrives or the code field is not "0", and an empty list when the article array is absent or
 * empty.
 */
package com.zalnelix.phone.android.makeupsecond.user.action;

import com.zalnelix.phone.android.makeupsecond.user.bean.MyBrowseBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.update.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的浏览
 * 
 */
public class UserBrowseHistory {

	/**
	 * 获取浏览历史
	 */
	public static List<MyBrowseBean> getBrowseHostory(String uid, String start,
			String rows) {
		List<MyBrowseBean> brows = new ArrayList<MyBrowseBean>();
		String url = "http://api.example/new/api/index.php/member_api/my_article_view?uid={0}&start={1}&rows={2}";
		try {
			// Each argument is URL-encoded before MessageFormat fills {0}, {1} and {2}, and a null
			// argument becomes an empty parameter; if encoding throws, url keeps the unfilled
			// template.
			url = MessageFormat.format(
					url,
					(uid == null ? "" : URLEncoder.encode(uid, "UTF-8")),
					(start == null ? "" : URLEncoder.encode(start, "UTF-8")),
					(rows == null ? "" : URLEncoder.encode(rows, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Logger.e(e.getMessage());
		}
		Logger.v("获取浏览记录：" + url);
		String result = HttpConnector.getStringFromUrl(url);
		// Null here, as opposed to an empty list, tells the caller the request itself produced
		// nothing.
		if (result == null) {
			brows = null;
		} else {
			JSONObject jsonObject = JSONUtil.strToJson(result);
			if ("0".equals(jsonObject.optString("code"))) {
				JSONObject dataObject = jsonObject.optJSONObject("data");

				JSONArray jsonArray = dataObject.optJSONArray("article_list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						MyBrowseBean bean = new MyBrowseBean();
						JSONObject jsonObject2 = jsonArray.optJSONObject(i);

						bean.setArticleId(jsonObject2.optString("article_id"));
						bean.setArticleTitle(jsonObject2
								.optString("article_title"));
						// optString returns "" for a missing key, so the bean uses img_full when
						// present and falls back to img_half_left otherwise.
						bean.setImg("".equals(jsonObject2.optString("img_full")) ? jsonObject2
								.optString("img_half_left") : jsonObject2
								.optString("img_full"));

						brows.add(bean);
					}
				}
			} else {
				brows = null;
			}
		}
		return brows;
	}
}
