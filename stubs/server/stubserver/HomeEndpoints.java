// Stand-in server endpoints of the home tab: the article feeds (recommend, by tag, following), the article index
// by author or with products, the count of app starts per user, and the events list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "homepage_api/new_homepage", HomeEndpoints::newHomepage);
		StubServer.route(API + "homepage_api/index", HomeEndpoints::articleIndex);
		StubServer.route(API + "app_open_api/open_app", HomeEndpoints::openApp);
		StubServer.route(API + "app_open_api/fetch_app_open_times", HomeEndpoints::openTimes);
		StubServer.route(API + "activity_api/activity_list", HomeEndpoints::activityList);
		StubServer.route(API + "article_api/add_share", HomeEndpoints::addShare);
		StubServer.route(API + "article_api/del_my_article", HomeEndpoints::delMyArticle);
	}

	static Store store() {
		return StubServer.state();
	}

	/**
	 * The feed, newest first by start/row: tab 3 the articles of the users that uid follows, tab 2 those with tag_id
	 * (all when none is given) and the article tags, else all, with the promotions as one item third in the feed.
	 */
	static Reply newHomepage(Req req) {
		String uid = req.p("uid");
		String tag = req.p("tag_id");
		JsonObject viewer = store().find("users", "uid", String.valueOf(uid));
		boolean following = "3".equals(req.p("tab"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : newest(store().table("articles"), "addTime")) {
			if ((!following || Store.has(viewer, "following", Store.s(a, "uid"))) && (tag == null || Store.has(a, "tag_ids", tag))) {
				rows.add(article(a, uid));
			}
		}
		if (req.p("tab") == null && !store().table("popularize").isEmpty()) {
			JsonObject promotions = new JsonObject();
			promotions.addProperty("homepage_type", "1");
			promotions.add("popularize_list", StubServer.GSON.toJsonTree(store().table("popularize")));
			rows.add(Math.min(2, rows.size()), promotions);
		}
		JsonObject data = new JsonObject();
		data.add("article_list", StubServer.GSON.toJsonTree(Store.page(rows, req.num("start", 0), req.num("row", 10))));
		if ("2".equals(req.p("tab"))) {
			data.add("article_tag_list", StubServer.GSON.toJsonTree(store().table("tags")));
		}
		return Reply.ok(data);
	}

	/**
	 * Articles newest first by start/row, only those of author_uid when given, only those with products when prod_kit is 1,
	 * only those shared to the events when activity is 1.
	 */
	static Reply articleIndex(Req req) {
		String author = req.p("author_uid");
		boolean kit = "1".equals(req.p("prod_kit"));
		boolean works = "1".equals(req.p("activity"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : newest(store().table("articles"), "addTime")) {
			if ((author == null || author.equals(Store.s(a, "uid"))) && (!kit || Store.list(a, "prod_ids").size() > 0)
					&& (!works || store().find("activity_works", "article_id", Store.s(a, "article_id")) != null)) {
				rows.add(a);
			}
		}
		JsonObject data = new JsonObject();
		data.add("article_list", articles(Store.page(rows, req.num("start", 0), req.num("row", 10)), req.p("uid")));
		return Reply.ok(data);
	}

	/** One more share of article_id by uid; new_flag is "new" for the first share of it by uid, else "old". */
	static Reply addShare(Req req) {
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (a == null) {
			return Reply.code("-1");
		}
		a.addProperty("shareCount", String.valueOf(Store.num(a, "shareCount") + 1));
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("new_flag", Store.has(a, "sharers", req.p("uid")) ? "old" : "new");
		if (!a.has("sharers")) {
			a.add("sharers", new JsonArray());
		}
		a.getAsJsonArray("sharers").add(String.valueOf(req.p("uid")));
		return Reply.json(o);
	}

	/** Deletes article_id when uid wrote it; code "-1" otherwise. */
	static Reply delMyArticle(Req req) {
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (a == null || !Store.s(a, "uid").equals(req.p("uid"))) {
			return Reply.code("-1");
		}
		store().table("articles").remove(a);
		return Reply.code("0");
	}

	/** Counts one more start of the app by uid. */
	static Reply openApp(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		if (user == null) {
			return Reply.code("-1");
		}
		user.addProperty("app_open_times", String.valueOf(Store.num(user, "app_open_times") + 1));
		return openTimes(req);
	}

	/** data.app_open_times: how many times uid has started the app. */
	static Reply openTimes(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		if (user == null) {
			return Reply.code("-1");
		}
		JsonObject data = new JsonObject();
		data.addProperty("app_open_times", String.valueOf(Store.num(user, "app_open_times")));
		return Reply.ok(data);
	}

	/** data.activity_list: the events by start/row, the newest first when newest is given. */
	static Reply activityList(Req req) {
		List<JsonObject> rows = store().table("events");
		if (req.p("newest") != null) {
			rows = newest(rows, "start_time");
		}
		JsonArray list = new JsonArray();
		for (JsonObject e : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			o.addProperty("activity_id", Store.s(e, "id"));
			o.addProperty("activity_name", Store.s(e, "name"));
			o.addProperty("activity_intro", Store.s(e, "intro"));
			o.addProperty("valid_begin_time", Store.s(e, "start_time"));
			o.addProperty("valid_end_time", Store.s(e, "end_time"));
			o.addProperty("activity_img", Store.s(e, "img"));
			o.addProperty("activity_detail_img", Store.s(e, "detailImg"));
			o.addProperty("is_active", Store.s(e, "is_active"));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("activity_list", list);
		return Reply.ok(data);
	}

	static List<JsonObject> newest(List<JsonObject> rows, String timeField) {
		List<JsonObject> sorted = new ArrayList<>(rows);
		sorted.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, timeField)).reversed());
		return sorted;
	}

	static JsonArray articles(List<JsonObject> rows, String uid) {
		JsonArray list = new JsonArray();
		for (JsonObject a : rows) {
			list.add(article(a, uid));
		}
		return list;
	}

	/** An article as the lists read it, with its counts, its author and what uid has done to it. */
	static JsonObject article(JsonObject a, String uid) {
		String id = Store.s(a, "article_id");
		int comments = 0;
		for (JsonObject c : store().table("comments")) {
			if (id.equals(Store.s(c, "article_id"))) {
				comments++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("article_id", id);
		o.addProperty("uid", Store.s(a, "uid"));
		o.addProperty("article_title", Store.s(a, "title"));
		o.addProperty("cate_id", Store.s(a, "cateId"));
		o.addProperty("cate_name", Store.s(store().find("categories", "cate_id", Store.s(a, "cateId")), "cate_name"));
		o.addProperty("img_full", Store.s(a, "imgFull"));
		o.addProperty("img_full_type", "1");
		o.addProperty("video_flag", Store.s(a, "video_id").isEmpty() ? "0" : "1");
		o.add("user_post_imgs", Store.list(a, "user_post_imgs"));
		o.addProperty("fwd_flag", "0");
		o.addProperty("count_view", Store.s(a, "count_view"));
		o.addProperty("count_like", String.valueOf(Store.list(a, "likes").size()));
		o.addProperty("count_unlike", String.valueOf(Store.list(a, "unlikes").size()));
		o.addProperty("count_favor", String.valueOf(Store.list(a, "favors").size()));
		o.addProperty("count_share", Store.s(a, "shareCount"));
		o.addProperty("count_comment", String.valueOf(comments));
		o.addProperty("add_time", Store.s(a, "addTime"));
		o.add("author_info", author(store().find("users", "uid", Store.s(a, "uid")), uid));
		JsonObject flag = new JsonObject();
		flag.addProperty("is_favor", Store.has(a, "favors", uid) ? 1 : 0);
		flag.addProperty("is_like", Store.has(a, "likes", uid) ? "1" : "0");
		flag.addProperty("is_unlike", Store.has(a, "unlikes", uid) ? "1" : "0");
		o.add("user_flag", flag);
		return o;
	}

	/** A user as an author_info, with the user's titles when the user has any; follow_flag is 1 when the viewer is that user or follows them. */
	static JsonObject author(JsonObject user, String viewer) {
		JsonObject o = new JsonObject();
		String id = Store.s(user, "uid");
		o.addProperty("id", id);
		for (String field : new String[] {"username", "nickname", "avatar", "signature", "local_city", "local_city_name", "color_name"}) {
			o.addProperty(field, Store.s(user, field));
		}
		o.addProperty("elf_grade_name", Store.s(UserEndpoints.grade(user), "elf_grade_name"));
		o.addProperty("elf_color_seq", ColorEndpoints.seq(user));
		boolean follows = id.equals(viewer) || Store.has(store().find("users", "uid", String.valueOf(viewer)), "following", id);
		o.addProperty("follow_flag", follows ? "1" : "0");
		if (user != null && user.has("user_title")) {
			o.add("user_title", user.get("user_title"));
		}
		return o;
	}
}
