// Stand-in server endpoints of the old API, /makeupnew.php?action=...: the articles of the four old modules (detail,
// likes and favourites, comments), a user's records and browse history, the event's registration and its winners.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LegacyEndpoints {

	/** One route for the path: the action names the answer (send_message is UserEndpoints' own route). */
	static void register() {
		StubServer.route("/makeupnew.php", LegacyEndpoints::action);
	}

	static Store store() {
		return StubServer.state();
	}

	static Reply action(Req req) {
		switch (String.valueOf(req.p("action"))) {
		case "beauty_detail_get":
			return detail(req, "美妆潮流");
		case "nurse_four_get":
			return detail(req, "化妆护理");
		case "clothe_detail":
			return detail(req, "服饰搭配");
		case "man_detail":
			return detail(req, "男士专区");
		case "article_user_action":
			return userAction(req);
		case "browse_history_add":
			return historyAdd(req);
		case "browse_history_get":
			return historyGet(req);
		case "my_action_article_get":
			return myContent(req);
		case "comment_article_get":
			return comments(req);
		case "comment_article_add":
			return commentAdd(req);
		case "winn_user":
			return winners(req);
		case "user_regster":
			return register(req);
		default:
			return Reply.notFound();
		}
	}

	static JsonObject article(String module, String id) {
		for (JsonObject a : store().table("legacy_articles")) {
			if (Store.s(a, "module").equals(module) && Store.s(a, "id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** The rows of legacy_actions (uid, module, aid, do, times) of an article and a do, and of a user when uid isn't null. */
	static List<JsonObject> actions(String module, String aid, String doing, String uid) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : store().table("legacy_actions")) {
			if ((module == null || module.equals(Store.s(a, "module"))) && (aid == null || aid.equals(Store.s(a, "aid")))
					&& doing.equals(Store.s(a, "do")) && (uid == null || uid.equals(Store.s(a, "uid")))) {
				rows.add(a);
			}
		}
		return rows;
	}

	static List<JsonObject> comments(String module, String aid) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : store().table("legacy_comments")) {
			if (module.equals(Store.s(c, "module")) && aid.equals(Store.s(c, "aid"))) {
				rows.add(0, c);
			}
		}
		return rows;
	}

	/** data is [the article of the module], with its counts and whether user_id likes (zan) and keeps it (shoucang). */
	static Reply detail(Req req, String module) {
		String id = String.valueOf(req.p("id")), uid = String.valueOf(req.p("user_id"));
		JsonObject a = article(module, id);
		if (a == null) {
			return Reply.code("-1");
		}
		JsonObject o = new JsonObject();
		for (String field : new String[] {"id", "name", "atitle", "img", "content", "times", "share_content"}) {
			o.addProperty(field, Store.s(a, field));
		}
		o.addProperty("contents", Store.s(a, "content"));
		o.addProperty("comment_count", String.valueOf(comments(module, id).size()));
		o.addProperty("zan_count", String.valueOf(actions(module, id, "赞", null).size()));
		o.addProperty("shoucang_count", String.valueOf(actions(module, id, "收藏", null).size()));
		o.addProperty("fenxiang_count", String.valueOf(actions(module, id, "分享", null).size()));
		o.addProperty("zan", actions(module, id, "赞", uid).isEmpty() ? "0" : "1");
		o.addProperty("shoucang", actions(module, id, "收藏", uid).isEmpty() ? "0" : "1");
		JsonArray data = new JsonArray();
		data.add(o);
		return Reply.ok(data);
	}

	/** do 赞 or 收藏 flips user_id's mark on the article, data "1" when it is now set, "0" when taken off; 分享 adds one. */
	static Reply userAction(Req req) {
		String module = String.valueOf(req.p("module")), id = String.valueOf(req.p("id")), uid = String.valueOf(req.p("user_id"));
		String doing = String.valueOf(req.p("do"));
		if (article(module, id) == null || store().find("users", "uid", uid) == null || !Arrays.asList("赞", "收藏", "分享").contains(doing)) {
			return Reply.code("-1");
		}
		List<JsonObject> mine = actions(module, id, doing, uid);
		if (!mine.isEmpty() && !"分享".equals(doing)) {
			store().table("legacy_actions").removeAll(mine);
			return Reply.ok("0");
		}
		mark(uid, module, id, doing);
		return Reply.ok("1");
	}

	static void mark(String uid, String module, String aid, String doing) {
		JsonObject row = new JsonObject();
		row.addProperty("uid", uid);
		row.addProperty("module", module);
		row.addProperty("aid", aid);
		row.addProperty("do", doing);
		row.addProperty("times", String.valueOf(System.currentTimeMillis() / 1000));
		store().table("legacy_actions").add(row);
	}

	/** Keeps user_id's visit to an article (do 浏览) as the newest of the user's browse history. */
	static Reply historyAdd(Req req) {
		String module = String.valueOf(req.p("module")), id = String.valueOf(req.p("id")), uid = String.valueOf(req.p("user_id"));
		if (article(module, id) == null || store().find("users", "uid", uid) == null) {
			return Reply.code("-1");
		}
		store().table("legacy_actions").removeAll(actions(module, id, "浏览", uid));
		mark(uid, module, id, "浏览");
		return Reply.ok("");
	}

	static Reply historyGet(Req req) {
		return records(actions(null, null, "浏览", String.valueOf(req.p("user_id"))), req);
	}

	/** user_id's articles by do (赞, 收藏, 分享, or 评论 with the comment). */
	static Reply myContent(Req req) {
		String doing = String.valueOf(req.p("do")), uid = String.valueOf(req.p("user_id"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : store().table("legacy_comments")) {
			if ("评论".equals(doing) && uid.equals(Store.s(c, "uid"))) {
				rows.add(c);
			}
		}
		return records("评论".equals(doing) ? rows : actions(null, null, doing, uid), req);
	}

	/** The articles of records (module, aid, times, and content for a comment), newest first by start/rows, of module unless it is 全部. */
	static Reply records(List<JsonObject> rows, Req req) {
		String module = String.valueOf(req.p("module"));
		JsonArray data = new JsonArray();
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject r : rows) {
			if ("全部".equals(module) || module.equals(Store.s(r, "module"))) {
				found.add(0, r);
			}
		}
		for (JsonObject r : Store.page(found, req.num("start", 0), req.num("rows", 20))) {
			JsonObject a = article(Store.s(r, "module"), Store.s(r, "aid"));
			JsonObject o = new JsonObject();
			o.addProperty("aid", Store.s(r, "aid"));
			o.addProperty("module", Store.s(r, "module"));
			o.addProperty("title", Store.s(a, "name"));
			o.addProperty("img", Store.s(a, "img"));
			o.addProperty("content", r.has("content") ? Store.s(r, "content") : Store.s(a, "atitle"));
			o.addProperty("times", Store.s(r, "times"));
			data.add(o);
		}
		return Reply.ok(data);
	}

	/** The comments of an article, newest first by start/rows, with their writers' names and avatars. */
	static Reply comments(Req req) {
		JsonArray data = new JsonArray();
		List<JsonObject> rows = comments(String.valueOf(req.p("module")), String.valueOf(req.p("id")));
		for (JsonObject c : Store.page(rows, req.num("start", 0), req.num("rows", 10))) {
			JsonObject user = store().find("users", "uid", Store.s(c, "uid"));
			JsonObject o = c.deepCopy();
			o.addProperty("username", Store.s(user, "nickname"));
			o.addProperty("avatar", Store.s(user, "avatar"));
			data.add(o);
		}
		return Reply.ok(data);
	}

	static Reply commentAdd(Req req) {
		String module = String.valueOf(req.p("module")), id = String.valueOf(req.p("id")), uid = String.valueOf(req.p("user_id"));
		String content = req.p("content");
		if (article(module, id) == null || store().find("users", "uid", uid) == null || content == null || content.trim().isEmpty()) {
			return Reply.code("-1");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(store().table("legacy_comments").size() + 1));
		c.addProperty("uid", uid);
		c.addProperty("aid", id);
		c.addProperty("module", module);
		c.addProperty("content", content);
		c.addProperty("times", String.valueOf(System.currentTimeMillis() / 1000));
		store().table("legacy_comments").add(c);
		return Reply.ok("");
	}

	/** The winners an event's draw gave on a date (yyyy-MM-dd). */
	static Reply winners(Req req) {
		JsonArray data = new JsonArray();
		for (JsonObject w : store().table("winners")) {
			if (Store.s(w, "activity").equals(req.p("activity")) && Store.s(w, "date").equals(req.p("date"))) {
				data.add(w);
			}
		}
		return Reply.ok(data);
	}

	/**
	 * Registers a user for an event: code "-4" no name, password or nickname, "-1" the name is taken, "-3" the phone,
	 * "-2" the code isn't the last one texted to the phone (table sms); "0": data is [the new user].
	 */
	static Reply register(Req req) {
		String name = req.p("username"), password = req.p("password"), nickname = req.p("nickname"), mobile = req.p("mobile");
		if (name == null || name.isEmpty() || password == null || password.isEmpty() || nickname == null || nickname.isEmpty()) {
			return Reply.code("-4");
		}
		if (store().find("users", "username", name) != null) {
			return Reply.code("-1");
		}
		if (store().find("users", "mobile", String.valueOf(mobile)) != null) {
			return Reply.code("-3");
		}
		String code = null;
		for (JsonObject sms : store().table("sms")) {
			if (Store.s(sms, "mobile").equals(mobile) && sms.has("code")) {
				code = Store.s(sms, "code");
			}
		}
		if (code == null || !code.equals(req.p("code"))) {
			return Reply.code("-2");
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", store().nextId("users", "uid"));
		for (String field : new String[] {"username", "password", "nickname", "mobile", "birthday", "address", "imie", "activity"}) {
			user.addProperty(field, req.p(field));
		}
		user.addProperty("gender", req.p("sex"));
		user.add("following", new JsonArray());
		store().table("users").add(user);
		JsonObject o = new JsonObject();
		for (String field : new String[] {"uid", "username", "nickname"}) {
			o.add(field, user.get(field));
		}
		JsonArray data = new JsonArray();
		data.add(o);
		return Reply.ok(data);
	}
}
