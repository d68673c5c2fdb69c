// Stand-in server endpoints of reading an article: its detail, its comments and their replies, posting and deleting
// a comment, forwarding, the products it mentions, like, dislike and favourite (by uid, or by a guest when logged
// out), and the list of users one follows (to @ them).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

class ArticleEndpoints {
	static final String API = StartEndpoints.API;
	/** Who a logged-out like, dislike or comment favour is kept for in a row's list. */
	static final String GUEST = "guest";

	static void register() {
		StubServer.route(API + "article_api/new_article", ArticleEndpoints::detail);
		StubServer.route(API + "article_api/index", ArticleEndpoints::detail);
		StubServer.route(API + "article_api/comment", ArticleEndpoints::comments);
		StubServer.route(API + "article_api/sub_comment", ArticleEndpoints::subComments);
		StubServer.route(API + "article_api/add_comment", ArticleEndpoints::addComment);
		StubServer.route(API + "article_api/del_my_comment", ArticleEndpoints::delComment);
		StubServer.route(API + "article_api/fwd_article", ArticleEndpoints::forward);
		StubServer.route(API + "article_api/recommend_prods", ArticleEndpoints::products);
		StubServer.route(API + "article_api/toggle_like", req -> toggle(req, "likes", "like", "count_like", null));
		StubServer.route(API + "article_api/toggle_unlike", req -> toggle(req, "unlikes", "unlike", "count_unlike", null));
		StubServer.route(API + "article_api/toggle_favor", req -> toggle(req, "favors", "favor", "count_favor", null));
		StubServer.route(API + "article_api/add_favor", req -> toggle(req, "favors", "favor", "count_favor", true));
		StubServer.route(API + "article_api/cancel_favor", req -> toggle(req, "favors", "favor", "count_favor", false));
		StubServer.route(API + "article_api/toggle_comment_favor", ArticleEndpoints::toggleCommentFavor);
		StubServer.route(API + "not_login_api/article_add_like", req -> guest(req, "articles", "article_id", "likes", "count_like", true));
		StubServer.route(API + "not_login_api/article_cancel_like", req -> guest(req, "articles", "article_id", "likes", "count_like", false));
		StubServer.route(API + "not_login_api/article_add_unlike", req -> guest(req, "articles", "article_id", "unlikes", "count_unlike", true));
		StubServer.route(API + "not_login_api/article_cancel_unlike", req -> guest(req, "articles", "article_id", "unlikes", "count_unlike", false));
		StubServer.route(API + "not_login_api/article_comment_add_favor", req -> guest(req, "comments", "comment_id", "favors", "count_favor", true));
		StubServer.route(API + "not_login_api/article_comment_cancel_favor", req -> guest(req, "comments", "comment_id", "favors", "count_favor", false));
		StubServer.route(API + "user_relate_api/my_following", ArticleEndpoints::following);
	}

	static Store store() {
		return StubServer.state();
	}

	static JsonObject user(String uid) {
		return store().find("users", "uid", String.valueOf(uid));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Puts uid in the row's list or takes it out (flips it when to is null); true when it is in. */
	static boolean flip(JsonObject row, String field, String uid, Boolean to) {
		boolean add = to != null ? to : !Store.has(row, field, uid);
		JsonArray list = Store.list(row, field);
		list.remove(new JsonPrimitive(uid));
		if (add) {
			list.add(uid);
		}
		row.add(field, list);
		return add;
	}

	/** data.article_info: the article as the detail reads it, with what uid has done to it; code "-1" when there is none. */
	static Reply detail(Req req) {
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (a == null) {
			return Reply.code("-1");
		}
		String id = Store.s(a, "article_id");
		JsonObject o = HomeEndpoints.article(a, req.p("uid"));
		o.addProperty("article_content", Store.s(a, "content"));
		o.addProperty("video_id", Store.s(a, "video_id"));
		o.addProperty("video_flag", Store.s(a, "video_id").isEmpty() ? "0" : "1");
		o.addProperty("new_flag", Store.s(a, "new_flag").isEmpty() ? "0" : Store.s(a, "new_flag"));
		for (String field : new String[] {"fwd_flag", "fwd_article_id", "fwd_comment", "fwd_uid", "fwd_mention_uids"}) {
			if (a.has(field)) {
				o.addProperty(field, Store.s(a, field));
			}
		}
		o.addProperty("fwd_mention_nicknames", nicknames(Store.s(a, "fwd_mention_uids")));
		int forwards = 0;
		for (JsonObject f : store().table("articles")) {
			forwards += id.equals(Store.s(f, "fwd_article_id")) ? 1 : 0;
		}
		o.addProperty("fwd_times", String.valueOf(forwards));
		JsonObject data = new JsonObject();
		data.add("article_info", o);
		return Reply.ok(data);
	}

	/** data.comment_list: the article's comments newest first by start/row, each with its replies. */
	static Reply comments(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("comments"), "add_time")) {
			if (Store.s(c, "article_id").equals(req.p("article_id")) && "0".equals(parent(c))) {
				rows.add(c);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			JsonObject o = comment(c, req.p("uid"));
			o.add("sub_comment_list", replies(Store.s(c, "comment_id"), req.p("uid")));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("comment_list", list);
		return Reply.ok(data);
	}

	/** data: the replies under parent_comment_id in the order they were posted, ten from start. */
	static Reply subComments(Req req) {
		List<JsonElement> rows = new ArrayList<>();
		replies(req.p("parent_comment_id"), req.p("uid")).forEach(rows::add);
		JsonArray list = new JsonArray();
		Store.page(rows, req.num("start", 0), req.num("row", 10)).forEach(list::add);
		return Reply.ok(list);
	}

	static JsonArray replies(String parentId, String uid) {
		JsonArray list = new JsonArray();
		for (JsonObject c : store().table("comments")) {
			if (parent(c).equals(parentId)) {
				list.add(comment(c, uid));
			}
		}
		return list;
	}

	static String parent(JsonObject c) {
		return Store.s(c, "parent_comment_id").isEmpty() ? "0" : Store.s(c, "parent_comment_id");
	}

	/** A comment as the lists read it: its author, whom it answers, its @mentions and favours. */
	static JsonObject comment(JsonObject c, String uid) {
		JsonObject o = new JsonObject();
		o.addProperty("comment_id", Store.s(c, "comment_id"));
		o.addProperty("article_id", Store.s(c, "article_id"));
		o.addProperty("comment_content", Store.s(c, "content"));
		o.addProperty("add_time", Store.s(c, "add_time"));
		o.addProperty("parent_comment_id", parent(c));
		String replyTo = Store.s(c, "reply_comment_id").isEmpty() ? "0" : Store.s(c, "reply_comment_id");
		JsonObject target = user(Store.s(store().find("comments", "comment_id", replyTo), "uid"));
		o.addProperty("reply_comment_id", replyTo);
		o.addProperty("reply_comment_uid", Store.s(target, "uid"));
		o.addProperty("reply_comment_nickname", Store.s(target, "nickname"));
		o.addProperty("mention_uids", Store.s(c, "mention_uids"));
		o.addProperty("mention_nicknames", nicknames(Store.s(c, "mention_uids")));
		o.addProperty("count_favor", String.valueOf(Store.list(c, "favors").size()));
		JsonObject flag = new JsonObject();
		flag.addProperty("is_favor", Store.has(c, "favors", uid) ? "1" : "0");
		o.add("user_flag", flag);
		o.add("author_info", HomeEndpoints.author(user(Store.s(c, "uid")), uid));
		return o;
	}

	/** The nicknames of "1|2" as "lily|anna". */
	static String nicknames(String uids) {
		StringBuilder s = new StringBuilder();
		for (String id : uids.split("\\|")) {
			if (!id.isEmpty()) {
				s.append(s.length() > 0 ? "|" : "").append(Store.s(user(id), "nickname"));
			}
		}
		return s.toString();
	}

	/**
	 * Appends a comment by uid on article_id, under parent_comment_id and answering reply_comment_id when given;
	 * new_flag is "new" for the user's first comment. Code "-1" for an unknown user or article, or empty content.
	 */
	static Reply addComment(Req req) {
		String uid = req.p("uid");
		String content = req.p("comment_content") == null ? "" : req.p("comment_content").trim();
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (user(uid) == null || a == null || content.isEmpty()) {
			return Reply.code("-1");
		}
		boolean first = store().find("comments", "uid", uid) == null;
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", store().nextId("comments", "comment_id"));
		c.addProperty("article_id", Store.s(a, "article_id"));
		c.addProperty("uid", uid);
		c.addProperty("content", content);
		c.addProperty("parent_comment_id", req.p("parent_comment_id") == null ? "0" : req.p("parent_comment_id"));
		c.addProperty("reply_comment_id", req.p("reply_comment_id") == null ? "0" : req.p("reply_comment_id"));
		c.addProperty("mention_uids", req.p("mention_uids") == null ? "" : req.p("mention_uids"));
		c.addProperty("add_time", String.valueOf(now()));
		c.add("favors", new JsonArray());
		store().table("comments").add(c);
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("new_flag", first ? "new" : "old");
		o.addProperty("data", Store.s(c, "comment_id"));
		return Reply.json(o);
	}

	/** Deletes uid's own comment and the replies under it; data "success", or code "-1". */
	static Reply delComment(Req req) {
		JsonObject c = store().find("comments", "comment_id", String.valueOf(req.p("comment_id")));
		if (c == null || !Store.s(c, "uid").equals(req.p("uid"))) {
			return Reply.code("-1");
		}
		String id = Store.s(c, "comment_id");
		store().table("comments").removeIf(r -> r == c || parent(r).equals(id));
		return Reply.ok("success");
	}

	/** uid forwards article_id with a comment: a new article of uid that points at the original. */
	static Reply forward(Req req) {
		String uid = req.p("uid");
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (user(uid) == null || a == null) {
			return Reply.code("-1");
		}
		JsonObject f = a.deepCopy();
		f.addProperty("article_id", store().nextId("articles", "article_id"));
		f.addProperty("uid", uid);
		f.addProperty("fwd_flag", "1");
		f.addProperty("fwd_article_id", Store.s(a, "article_id"));
		f.addProperty("fwd_uid", Store.s(a, "uid"));
		f.addProperty("fwd_comment", req.p("fwd_comment") == null ? "" : req.p("fwd_comment"));
		f.addProperty("fwd_mention_uids", req.p("fwd_mention_uids") == null ? "" : req.p("fwd_mention_uids"));
		f.addProperty("addTime", String.valueOf(now()));
		for (String list : new String[] {"likes", "unlikes", "favors"}) {
			f.add(list, new JsonArray());
		}
		store().table("articles").add(f);
		return Reply.ok(Store.s(f, "article_id"));
	}

	/** data: the products the article mentions, with the stars of their comments. */
	static Reply products(Req req) {
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		JsonArray list = new JsonArray();
		for (JsonElement id : Store.list(a, "prod_ids")) {
			JsonObject p = store().find("products", "prod_id", id.getAsString());
			if (p == null) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String field : new String[] {"prod_id", "prod_name", "prod_nickname", "prod_pic", "prod_price", "prod_func", "buy_url"}) {
				o.addProperty(field, Store.s(p, field));
			}
			long stars = 0;
			int times = 0;
			for (JsonObject c : store().table("product_comments")) {
				if (id.getAsString().equals(Store.s(c, "prod_id"))) {
					stars += Store.num(c, "star");
					times++;
				}
			}
			o.addProperty("total_stars", String.valueOf(stars));
			o.addProperty("star_times", String.valueOf(times));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/**
	 * Flips (or, with to given, sets) whether uid is in the article's list; data tells which way it went
	 * ("add_like", "cancel_like", ...) and the new count.
	 */
	static Reply toggle(Req req, String field, String what, String count, Boolean to) {
		String uid = req.p("uid");
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (user(uid) == null || a == null) {
			return Reply.code("-1");
		}
		boolean add = flip(a, field, uid, to);
		JsonObject data = new JsonObject();
		data.addProperty("last_operate_type", (add ? "add_" : "cancel_") + what);
		data.addProperty("article_id", Store.s(a, "article_id"));
		data.addProperty(count, String.valueOf(Store.list(a, field).size()));
		return Reply.ok(data);
	}

	/** Flips whether uid favours the comment; data.last_operate_type "add_favor" or "cancel_favor" and count_favor. */
	static Reply toggleCommentFavor(Req req) {
		String uid = req.p("uid");
		JsonObject c = store().find("comments", "comment_id", String.valueOf(req.p("comment_id")));
		if (user(uid) == null || c == null) {
			return Reply.code("-1");
		}
		boolean add = flip(c, "favors", uid, null);
		JsonObject data = new JsonObject();
		data.addProperty("last_operate_type", add ? "add_favor" : "cancel_favor");
		data.addProperty("comment_id", Store.s(c, "comment_id"));
		data.addProperty("count_favor", String.valueOf(Store.list(c, "favors").size()));
		return Reply.ok(data);
	}

	/** A logged-out like, dislike or comment favour: adds or takes back one guest entry; data holds the new count. */
	static Reply guest(Req req, String table, String key, String field, String count, boolean add) {
		JsonObject row = store().find(table, key, String.valueOf(req.p(key)));
		if (row == null) {
			return Reply.code("-1");
		}
		JsonArray list = Store.list(row, field);
		if (add) {
			list.add(GUEST);
		} else {
			list.remove(new JsonPrimitive(GUEST));
		}
		row.add(field, list);
		JsonObject data = new JsonObject();
		data.addProperty(count, String.valueOf(list.size()));
		return Reply.ok(data);
	}

	/** data: the users uid follows, all of them with all=1, else by start/rows. */
	static Reply following(Req req) {
		JsonObject me = user(req.p("uid"));
		if (me == null) {
			return Reply.code("-1");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement id : Store.list(me, "following")) {
			JsonObject u = user(id.getAsString());
			if (u != null) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.s(u, "uid"));
				o.addProperty("nickname", Store.s(u, "nickname"));
				o.addProperty("avatar", Store.s(u, "avatar"));
				o.addProperty("follow_flag", "1");
				rows.add(o);
			}
		}
		if (!"1".equals(req.p("all"))) {
			rows = Store.page(rows, req.num("start", 0), req.num("rows", 10));
		}
		return Reply.ok(rows);
	}
}
