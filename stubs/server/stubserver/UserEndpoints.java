// Stand-in server endpoints of the user account: login, registering, the device and city records the login sends
// after it, a user's own info, and the texts a phone is sent (verification code, forgotten password or name).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.Random;

class UserEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "member_api/user_login", UserEndpoints::login);
		StubServer.route(API + "app_setting_api/device_record", UserEndpoints::deviceRecord);
		StubServer.route(API + "member_api/record_city", UserEndpoints::recordCity);
		StubServer.route(API + "member_api/user_info", UserEndpoints::userInfo);
		StubServer.route(API + "member_api/easy_user_register", UserEndpoints::register);
		StubServer.route(API + "member_api/forgot_password", UserEndpoints::forgotPassword);
		StubServer.route(API + "member_api/find_passwd", UserEndpoints::findName);
		StubServer.route("/makeupnew.php?action=send_message", UserEndpoints::sendCode);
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

	/** code "-4": no name or password, "-1": the name is taken, "-3": a user has it as phone; "0": data is the new user, who starts with 0 score and coins and the first colour. */
	static Reply register(Req req) {
		String name = req.p("username"), password = req.p("password");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return Reply.code("-4");
		}
		if (store().find("users", "username", name) != null) {
			return Reply.code("-1");
		}
		if (store().find("users", "mobile", name) != null) {
			return Reply.code("-3");
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", store().nextId("users", "uid"));
		user.addProperty("username", name);
		user.addProperty("password", password);
		user.addProperty("nickname", name);
		user.addProperty("birthday", req.p("birthday"));
		user.addProperty("gender", req.p("sex"));
		user.addProperty("imie", req.p("imie"));
		user.addProperty("mobile", name.matches("1\\d{10}") ? name : "");
		user.add("following", new JsonArray());
		user.addProperty("elf_score", "0");
		user.addProperty("elf_coin", "0");
		JsonObject color = store().table("colors").get(0);
		for (String field : new String[] {"color_name", "color_hex", "color_logo"}) {
			user.add(field, color.get(field));
		}
		store().table("users").add(user);
		JsonObject data = new JsonObject();
		for (String field : new String[] {"uid", "username", "nickname"}) {
			data.add(field, user.get(field));
		}
		return Reply.ok(data);
	}

	/** Texts a user's name and password to name (a phone or a user name); code "-1": no name, "-2": no such user. */
	static Reply forgotPassword(Req req) {
		String name = req.p("name");
		if (name == null || name.isEmpty()) {
			return Reply.code("-1");
		}
		JsonObject user = store().find("users", "mobile", name);
		user = user != null ? user : store().find("users", "username", name);
		return user == null ? Reply.code("-2") : text(name, user);
	}

	/** Texts the name and password of the user with that phone; code "-1" when none has it. */
	static Reply findName(Req req) {
		JsonObject user = store().find("users", "mobile", String.valueOf(req.p("phone")));
		return user == null ? Reply.code("-1") : text(req.p("phone"), user);
	}

	static Reply text(String to, JsonObject user) {
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", to);
		sms.addProperty("text", Store.s(user, "username") + " " + Store.s(user, "password"));
		store().table("sms").add(sms);
		return Reply.ok("");
	}

	/** Texts a verification code to a phone; code "-1": not a phone number, "-2": one was sent there in the last 5 minutes. */
	static Reply sendCode(Req req) {
		String mobile = String.valueOf(req.p("mobile"));
		if (!mobile.matches("1\\d{10}")) {
			return Reply.code("-1");
		}
		long now = System.currentTimeMillis();
		for (JsonObject sent : store().table("sms")) {
			if (mobile.equals(Store.s(sent, "mobile")) && now - Store.num(sent, "time") < 5 * 60 * 1000) {
				return Reply.code("-2");
			}
		}
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", mobile);
		sms.addProperty("code", String.valueOf(100000 + new Random().nextInt(900000)));
		sms.addProperty("time", String.valueOf(now));
		store().table("sms").add(sms);
		return Reply.ok("");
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
