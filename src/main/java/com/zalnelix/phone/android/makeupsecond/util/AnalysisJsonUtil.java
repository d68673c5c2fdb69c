/*
 * Turns raw server reply text into app bean objects and lists, with one static method per kind of
 * reply and no state shared between calls. Most methods take the same path: they reject a null or
 * "noresult" reply, parse the envelope with org.json, and stop when its "code" is "-1". They then
 * take the "data" value or an array nested inside it, hand that array's text to a new Gson
 * instance, and copy the resulting array into an ArrayList. The two classify methods instead
 * require a code of exactly "0" and let Gson build the list through a TypeToken. A few methods
 * fill beans field by field or merge two arrays, and each catches JSONException and prints it
 * rather than rethrowing it.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailBean;
import com.zalnelix.phone.android.makeupsecond.appreconmmend.bean.AppListBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AnswerListBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AnswerMe;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.Comment;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.ReplyMe;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.FriendBean;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.PhoneFriendBean;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.UserBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticleTagBean;
import com.zalnelix.phone.android.makeupsecond.bean.BeautyBean;
import com.zalnelix.phone.android.makeupsecond.bean.ClassifyBean;
import com.zalnelix.phone.android.makeupsecond.bean.DarenDetail;
import com.zalnelix.phone.android.makeupsecond.bean.GroupDaren;
import com.zalnelix.phone.android.makeupsecond.bean.IndexListBean;
import com.zalnelix.phone.android.makeupsecond.bean.SearchHotBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.AdBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalCate;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductCommentBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductImgListBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductTagListBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.AddressBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.ElfScoreConsist;
import com.zalnelix.phone.android.makeupsecond.user.bean.JinglingBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门解析JSONString来返回JAVABean的工具类
 */
public class AnalysisJsonUtil {

	/**
	 * 小花精灵新手任务说明 String
	 */
	public static String getJingRule(String result) {
		// "noresult" is a sentinel reply text, and trim() lets it match even with surrounding
		// whitespace or a trailing newline. Both null and the sentinel return null before any
		// parsing starts.
		if (result == null || result.trim().equals("noresult")) {
			return null;
		}
		JSONObject jsons = null;
		String info = null;
		JSONObject data = null;
		try {
			jsons = new JSONObject(result);
			// The envelope's "code" decides success, and only "-1" is rejected. getString turns a
			// numeric code into text, so -1 and "-1" both match. A reply with no "code" key
			// throws, lands in the catch and leaves data null, so the check below returns null.
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// The rule text sits two objects deep: data, then setting_list, then score_rule. For
			// example, {"code":"0","data":{"setting_list":{"score_rule":"R"}}} gives "R".
			jsons = jsons.getJSONObject("data");
			data = jsons.getJSONObject("setting_list");
			info = data.getString("score_rule");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// jsons is null only when the constructor threw, and data is null when "data" or
		// "setting_list" was missing. When just "score_rule" is missing, both are set but info
		// stays null, so null comes back in that case too.
		if (jsons == null || data == null) {
			return null;
		}
		return info;
	}

	/**
	 * 小花精灵新手任务情况 JinglingBean
	 */
	public static JinglingBean getJingBeanFromJSON(String result) {
		// Same sentinel guard as every other "noresult"-style parser in this class.
		if (result == null || result.trim().equals("noresult")) {
			return null;
		}
		JinglingBean jlb = null;
		JSONObject jsons = null;
		JSONObject data = null;
		try {
			jsons = new JSONObject(result);
			// Only a literal "-1" code stops the parse; any other value, success or not, goes on
			// to read "data".
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			data = jsons.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null unless the envelope parsed and held a "data" object. Past this point the
		// method always returns a bean.
		if (jsons == null || data == null) {
			return null;
		}
		// Fields are read in the order shown, and each getString throws on a missing key. The
		// first missing key leaves that field and every later one, including elf_score_consist, at
		// its default, and the partly filled bean is still returned.
		jlb = new JinglingBean();
		try {
			jlb.elf_score = data.getString("elf_score");
			jlb.elf_coin = data.getString("elf_coin");
			jlb.elf_like = data.getString("elf_like");
			jlb.elf_score_article = data.getString("elf_score_article");
			jlb.elf_score_comment = data.getString("elf_score_comment");
			jlb.elf_score_answer = data.getString("elf_score_answer");
			jlb.elf_score_share = data.getString("elf_score_share");
			jlb.elf_grade_name = data.getString("elf_grade_name");
			jlb.elf_score_max = data.getString("elf_score_max");
			jlb.elf_grade = data.getString("elf_grade");

			// The score breakdown array is turned back into text so Gson can map each element onto
			// ElfScoreConsist.
			String mes = data.getJSONArray("elf_score_consist").toString();
			Gson gson = new Gson();
			ElfScoreConsist[] temp = gson.fromJson(mes,
					ElfScoreConsist[].class);
			jlb.elf_score_consist = temp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jlb;
	}

	/**
	 * 产品详情 ProductDetailBean
	 */
	public static ProductDetailBean productDetailFromJSON(String result) {
		// Same guard; a null or sentinel reply never reaches the JSON parser.
		if (result == null || result.trim().equals("noresult")) {
			return null;
		}
		ProductDetailBean qb = null;
		JSONObject jsons = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			jsons = jsons.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons == null) {
			return null;
		}
		// Scalar fields are copied one by one with getString. A missing key stops the copying, and
		// the fields after it stay unset while the bean is still returned.
		qb = new ProductDetailBean();
		try {
			qb.prod_id = jsons.getString("prod_id");
			qb.prod_name = jsons.getString("prod_name");
			qb.prod_pic = jsons.getString("prod_pic");
			qb.prod_price = jsons.getString("prod_price");
			qb.prod_func = jsons.getString("prod_func");
			qb.prod_usage = jsons.getString("prod_usage");
			qb.prod_comp = jsons.getString("prod_comp");
			qb.total_stars = jsons.getString("total_stars");
			qb.star_times = jsons.getString("star_times");
			qb.cate_id = jsons.getString("cate_id");
			qb.brand_id = jsons.getString("brand_id");
			qb.add_time = jsons.getString("add_time");
			qb.prod_spec = jsons.getString("prod_spec");
			qb.buy_url = jsons.getString("buy_url");
			qb.last_modify_time = jsons.getString("last_modify_time");
			qb.exchange_max = jsons.getString("exchange_max");
			qb.exchange_value = jsons.getString("exchange_value");
			qb.already_order_num = jsons.getString("already_order_num");
			qb.exchange_num = jsons.getString("exchange_num");

			// The image and tag lists are nested arrays converted by one shared Gson instance.
			// They are read after every scalar field, so a missing scalar key skips them as well.
			String data = jsons.getJSONArray("prod_img_list").toString();
			Gson gson = new Gson();
			qb.prod_img_list = gson.fromJson(data, ProductImgListBean[].class);
			data = jsons.getJSONArray("prod_tag_list").toString();
			qb.prod_tag_list = gson.fromJson(data, ProductTagListBean[].class);

			// The favourite flag is the text of "is_favor" inside the nested user_flag object,
			// read last.
			qb.prodiscollect = jsons.getJSONObject("user_flag").getString(
					"is_favor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return qb;
	}

	/**
	 * 文章详情页面相关产品 ProductDetailBean List
	 */
	public static ArrayList<ProductDetailBean> articleProductList(String result) {
		// Same null and sentinel guard as the other list parsers.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Here "data" itself must be an array of products. An object or a missing key throws,
			// leaves data null and ends in a null result.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<ProductDetailBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			ProductDetailBean[] temp = gson.fromJson(data,
					ProductDetailBean[].class);
			list = new ArrayList<ProductDetailBean>();
			// Copies each element from the Gson array into a new ArrayList in server order. An
			// empty JSON array gives an empty list, not null.
			for (ProductDetailBean bean : temp) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 产品评论列表 ProductCommentBean List
	 */
	public static ArrayList<ProductCommentBean> productCommentList(String result) {
		// Guard as above; the reply is expected to be an envelope object.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// The comments sit one level down, at data.comment_list; either level missing ends in
			// null.
			jsons = jsons.getJSONObject("data");
			data = jsons.getJSONArray("comment_list").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<ProductCommentBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			ProductCommentBean[] temp = gson.fromJson(data,
					ProductCommentBean[].class);
			list = new ArrayList<ProductCommentBean>();
			// Copies each comment in server order; an empty comment_list yields an empty list.
			for (ProductCommentBean bean : temp) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 小友列表 FriendBean List
	 */
	public static ArrayList<FriendBean> aboutFriendlist(String result) {
		// Guard as above; this parser reads two arrays from the same data object.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		String data2 = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			jsons = jsons.getJSONObject("data");
			// normal_friends is read first and is required: if it is missing, data stays null and
			// the method returns null.
			data = jsons.getJSONArray("normal_friends").toString();
			// star_frineds is read second and is optional. When it is missing, the exception
			// leaves data2 null, Gson returns null for null input, and the loop below substitutes
			// an empty array.
			data2 = jsons.getJSONArray("star_frineds").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<FriendBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			FriendBean[] temp2 = gson.fromJson(data2, FriendBean[].class);
			FriendBean[] temp = gson.fromJson(data, FriendBean[].class);
			list = new ArrayList<FriendBean>();
			// Star friends come first, then normal friends. For example, star_frineds [a] and
			// normal_friends [b, c] give the list [a, b, c].
			for (FriendBean bean : temp2 != null ? temp2 : new FriendBean[0]) {
				list.add(bean);
			}
			for (FriendBean bean : temp) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 魅力活动列表 ActivityDetailBean List
	 */
	public static ArrayList<ActivityDetailBean> activityNewList(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			jsons = jsons.getJSONObject("data");
			// Activities sit under data.activity_list; a missing array returns null.
			data = jsons.getJSONArray("activity_list").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<ActivityDetailBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			ActivityDetailBean[] temp = gson.fromJson(data,
					ActivityDetailBean[].class);
			list = new ArrayList<ActivityDetailBean>();
			// Copies each activity in server order into the returned list.
			for (ActivityDetailBean bean : temp) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 美人风采详情 BeautyBean
	 */
	public static BeautyBean getBeautyDetailFromJSON(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// The detail arrives as an array under "data", not as a single object.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BeautyBean bean = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			BeautyBean[] temp = gson.fromJson(data, BeautyBean[].class);
			// Only the first element is used. An empty array leaves bean null, so callers get null
			// both on errors and when the server sends no entry.
			if (temp.length != 0) {
				bean = temp[0];
			}
		}
		return bean;
	}

	/**
	 * 获取搜索热词 SearchHotBean
	 */
	public static ArrayList<SearchHotBean> getSearchHotFromJSON(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Hot search words come as the top-level data array.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<SearchHotBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			list = new ArrayList<SearchHotBean>();
			Gson gson = new Gson();
			SearchHotBean[] temp = gson.fromJson(data, SearchHotBean[].class);
			// Index-based copy of each word in server order; an empty array gives an empty list.
			for (int i = 0; i < temp.length; i++) {
				list.add(temp[i]);
			}
		}
		return list;
	}

	/**
	 * 取得我的粉丝 UserFansBean List
	 */
	public static ArrayList<UserFansBean> getuserFansList(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Fans come as the top-level data array; anything else there throws and yields null.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<UserFansBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			UserFansBean[] temp = gson.fromJson(data, UserFansBean[].class);
			list = new ArrayList<UserFansBean>();
			for (UserFansBean bean : temp) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 首次启动广告 AdBean[]
	 */
	public static AdBean[] getAdInfo(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			// Unlike the list parsers, this returns Gson's array directly without copying it into
			// a list. An empty data array gives a zero-length array, not null.
			return gson.fromJson(data, AdBean[].class);

		}
	}

	/**
	 * 分类文章列表 ClassifyBean List
	 */
	public static ArrayList<ClassifyBean> getClassifyData(String result) {
		JSONObject jsonObject;
		String data = null;
		try {
            // This parser has no "noresult" check. Text that is not a JSON object makes the
            // constructor throw, data stays null, and Gson below returns null for null input.
            jsonObject = new JSONObject(result);
            if (jsonObject == null || StringUtil.isEmpty(jsonObject)) {
                return null;
            }
            // optString gives "" for a missing code instead of throwing, and success here means
            // exactly "0". Any other code, including a missing one, returns null, which is
            // stricter than the "-1" test used elsewhere in this class.
            String code = jsonObject.optString("code");
            if (!"0".equals(code)) {
                return null;
            }
            // optJSONObject returns null when "data" is missing or is not an object, so that case
            // is handled without an exception.
            JSONObject json = jsonObject.optJSONObject("data");
            if (json == null || StringUtil.isEmpty(json)) {
                return null;
            }
            // A missing article_list does throw. The catch leaves data null, and the final Gson
            // call then returns null.
            data = json.getJSONArray("article_list").toString();
            if (data == null || StringUtil.isEmpty(data)) {
                return null;
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic ArrayList<ClassifyBean> type at
		// runtime, so Gson builds the list itself and no copy loop is needed.
		java.lang.reflect.Type type = new TypeToken<ArrayList<ClassifyBean>>() {
		}.getType();
        return gson.fromJson(data, type);
	}

	/**
	 * Same flow as getClassifyData, but it reads data.article_tag_list into ArticleTagBean
	 * entries. A code other than "0", a missing data object or a missing array all yield null.
	 */
	public static ArrayList<ArticleTagBean> getClassifyHeadData(String result) {
		JSONObject jsonObject;
		String data = null;
		try {
            jsonObject = new JSONObject(result);
            if (jsonObject == null || StringUtil.isEmpty(jsonObject)) {
                return null;
            }
            String code = jsonObject.optString("code");
            if (!"0".equals(code)) {
                return null;
            }
            JSONObject json = jsonObject.optJSONObject("data");
            if (json == null || StringUtil.isEmpty(json)) {
                return null;
            }
            data = json.getJSONArray("article_tag_list").toString();
            if (data == null || StringUtil.isEmpty(data)) {
                return null;
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("sysout", "1111");
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ArrayList<ArticleTagBean>>() {
		}.getType();
        return gson.fromJson(data, type);
	}

    /**
     * 取得咨询列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<IndexListBean> getIndexListFromJSON(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            // Only "-1" is treated as failure; other codes are parsed normally.
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Index entries come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<IndexListBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<IndexListBean>();
            Gson gson = new Gson();
            IndexListBean[] temp = gson.fromJson(data, IndexListBean[].class);
            // Copies each entry in server order; an empty array gives an empty list.
            for (IndexListBean temp1 : temp) {
                list.add(temp1);
            }
        }
        return list;
    }

    /**
     * 所有回复信息
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<Comment> getAllAnswerComment(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Answer comments come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<Comment> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            Comment[] temp = gson.fromJson(data, Comment[].class);
            // Copies each Comment in server order into the new list.
            for (Comment temp1 : temp) {
                list.add(temp1);
            }
        }
        return list;
    }

    /**
     * 文章所有评论
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<ArticalCommentBean> getAllArticalComment(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Article comments come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ArticalCommentBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            ArticalCommentBean[] temp = gson.fromJson(data, ArticalCommentBean[].class);
            // Copies each comment in server order; an empty array gives an empty list.
            for (ArticalCommentBean temp1 : temp) {
                list.add(temp1);
            }
        }
        return list;
    }

    /**
     * Parses the data array into UserBean entries, then copies id into uid for each one, so code
     * reading either field sees the same value.
     */
    public static ArrayList<UserBean> getUserInfo(String result) {
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<UserBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            UserBean[] temp = gson.fromJson(data, UserBean[].class);
            for (UserBean aTemp : temp) {
                // The copy overwrites whatever uid Gson mapped, so id is the source for both
                // fields. For example, an element with id "7" ends with uid "7".
                aTemp.uid = aTemp.id;
                list.add(aTemp);
            }
        }
        return list;
    }

    /**
     * 取得问答列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<QuestionListBean> getQuestionListFromJSON(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Questions sit one level down at data.question_list; either level missing ends in a
            // null result.
            data = jsons.getJSONObject("data").getJSONArray(
                    "question_list").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<QuestionListBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            QuestionListBean[] temp = gson.fromJson(data, QuestionListBean[].class);
            // Copies each question in server order into the list.
            for (QuestionListBean temp1 : temp) {
                list.add(temp1);
            }
        }
        return list;
    }

    /**
     * 取得应用推荐列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<AppListBean> getAppListFromJSON(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Recommended apps come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<AppListBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            AppListBean[] temp = gson.fromJson(data, AppListBean[].class);
            // Copies each app in server order; an empty array gives an empty list.
            for (AppListBean aTemp : temp) {
                list.add(aTemp);
            }
        }
        return list;
    }

    /**
     * 取得回答我的列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<AnswerMe> getAnswerMeFromJSON(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);

            if (jsons.getString("code").equals("-1")) {
                return null;
            }

            // Replies to the user's questions come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<AnswerMe> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            AnswerMe[] temp = gson.fromJson(data, AnswerMe[].class);
            // Copies each AnswerMe entry in server order.
            for (AnswerMe aTemp : temp) {
                list.add(aTemp);
            }
        }
        return list;
    }


    /**
     * 取得回复我的列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<ReplyMe> getReplyMeFromJSON(String result) {

        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Replies to the user come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ReplyMe> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            ReplyMe[] temp = gson.fromJson(data, ReplyMe[].class);
            // Copies each ReplyMe entry in server order.
            for (ReplyMe aTemp : temp) {
                list.add(aTemp);
            }
        }
        return list;
    }


    /**
     * 取得文章分类列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<ArticalCate> getArticalCate(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Article categories come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ArticalCate> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            list = new ArrayList<>();
            Gson gson = new Gson();
            ArticalCate[] temp = gson.fromJson(data, ArticalCate[].class);
            // Copies each category in server order into the list.
            for (ArticalCate aTemp : temp) {
                list.add(aTemp);
            }
        }
        return list;
    }

    /**
     * 取得问答问题详情
     *
     * @param result JSON String
     * @return QuestionListBean
     */

    public static QuestionListBean searchQuestionDetailFromJSON(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        QuestionListBean qb = null;
        JSONObject jsons = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            jsons = jsons.getJSONObject("data");
            jsons = jsons.getJSONObject("question_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsons != null) {
            qb = new QuestionListBean();
            try {
                // Question fields are read in order with getString. A missing key stops the
                // copying, and the bean is still returned with the later fields unset.
                qb.question_id = jsons.getString("question_id");
                qb.uid = jsons.getString("uid");
                qb.add_time = jsons.getString("add_time");
                qb.question_content = jsons.getString("question_content");
                qb.attach_pics = jsons.getString("attach_pics");
                qb.count_view = jsons.getString("count_view");
                qb.count_answer = jsons.getString("count_answer");

                // Author details come from the nested author_info object into a new
                // AuthorInfoBean. If that object is missing, author_info and both mention fields
                // stay unset.
                JSONObject tmpJson = jsons.getJSONObject("author_info");
                qb.author_info = new AuthorInfoBean();
                qb.author_info.id = tmpJson.getString("id");
                qb.author_info.username = tmpJson.getString("username");
                qb.author_info.nickname = tmpJson.getString("nickname");
                qb.author_info.avatar = tmpJson.getString("avatar");

                // The mention ids and nicknames are read as plain strings; they are not split
                // here.
                qb.mention_uids = jsons.getString("mention_uids");
                qb.mention_nicknames = jsons.getString("mention_nicknames");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qb;
    }

    /**
     * 取得文章列表
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<ArticalBean> IndexArticleParseResult(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String datalist = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            JSONObject data = jsons.getJSONObject("data");
            if (data.has("article_cate_list")) {
                jsons.getJSONObject("data").getJSONArray(
                        "article_cate_list").toString();
            }
            // article_list is checked with has(), so its absence does not throw. datalist simply
            // stays null, and the method returns null.
            if (data.has("article_list")) {
                datalist = jsons.getJSONObject("data").getJSONArray(
                        "article_list").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ArticalBean> artical_list = null;
        Gson gson = new Gson();
        if (jsons == null || datalist == null) {
            return null;
        } else {
            artical_list = new ArrayList<>();
            // Any failure inside Gson is swallowed here, so a malformed article_list produces an
            // empty list rather than null or an exception.
            try {
                ArticalBean[] temp = gson.fromJson(datalist,
                        ArticalBean[].class);
                // Arrays.asList plus addAll copies all entries in server order in one step.
                artical_list.addAll(Arrays.asList(temp));
            } catch (Throwable t) {

            }
        }
        return artical_list;
    }


    /**
     * Same path as getQuestionListFromJSON, but it returns Gson's QuestionListBean array from
     * data.question_list directly, without copying it into a list.
     */
    public static QuestionListBean[] searchQuestionListFromJSON(
            String result) {
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            jsons = jsons.getJSONObject("data");
            data = jsons.getJSONArray("question_list").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QuestionListBean[] beans = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            Gson gson = new Gson();
            beans = gson.fromJson(data,
                    QuestionListBean[].class);
        }
        return beans;
    }

    /**
     * 取得问题答案
     *
     * @param result JSON String
     * @return ArrayList
     */

    public static ArrayList<AnswerListBean> AskListGet(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            jsons = jsons.getJSONObject("data");
            // Answers sit at data.answer_list; a missing level returns null.
            data = jsons.getJSONArray("answer_list").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<AnswerListBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            Gson gson = new Gson();
            AnswerListBean[] temp = gson.fromJson(data, AnswerListBean[].class);
            list = new ArrayList<>();
            // Copies each answer in server order; an empty array gives an empty list.
            for (AnswerListBean temp1 : temp) {
                list.add(temp1);
            }
        }
        return list;
    }
    /**
	 * 获取地址列表 ArrayList<AddressBean>
	 */
	public static ArrayList<AddressBean> getAddressList(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		// The list is created before parsing but is returned only on the success path; every
		// failure still returns null.
		ArrayList<AddressBean> list = new ArrayList<>();
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Addresses come as the top-level data array.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsons == null || data == null) {
			return null;
		} else {
			Gson gson = new Gson();
			AddressBean[] temp = gson.fromJson(data, AddressBean[].class);
			// Index-based copy of each address in server order.
			for (int i = 0; i < temp.length; i++) {
				list.add(temp[i]);
			}
		}
		return list;
	}
	
	/**
	 * 获取地址详情 ArrayList<AddressBean>
	 */
	public static ArrayList<AddressBean> getDetailAddressList(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		JSONObject data = null;
		try {
			jsons = new JSONObject(result);

			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Here "data" is a single address object, not an array.
			data = jsons.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<AddressBean> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			list = new ArrayList<>();
			// One bean is filled field by field, then wrapped in a one-element list so the result
			// has the same shape as getAddressList.
			AddressBean ab = new AddressBean();

			try {
				// Fields are read in order. A missing key leaves that field and the later ones
				// unset, without aborting.
				ab.address_id = data.getString("address_id");
				ab.uid = data.getString("uid");
				ab.true_name = data.getString("true_name");
				ab.province = data.getString("province");
				ab.city = data.getString("city");
				ab.district = data.getString("district");
				ab.address = data.getString("address");
				ab.mobile = data.getString("mobile");
				ab.add_time = data.getString("add_time");
				ab.default_flag = data.getString("default_flag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The bean is added even after a failed field read, so once "data" parsed, the list
			// always holds exactly one address, possibly partly filled.
			list.add(ab);
		}
		return list;
	}

	/**
	 * 美人团 GroupDaren List
	 */
	public static ArrayList<GroupDaren> getGroupDaren(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Group entries come as the top-level data array.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<GroupDaren> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			list = new ArrayList<GroupDaren>();
			Gson gson = new Gson();
			GroupDaren[] temp = gson.fromJson(data, GroupDaren[].class);
			// Index-based copy of each entry in server order; an empty array gives an empty list.
			for (int i = 0; i < temp.length; i++) {
				list.add(temp[i]);
			}
		}
		return list;
	}
	
	/**
	 * 美人团达人详情 DarenDetail List
	 */
	public static ArrayList<DarenDetail> getDarenDetail(String result) {
		// Guard as above.
		if (result == null || result.trim().equals("noresult"))
			return null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return null;
			}
			// Detail entries also come as an array under "data", even though the result describes
			// one person.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<DarenDetail> list = null;
		if (jsons == null || data == null) {
			return null;
		} else {
			list = new ArrayList<DarenDetail>();
			Gson gson = new Gson();
			DarenDetail[] temp = gson.fromJson(data, DarenDetail[].class);
			// Copies each detail entry in server order into the returned list.
			for (int i = 0; i < temp.length; i++) {
				list.add(temp[i]);
			}
		}
		return list;
	}

    /**
     * 列出达人用户，存于 "star_frineds" 键下
     *
     * @param result JSON String
     * @return HashMap
     */
    public static HashMap<String, ArrayList<UserFansBean>> getDarenList(
            String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // The whole top-level data array is parsed, not a nested key of that name.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, ArrayList<UserFansBean>> map = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            map = new HashMap<>();
            Gson gson = new Gson();
            UserFansBean[] temp = gson.fromJson(data, UserFansBean[].class);
            ArrayList<UserFansBean> list = new ArrayList<>();
            for (UserFansBean temp1 : temp) {
                list.add(temp1);
            }
            // The parsed list is stored under the single key "star_frineds". For example, data
            // [u1, u2] gives {"star_frineds": [u1, u2]}.
            map.put("star_frineds", list);
        }
        return map;
    }

    /* -----------------------------bchat use--------------------------------------------------------- */
    public static HashMap<String, ArrayList<FriendBean>> bchatFriendList(
            String result) {
        // Guard as above; this parser builds a map keyed by friend group.
        if (result == null || result.trim().equals("noresult")) {
            return null;
        }
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            jsons = jsons.getJSONObject("data");
            // star_frineds must be present inside data. If it or data is missing, null is returned
            // before normal friends are read.
            data = jsons.getJSONArray("star_frineds").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, ArrayList<FriendBean>> map = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            map = new HashMap<>();
            Gson gson = new Gson();
            FriendBean[] temp = gson.fromJson(data, FriendBean[].class);
            ArrayList<FriendBean> list = new ArrayList<>();
            for (FriendBean temp1 : temp) {
                list.add(temp1);
            }
            // The star list is stored first, under the same key name the server uses.
            map.put("star_frineds", list);
        }
        try {
            // The second array is read from the same data object after the star list is stored, so
            // a full reply gives a map with the keys "star_frineds" and "normal_friends".
            data = jsons.getJSONArray("normal_friends").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsons == null || data == null) {
            return null;
        } else {
            Gson gson = new Gson();
            // A new Gson instance converts the normal friends the same way as the star friends
            // above.
            FriendBean[] temp = gson.fromJson(data, FriendBean[].class);
            ArrayList<FriendBean> list = new ArrayList<>();
            for (FriendBean temp1 : temp) {
                list.add(temp1);
            }
            map.put("normal_friends", list);
        }
        return map;
    }

    /**
     * 手机通讯录好友列表 PhoneFriendBean List
     */
    public static ArrayList<PhoneFriendBean> getMyPhoneFriendList(String result) {
        // Guard as above.
        if (result == null || result.trim().equals("noresult"))
            return null;
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            if (jsons.getString("code").equals("-1")) {
                return null;
            }
            // Phone contacts come as the top-level data array.
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<PhoneFriendBean> list = null;
        if (jsons == null || data == null) {
            return null;
        } else {
            Gson gson = new Gson();
            PhoneFriendBean[] temp = gson.fromJson(data,
                    PhoneFriendBean[].class);
            list = new ArrayList<PhoneFriendBean>();
            // Copies each contact in server order; an empty array gives an empty list.
            for (PhoneFriendBean bean : temp) {
                list.add(bean);
            }
        }
        return list;
    }

}
