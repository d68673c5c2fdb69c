// Stand-in server endpoints of the user account: login, and the device and city records the login sends after it.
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
}
