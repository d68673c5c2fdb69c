// Stand-in server endpoints of the user's own centre: the profile save and the new avatar, the photo wall, the
// favourite articles and products, the fans, the badges, the growth card and the score rules.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CentreEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "member_api/user_info_update", CentreEndpoints::userInfoUpdate);
		StubServer.route(API + "member_api/avatar_update", CentreEndpoints::avatarUpdate);
		StubServer.route(API + "member_api/my_photos", CentreEndpoints::myPhotos);
		StubServer.route(API + "member_api/my_article_favor", CentreEndpoints::myArticleFavor);
		StubServer.route(API + "member_api/my_product_favor", CentreEndpoints::myProductFavor);
		StubServer.route(API + "member_api/user_elf_info", CentreEndpoints::elfInfo);
		StubServer.route(API + "app_setting_api/elf_setting", CentreEndpoints::elfSetting);
		StubServer.route(API + "medal_api/user_medal_info", CentreEndpoints::medals);
		StubServer.route(API + "user_relate_api/my_follower", CentreEndpoints::followers);
	}

	static Store store() {
		return StubServer.state();
	}

	static JsonObject user(Req req, String field) {
		return store().find("users", "uid", String.valueOf(req.p(field)));
	}

	/** Saves the profile fields sent; code "-2" when another user has the nickname, "-1" for an unknown user. */
	static Reply userInfoUpdate(Req req) {
		JsonObject user = user(req, "user_id");
		if (user == null) {
			return Reply.code("-1");
		}
		JsonObject other = store().find("users", "nickname", String.valueOf(req.p("nickname")));
		if (other != null && other != user) {
			return Reply.code("-2");
		}
		for (String field : new String[] {"nickname", "birthday", "mobile", "gender", "signature", "skin", "makeup", "hair",
				"province", "city", "address", "truename"}) {
			if (req.p(field) != null) {
				user.addProperty(field, req.p(field));
			}
		}
		return Reply.ok(Store.s(user, "uid"));
	}

	/** Keeps the uploaded file as user_id's avatar; data is its URL. */
	static Reply avatarUpdate(Req req) {
		JsonObject user = user(req, "user_id");
		if (user == null || !req.files.containsKey("file")) {
			return Reply.code("-1");
		}
		user.addProperty("avatar", store().addUpload(req.files.get("file")));
		return Reply.ok(Store.s(user, "avatar"));
	}

	/** The pictures of uid's articles by day, newest first; start/row count days. */
	static Reply myPhotos(Req req) {
		Map<String, JsonArray> days = new LinkedHashMap<>();
		for (JsonObject a : HomeEndpoints.newest(store().table("articles"), "addTime")) {
			if (Store.s(a, "uid").equals(req.p("uid"))) {
				String day = new SimpleDateFormat("yyyyMMdd").format(new Date(Store.num(a, "addTime") * 1000));
				for (JsonElement img : Store.list(a, "user_post_imgs")) {
					JsonObject photo = new JsonObject();
					photo.addProperty("article_id", Store.s(a, "article_id"));
					photo.addProperty("img_full", Store.s(img.getAsJsonObject(), "img_url"));
					days.computeIfAbsent(day, k -> new JsonArray()).add(photo);
				}
			}
		}
		JsonArray data = new JsonArray();
		for (String day : Store.page(new ArrayList<>(days.keySet()), req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			o.addProperty("date", day);
			o.add("photos", days.get(day));
			data.add(o);
		}
		return Reply.ok(data);
	}

	/** data.article_list: the articles uid keeps as favourites, by start/row. */
	static Reply myArticleFavor(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : HomeEndpoints.newest(store().table("articles"), "addTime")) {
			if (Store.has(a, "favors", req.p("uid"))) {
				rows.add(a);
			}
		}
		List<JsonObject> page = Store.page(rows, req.num("start", 0), req.num("row", 10));
		JsonArray list = HomeEndpoints.articles(page, req.p("uid"));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).getAsJsonObject().addProperty("favor_time", Store.s(page.get(i), "addTime"));
		}
		JsonObject data = new JsonObject();
		data.add("article_list", list);
		return Reply.ok(data);
	}

	/** data.product_list: the products uid keeps as favourites, by start/row, with the stars of their comments. */
	static Reply myProductFavor(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : store().table("products")) {
			if (Store.has(p, "favors", req.p("uid"))) {
				rows.add(p);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject p : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"prod_id", "prod_name", "prod_pic", "prod_price", "prod_func", "buy_url"}) {
				o.addProperty(field, Store.s(p, field));
			}
			long stars = 0;
			int times = 0;
			for (JsonObject c : store().table("product_comments")) {
				if (Store.s(p, "prod_id").equals(Store.s(c, "prod_id"))) {
					stars += Store.num(c, "star");
					times++;
				}
			}
			o.addProperty("total_stars", String.valueOf(stars));
			o.addProperty("star_times", String.valueOf(times));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("product_list", list);
		return Reply.ok(data);
	}

	/**
	 * uid's growth: score, grade, coins, likes, and for each kind of elf_scores its points and what uid earned by it
	 * (points for each row of its table whose field "by" is or holds uid).
	 */
	static Reply elfInfo(Req req) {
		JsonObject user = user(req, "uid");
		if (user == null) {
			return Reply.code("-1");
		}
		String uid = Store.s(user, "uid");
		JsonObject grade = UserEndpoints.grade(user);
		int likes = 0;
		for (JsonObject a : store().table("articles")) {
			likes += uid.equals(Store.s(a, "uid")) ? Store.list(a, "likes").size() : 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("elf_score", Store.s(user, "elf_score"));
		o.addProperty("elf_coin", Store.s(user, "elf_coin"));
		o.addProperty("elf_like", String.valueOf(likes));
		o.addProperty("elf_grade", Store.s(grade, "elf_grade"));
		o.addProperty("elf_grade_name", Store.s(grade, "elf_grade_name"));
		o.addProperty("elf_score_max", Store.s(grade, "max_score"));
		JsonArray consist = new JsonArray();
		for (JsonObject kind : store().table("elf_scores")) {
			String code = Store.s(kind, "code");
			int times = 0;
			String by = Store.s(kind, "by");
			for (JsonObject row : store().table(Store.s(kind, "table"))) {
				times += uid.equals(Store.s(row, by)) || Store.has(row, by, uid) ? 1 : 0;
			}
			o.addProperty("elf_score_" + code, Store.s(kind, "points"));
			JsonObject c = new JsonObject();
			c.addProperty("elf_score_code", code);
			c.addProperty("elf_score_text", Store.s(kind, "text"));
			c.addProperty("elf_score_value", String.valueOf(times * Store.num(kind, "points")));
			c.addProperty("elf_score_color_hex", Store.s(kind, "color"));
			consist.add(c);
		}
		o.add("elf_score_consist", consist);
		return Reply.ok(o);
	}

	/** data.setting_list: {name: its value in settings}; code "-1" for a setting that isn't there. */
	static Reply elfSetting(Req req) {
		String name = String.valueOf(req.p("name"));
		if (!store().object("settings").has(name)) {
			return Reply.code("-1");
		}
		JsonObject list = new JsonObject();
		list.add(name, store().object("settings").get(name));
		JsonObject data = new JsonObject();
		data.add("setting_list", list);
		return Reply.ok(data);
	}

	/** Every badge by start/row; reward_flag is "1" for those uid holds. */
	static Reply medals(Req req) {
		JsonArray data = new JsonArray();
		for (JsonObject m : Store.page(store().table("medals"), req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"medal_name", "medal_logo", "relate_activity_id"}) {
				o.addProperty(field, Store.s(m, field));
			}
			o.addProperty("reward_flag", Store.has(m, "holders", req.p("uid")) ? "1" : "0");
			data.add(o);
		}
		return Reply.ok(data);
	}

	/** The users who follow uid, by start/rows; follow_flag is "2" when uid follows them back, else "0". */
	static Reply followers(Req req) {
		JsonObject user = user(req, "uid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : store().table("users")) {
			if (user != null && Store.has(u, "following", Store.s(user, "uid"))) {
				rows.add(u);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonObject u : Store.page(rows, req.num("start", 0), req.num("rows", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"nickname", "avatar"}) {
				o.addProperty(field, Store.s(u, field));
			}
			o.addProperty("id", Store.s(u, "uid"));
			o.addProperty("follow_flag", Store.has(user, "following", Store.s(u, "uid")) ? "2" : "0");
			data.add(o);
		}
		return Reply.ok(data);
	}
}
