// Stand-in server endpoints of search: the hot words and hot users (counted from the searches and clicks it
// gets), articles and users by keyword, and the expert ("达人") groups, their members, following a whole group
// and hiding a recommended user.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

class SearchEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "search_api/search_hotwords", SearchEndpoints::hotwords);
		StubServer.route(API + "search_api/article_search", SearchEndpoints::articleSearch);
		StubServer.route(API + "search_api/user_search", SearchEndpoints::userSearch);
		StubServer.route(API + "search_api/clk_after_search", SearchEndpoints::clickAfterSearch);
		StubServer.route(API + "user_relate_api/star_member_group_list", SearchEndpoints::groups);
		StubServer.route(API + "user_relate_api/recommend_user_list", SearchEndpoints::groupMembers);
		StubServer.route(API + "user_relate_api/batch_follow_star", SearchEndpoints::followGroup);
		StubServer.route(API + "user_relate_api/hide_my_recommend_user", SearchEndpoints::hideUser);
	}

	static Store store() {
		return StubServer.state();
	}

	/** data.article and data.user: the nine most searched keywords and the nine most clicked users, most first. */
	static Reply hotwords(Req req) {
		JsonObject data = new JsonObject();
		for (String type : new String[] {"article", "user"}) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject s : HomeEndpoints.newest(store().table("search_stats"), "stats_times")) {
				if (type.equals(Store.s(s, "stats_type")) && rows.size() < 9) {
					JsonObject o = s.deepCopy();
					o.addProperty("seq_id", String.valueOf(rows.size() + 1));
					JsonObject user = store().find("users", "uid", Store.s(s, "stats_uid"));
					if (user != null) {
						o.add("info", HomeEndpoints.author(user, req.p("uid")));
					}
					rows.add(o);
				}
			}
			data.add(type, StubServer.GSON.toJsonTree(rows));
		}
		return Reply.ok(data);
	}

	/** data.article_list: the articles whose title or text holds the keyword, newest first by start/row; a first page counts the keyword. */
	static Reply articleSearch(Req req) {
		String keyword = req.p("keyword") == null ? "" : req.p("keyword").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : HomeEndpoints.newest(store().table("articles"), "addTime")) {
			if (!keyword.isEmpty() && (Store.s(a, "title").contains(keyword) || Store.s(a, "content").contains(keyword))) {
				rows.add(a);
			}
		}
		if (!keyword.isEmpty() && req.num("start", 0) == 0) {
			count("article", keyword, "");
		}
		JsonObject data = new JsonObject();
		data.add("article_list", HomeEndpoints.articles(Store.page(rows, req.num("start", 0), req.num("row", 10)), req.p("uid")));
		return Reply.ok(data);
	}

	/** data: the users whose nickname or user name holds the keyword, by start/row, with whether uid follows them. */
	static Reply userSearch(Req req) {
		String keyword = req.p("keyword") == null ? "" : req.p("keyword").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : store().table("users")) {
			if (!keyword.isEmpty() && (Store.s(u, "nickname").contains(keyword) || Store.s(u, "username").contains(keyword))) {
				rows.add(user(u, req.p("uid")));
			}
		}
		return Reply.ok(Store.page(rows, req.num("start", 0), req.num("row", 10)));
	}

	/** Counts a click on the user stats_uid found by a search. */
	static Reply clickAfterSearch(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("stats_uid")));
		if (user == null) {
			return Reply.code("-1");
		}
		for (JsonObject s : store().table("search_stats")) {
			if ("user".equals(Store.s(s, "stats_type")) && req.p("stats_uid").equals(Store.s(s, "stats_uid"))) {
				s.addProperty("stats_times", String.valueOf(Store.num(s, "stats_times") + 1));
				return Reply.ok("");
			}
		}
		count("user", Store.s(user, "nickname"), req.p("stats_uid"));
		return Reply.ok("");
	}

	/** data: the expert groups; new_flag is 1 while uid has experts of the group to follow, default_follow_flag when none. */
	static Reply groups(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject g : store().table("star_groups")) {
			boolean toFollow = false;
			for (JsonObject m : members(g, req.p("uid"))) {
				toFollow |= "0".equals(Store.s(m, "follow_flag"));
			}
			JsonObject o = new JsonObject();
			for (String field : new String[] {"group_id", "group_name", "group_logo", "default_flag"}) {
				o.addProperty(field, Store.s(g, field));
			}
			o.addProperty("default_follow_flag", toFollow ? "0" : "1");
			o.addProperty("new_flag", toFollow ? "1" : "0");
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** data: the experts of group_id that uid is shown, ten from start; without group_id, those of every group, row from start. */
	static Reply groupMembers(Req req) {
		if (req.p("group_id") == null) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject group : store().table("star_groups")) {
				for (JsonObject m : members(group, req.p("uid"))) {
					if (rows.stream().noneMatch(r -> Store.s(r, "id").equals(Store.s(m, "id")))) {
						rows.add(m);
					}
				}
			}
			return Reply.ok(Store.page(rows, req.num("start", 0), req.num("row", 10)));
		}
		return Reply.ok(Store.page(members(store().find("star_groups", "group_id", req.p("group_id")), req.p("uid")), req.num("start", 0), 10));
	}

	/** uid_from follows every expert of group_id. */
	static Reply followGroup(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid_from")));
		JsonObject group = store().find("star_groups", "group_id", String.valueOf(req.p("group_id")));
		if (user == null || group == null) {
			return Reply.code("-1");
		}
		if (!user.has("following")) {
			user.add("following", new JsonArray());
		}
		for (JsonObject m : members(group, req.p("uid_from"))) {
			if ("0".equals(Store.s(m, "follow_flag"))) {
				user.getAsJsonArray("following").add(Store.s(m, "id"));
			}
		}
		return Reply.ok("");
	}

	/** uid is no longer shown the expert hide_uid. */
	static Reply hideUser(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		if (user == null || req.p("hide_uid") == null) {
			return Reply.code("-1");
		}
		if (!user.has("hidden_recommend")) {
			user.add("hidden_recommend", new JsonArray());
		}
		if (!Store.has(user, "hidden_recommend", req.p("hide_uid"))) {
			user.getAsJsonArray("hidden_recommend").add(req.p("hide_uid"));
		}
		return Reply.ok("");
	}

	/** The experts of a group as viewer sees them: not the viewer, none the viewer hid. */
	static List<JsonObject> members(JsonObject group, String viewer) {
		JsonObject me = store().find("users", "uid", String.valueOf(viewer));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement id : Store.list(group, "members")) {
			JsonObject u = store().find("users", "uid", id.getAsString());
			if (u != null && !id.getAsString().equals(viewer) && !Store.has(me, "hidden_recommend", id.getAsString())) {
				JsonObject o = user(u, viewer);
				o.addProperty("new_flag", Store.s(o, "follow_flag").equals("0") ? "1" : "0");
				rows.add(o);
			}
		}
		return rows;
	}

	/** A user as the search lists read it; follow_flag 0 not followed by viewer, 1 followed, 2 each follows the other. */
	static JsonObject user(JsonObject u, String viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Store.s(u, "uid"));
		for (String field : new String[] {"username", "nickname", "avatar", "signature"}) {
			o.addProperty(field, Store.s(u, field));
		}
		boolean follows = Store.has(store().find("users", "uid", String.valueOf(viewer)), "following", Store.s(u, "uid"));
		o.addProperty("follow_flag", !follows ? "0" : Store.has(u, "following", String.valueOf(viewer)) ? "2" : "1");
		return o;
	}

	/** One more search of keyword (type article) or click on the user uid (type user). */
	static void count(String type, String keyword, String uid) {
		for (JsonObject s : store().table("search_stats")) {
			if (type.equals(Store.s(s, "stats_type")) && keyword.equals(Store.s(s, "stats_keyword"))) {
				s.addProperty("stats_times", String.valueOf(Store.num(s, "stats_times") + 1));
				return;
			}
		}
		JsonObject s = new JsonObject();
		s.addProperty("stats_type", type);
		s.addProperty("stats_keyword", keyword);
		s.addProperty("stats_uid", uid);
		s.addProperty("stats_times", "1");
		store().table("search_stats").add(s);
	}
}
