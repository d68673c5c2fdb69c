// Stand-in server endpoints of the user account: login, the device and city records the login sends after it, and
// a user's own info.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class UserEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "member_api/user_login", UserEndpoints::login);
		StubServer.route(API + "app_setting_api/device_record", UserEndpoints::deviceRecord);
		StubServer.route(API + "member_api/record_city", UserEndpoints::recordCity);
		StubServer.route(API + "member_api/user_info", UserEndpoints::userInfo);
	}

	static Store store() {
		return StubServer.state();
	}

	/** code "-1": no such user, "-2": wrong password, "0": data is [{uid, username, nickname}]. */
	static Reply login(Req req) {
		JsonObject user = store().find("users", "username", String.valueOf(req.p("username")));
		if (user == null) {
			return Reply.code("-1");
		}
		if (!user.get("password").getAsString().equals(req.p("password"))) {
			return Reply.code("-2");
		}
		JsonObject row = new JsonObject();
		row.add("uid", user.get("uid"));
		row.add("username", user.get("username"));
		row.add("nickname", user.get("nickname"));
		JsonArray data = new JsonArray();
		data.add(row);
		return Reply.ok(data);
	}

	/** Keeps the device a user logged in on. */
	static Reply deviceRecord(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		String device = req.p("device_id");
		if (user == null || device == null || device.isEmpty()) {
			return Reply.code("-1");
		}
		user.addProperty("device_id", device);
		return Reply.ok(device);
	}

	/** Sets a user's city (local_city is a city id of member_api/city_list). */
	static Reply recordCity(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		JsonObject city = store().find("cities", "cityId", String.valueOf(req.p("local_city")));
		if (user == null || city == null) {
			return Reply.code("-1");
		}
		user.add("local_city", city.get("cityId"));
		user.add("local_city_name", city.get("cityName"));
		return Reply.ok(city.get("cityId").getAsString());
	}

	/** data is [the user of user_id], with the counts of follows, fans, likes and photos and the grade of the score. */
	static Reply userInfo(Req req) {
		String uid = String.valueOf(req.p("user_id"));
		JsonObject user = store().find("users", "uid", uid);
		if (user == null) {
			return Reply.code("-1");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", uid);
		for (String field : new String[] {"username", "nickname", "signature", "avatar", "gender", "mobile", "mobile_ver", "truename",
				"birthday", "province", "city", "address", "skin", "hair", "makeup", "tag_name", "percentage", "elf_score", "elf_coin",
				"local_city_name", "color_name", "color_hex", "color_logo"}) {
			o.addProperty(field, Store.s(user, field));
		}
		int fans = 0;
		for (JsonObject u : store().table("users")) {
			if (Store.has(u, "following", uid)) {
				fans++;
			}
		}
		int likes = 0, photos = 0;
		for (JsonObject a : store().table("articles")) {
			if (uid.equals(Store.s(a, "uid"))) {
				likes += Store.list(a, "likes").size();
				photos += Store.list(a, "user_post_imgs").size();
			}
		}
		o.addProperty("count_following", String.valueOf(Store.list(user, "following").size()));
		o.addProperty("count_follower", String.valueOf(fans));
		o.addProperty("elf_like", String.valueOf(likes));
		o.addProperty("count_img", String.valueOf(photos));
		JsonObject grade = grade(user);
		o.addProperty("elf_grade", Store.s(grade, "elf_grade"));
		o.addProperty("elf_grade_name", Store.s(grade, "elf_grade_name"));
		o.addProperty("elf_score_max", Store.s(grade, "max_score"));
		JsonArray data = new JsonArray();
		data.add(o);
		return Reply.ok(data);
	}

	/** The row of "grades" whose score range holds the user's elf_score (the highest grade past the last range). */
	static JsonObject grade(JsonObject user) {
		long score = Store.num(user, "elf_score");
		JsonObject found = null;
		for (JsonObject g : store().table("grades")) {
			if (found == null || score >= Store.num(g, "min_score")) {
				found = g;
			}
		}
		return found;
	}
}
