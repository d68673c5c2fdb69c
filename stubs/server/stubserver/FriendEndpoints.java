// Stand-in server endpoints of the friends and contacts screens and the older lists: uploaded phone contacts matched
// with the users by mobile, SMS invites, follow requests (fans not followed back) and hiding them, same-city experts,
// a user's shared, viewed and commented articles, and an article shared to the events.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "user_relate_api/check_contact", FriendEndpoints::checkContact);
		StubServer.route(API + "user_relate_api/fetch_contact", FriendEndpoints::fetchContact);
		StubServer.route(API + "user_relate_api/sms_invite", FriendEndpoints::smsInvite);
		StubServer.route(API + "user_relate_api/my_follow_request", FriendEndpoints::followRequests);
		StubServer.route(API + "user_relate_api/hide_my_follow_request", FriendEndpoints::hideFollowRequests);
		StubServer.route(API + "lbs_api/star_member_list", FriendEndpoints::starMembers);
		StubServer.route(API + "member_api/my_article_share", req -> myArticles(req, "shares", "share_time"));
		StubServer.route(API + "member_api/my_article_view", req -> myArticles(req, "views", "view_time"));
		StubServer.route(API + "member_api/my_article_comment", FriendEndpoints::myComments);
		StubServer.route(API + "article_api/share_to_activity", FriendEndpoints::shareToActivity);
	}

	static Store store() {
		return StubServer.state();
	}

	static JsonObject user(String uid) {
		return store().find("users", "uid", String.valueOf(uid));
	}

	/** contact_content is [{'name':'mobile',...}]: each contact of uid is kept once, by mobile. */
	static Reply checkContact(Req req) {
		String uid = req.p("uid");
		if (user(uid) == null || req.p("contact_content") == null) {
			return Reply.code("-1");
		}
		int added = 0;
		for (JsonElement group : JsonParser.parseString(req.p("contact_content")).getAsJsonArray()) {
			for (Map.Entry<String, JsonElement> c : group.getAsJsonObject().entrySet()) {
				String mobile = c.getValue().getAsString().replaceAll("[^0-9+]", "");
				if (contact(uid, mobile) == null) {
					JsonObject row = new JsonObject();
					row.addProperty("uid", uid);
					row.addProperty("contact_name", c.getKey());
					row.addProperty("contact_mobile", mobile);
					store().table("contacts").add(row);
					added++;
				}
			}
		}
		return Reply.ok(String.valueOf(added));
	}

	static JsonObject contact(String uid, String mobile) {
		for (JsonObject c : store().table("contacts")) {
			if (uid.equals(Store.s(c, "uid")) && mobile.equals(Store.s(c, "contact_mobile"))) {
				return c;
			}
		}
		return null;
	}

	/** uid's contacts by start/row; status 0 when no user has the mobile (invite), 1 a user to follow, 2 followed. */
	static Reply fetchContact(Req req) {
		String uid = String.valueOf(req.p("uid"));
		JsonObject viewer = user(uid);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : store().table("contacts")) {
			if (uid.equals(Store.s(c, "uid"))) {
				JsonObject member = store().find("users", "mobile", Store.s(c, "contact_mobile"));
				JsonObject o = c.deepCopy();
				o.addProperty("uid", Store.s(member, "uid"));
				o.addProperty("status", member == null ? "0" : Store.has(viewer, "following", Store.s(member, "uid")) ? "2" : "1");
				rows.add(o);
			}
		}
		return Reply.ok(Store.page(rows, req.num("start", 0), req.num("row", 10)));
	}

	/** Counts an invite from uid to a phone that no user has yet. */
	static Reply smsInvite(Req req) {
		String phone = req.p("phone");
		if (user(req.p("uid")) == null || phone == null || phone.isEmpty() || store().find("users", "mobile", phone) != null) {
			return Reply.code("-1");
		}
		return Reply.ok(String.valueOf(store().count("invite:" + phone)));
	}

	/** The users who follow uid and whom uid neither follows back nor has hidden, by start/row; code -1 when none. */
	static Reply followRequests(Req req) {
		String uid = String.valueOf(req.p("uid"));
		JsonObject viewer = user(uid);
		List<JsonObject> rows = new ArrayList<>();
		for (String id : requesters(uid)) {
			JsonObject u = user(id);
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("nickname", Store.s(u, "nickname"));
			o.addProperty("avatar", Store.s(u, "avatar"));
			o.addProperty("follow_flag", "0");
			rows.add(o);
		}
		rows = Store.page(rows, req.num("start", 0), req.num("row", 10));
		return viewer == null || rows.isEmpty() ? Reply.code("-1") : Reply.ok(rows);
	}

	static List<String> requesters(String uid) {
		JsonObject viewer = user(uid);
		List<String> ids = new ArrayList<>();
		for (JsonObject u : store().table("users")) {
			String id = Store.s(u, "uid");
			if (Store.has(u, "following", uid) && !Store.has(viewer, "following", id) && !Store.has(viewer, "hidden_requests", id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** Hides every follow request uid has now. */
	static Reply hideFollowRequests(Req req) {
		JsonObject viewer = user(req.p("uid"));
		if (viewer == null) {
			return Reply.code("-1");
		}
		JsonArray hidden = Store.list(viewer, "hidden_requests");
		for (String id : requesters(Store.s(viewer, "uid"))) {
			hidden.add(id);
		}
		viewer.add("hidden_requests", hidden);
		return Reply.ok("success");
	}

	/**
	 * The users of local_city (all when it is empty) who wrote articles, with tag_id only those who wrote one with
	 * that tag, by start/row, each with up to four articles, their likes and relate_flag: 1 uid follows them, 2 both ways.
	 */
	static Reply starMembers(Req req) {
		String uid = String.valueOf(req.p("uid"));
		String city = req.p("local_city");
		String tag = req.p("tag_id");
		JsonObject viewer = user(uid);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : store().table("users")) {
			String id = Store.s(u, "uid");
			if (id.equals(uid) || (city != null && !city.isEmpty() && !city.equals(Store.s(u, "local_city")))) {
				continue;
			}
			JsonArray arts = new JsonArray();
			int likes = 0;
			boolean tagged = tag == null || tag.isEmpty();
			for (JsonObject a : HomeEndpoints.newest(store().table("articles"), "addTime")) {
				if (id.equals(Store.s(a, "uid"))) {
					likes += Store.list(a, "likes").size();
					tagged |= Store.has(a, "tag_ids", tag);
					if (arts.size() < 4) {
						JsonObject img = new JsonObject();
						img.addProperty("article_id", Store.s(a, "article_id"));
						img.addProperty("img_full", Store.s(a, "imgFull"));
						arts.add(img);
					}
				}
			}
			if (arts.size() == 0 || !tagged) {
				continue;
			}
			boolean follows = Store.has(viewer, "following", id);
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("nickname", Store.s(u, "nickname"));
			o.addProperty("avatar", Store.s(u, "avatar"));
			o.addProperty("relate_flag", !follows ? "0" : Store.has(u, "following", uid) ? "2" : "1");
			o.addProperty("elf_like", String.valueOf(likes));
			o.add("article_arr", arts);
			rows.add(o);
		}
		rows = Store.page(rows, req.num("start", 0), req.num("row", 10));
		return rows.isEmpty() ? Reply.code("-1") : Reply.ok(rows);
	}

	/** data.article_list: the articles uid shared or viewed (a row of the table each), newest first, by start/row (or rows). */
	static Reply myArticles(Req req, String table, String timeField) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : HomeEndpoints.newest(store().table(table), timeField)) {
			JsonObject a = store().find("articles", "article_id", Store.s(r, "article_id"));
			if (uid.equals(Store.s(r, "uid")) && a != null) {
				JsonObject o = new JsonObject();
				o.addProperty("article_id", Store.s(a, "article_id"));
				o.addProperty("article_title", Store.s(a, "title"));
				o.addProperty("img_full", Store.s(a, "imgFull"));
				o.addProperty(timeField, Store.s(r, timeField));
				rows.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("article_list", StubServer.GSON.toJsonTree(Store.page(rows, req.num("start", 0), req.num("row", req.num("rows", 10)))));
		return Reply.ok(data);
	}

	/** data.article_list: the articles uid commented on, newest comment first, each with uid's comments newest first. */
	static Reply myComments(Req req) {
		String uid = String.valueOf(req.p("uid"));
		Map<String, JsonObject> rows = new LinkedHashMap<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("comments"), "add_time")) {
			JsonObject a = store().find("articles", "article_id", Store.s(c, "article_id"));
			if (!uid.equals(Store.s(c, "uid")) || a == null) {
				continue;
			}
			JsonObject o = rows.computeIfAbsent(Store.s(a, "article_id"), id -> new JsonObject());
			if (!o.has("comment_list")) {
				o.addProperty("article_id", Store.s(a, "article_id"));
				o.addProperty("article_title", Store.s(a, "title"));
				o.add("comment_list", new JsonArray());
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("comment_content", Store.s(c, "content"));
			comment.addProperty("add_time", Store.s(c, "add_time"));
			o.getAsJsonArray("comment_list").add(comment);
		}
		JsonObject data = new JsonObject();
		data.add("article_list", StubServer.GSON.toJsonTree(Store.page(new ArrayList<>(rows.values()), req.num("start", 0), req.num("row", 10))));
		return Reply.ok(data);
	}

	/** Enters an article into the events' works. */
	static Reply shareToActivity(Req req) {
		JsonObject a = store().find("articles", "article_id", String.valueOf(req.p("article_id")));
		if (a == null) {
			return Reply.code("-1");
		}
		if (store().find("activity_works", "article_id", Store.s(a, "article_id")) == null) {
			JsonObject work = new JsonObject();
			work.addProperty("article_id", Store.s(a, "article_id"));
			store().table("activity_works").add(work);
		}
		return Reply.ok("success");
	}
}
