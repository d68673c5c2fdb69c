// Stand-in server endpoints of the lucky colours (a user's colour is the row of "colors" with the user's color_name)
// and of another user's page.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

class ColorEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "elf_color_api/detail", ColorEndpoints::detail);
		StubServer.route(API + "elf_color_api/list", req -> Reply.ok(store().table("colors")));
		StubServer.route(API + "elf_color_api/color_user_list", ColorEndpoints::colorUsers);
		StubServer.route(API + "user_relate_api/user_page_info", ColorEndpoints::pageInfo);
	}

	static Store store() {
		return StubServer.state();
	}

	/** data is the colour of color_seq; code "-1" when there is none. */
	static Reply detail(Req req) {
		JsonObject color = store().find("colors", "color_seq", String.valueOf(req.p("color_seq")));
		return color == null ? Reply.code("-1") : Reply.ok(color);
	}

	/** data: the users of the colour color_seq but uid, whose nickname holds the keyword, by start/row, with follow_flag. */
	static Reply colorUsers(Req req) {
		JsonObject color = store().find("colors", "color_seq", String.valueOf(req.p("color_seq")));
		if (color == null) {
			return Reply.code("-1");
		}
		String keyword = req.p("keyword") == null ? "" : req.p("keyword").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject u : store().table("users")) {
			if (Store.s(u, "color_name").equals(Store.s(color, "color_name")) && !Store.s(u, "uid").equals(req.p("uid"))
					&& Store.s(u, "nickname").contains(keyword)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.s(u, "uid"));
				o.addProperty("nickname", Store.s(u, "nickname"));
				o.addProperty("avatar", Store.s(u, "avatar"));
				o.addProperty("follow_flag", followFlag(req.p("uid"), u));
				o.addProperty("elf_like", String.valueOf(likes(Store.s(u, "uid"))));
				rows.add(o);
			}
		}
		return Reply.ok(Store.page(rows, req.num("start", 0), req.num("row", 10)));
	}

	/** data.user_info: the user uid_page as uid sees it, with the counts of follows, fans, likes and photos. */
	static Reply pageInfo(Req req) {
		String id = String.valueOf(req.p("uid_page"));
		JsonObject user = store().find("users", "uid", id);
		if (user == null) {
			return Reply.code("-1");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		for (String field : new String[] {"username", "nickname", "avatar", "birthday", "mobile", "mobile_ver", "signature", "skin",
				"makeup", "hair", "percentage", "city", "shop_id", "tag_name", "color_name", "color_logo", "color_hex", "elf_score", "elf_coin"}) {
			o.addProperty(field, Store.s(user, field));
		}
		o.addProperty("sex", Store.s(user, "gender"));
		int fans = 0, photos = 0;
		for (JsonObject u : store().table("users")) {
			fans += Store.has(u, "following", id) ? 1 : 0;
		}
		for (JsonObject a : store().table("articles")) {
			photos += id.equals(Store.s(a, "uid")) ? Store.list(a, "user_post_imgs").size() : 0;
		}
		o.addProperty("count_following", String.valueOf(Store.list(user, "following").size()));
		o.addProperty("count_follower", String.valueOf(fans));
		o.addProperty("follow_flag", followFlag(req.p("uid"), user));
		o.addProperty("count_img", String.valueOf(photos));
		o.addProperty("elf_like", String.valueOf(likes(id)));
		JsonObject grade = UserEndpoints.grade(user);
		o.addProperty("elf_grade", Store.s(grade, "elf_grade"));
		o.addProperty("elf_grade_name", Store.s(grade, "elf_grade_name"));
		o.addProperty("elf_score_max", Store.s(grade, "max_score"));
		o.addProperty("elf_color_seq", seq(user));
		JsonObject data = new JsonObject();
		data.add("user_info", o);
		return Reply.ok(data);
	}

	/** "-1" when the viewer is unknown or is the user, "2" when each follows the other, "1" when the viewer follows, else "0". */
	static String followFlag(String viewer, JsonObject user) {
		JsonObject me = store().find("users", "uid", String.valueOf(viewer));
		String id = Store.s(user, "uid");
		if (me == null || id.equals(viewer)) {
			return "-1";
		}
		return Store.has(me, "following", id) ? (Store.has(user, "following", viewer) ? "2" : "1") : "0";
	}

	/** The likes on the articles of uid. */
	static int likes(String uid) {
		int likes = 0;
		for (JsonObject a : store().table("articles")) {
			likes += uid.equals(Store.s(a, "uid")) ? Store.list(a, "likes").size() : 0;
		}
		return likes;
	}

	/** The color_seq of a user's colour, "" when it has none. */
	static String seq(JsonObject user) {
		return Store.s(store().find("colors", "color_name", Store.s(user, "color_name")), "color_seq");
	}
}
