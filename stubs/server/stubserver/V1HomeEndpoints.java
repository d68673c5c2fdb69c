// Stand-in server endpoints that the older version (makeup/) calls from its start, hubs and More screen: the app's
// rules, the recommended apps, the old login, and the partner-site login page, which stands in for a sign-in service
// and so always refuses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

class V1HomeEndpoints {

	static void register() {
		StubServer.route("/rule.php", V1HomeEndpoints::rules);
		StubServer.route("/phone.php?mod=recommend_app", V1HomeEndpoints::recommendApps);
		StubServer.route("/v1/user.php?mod=login", V1HomeEndpoints::login);
		StubServer.route("/thirdlogin.php", V1HomeEndpoints::thirdLogin);
	}

	static Store store() {
		return StubServer.state();
	}

	/** {"rule_list":{name:value}} of the app's rules (v1_rules rows of its app_id), or an empty list when it has none. */
	static Reply rules(Req req) {
		JsonObject list = new JsonObject();
		for (JsonObject rule : store().table("v1_rules")) {
			if (Store.s(rule, "app_id").equals(req.p("app_id"))) {
				list.addProperty(Store.s(rule, "name"), Store.s(rule, "value"));
			}
		}
		JsonObject reply = new JsonObject();
		if (list.size() == 0) {
			reply.add("rule_list", new JsonArray());
		} else {
			reply.add("rule_list", list);
		}
		return Reply.json(reply);
	}

	/** A page of the recommended apps from start: {"response_num":n,"content":[...]}; "-2" past the last. */
	static Reply recommendApps(Req req) {
		List<JsonObject> page = Store.page(store().table("recommend_apps"), req.num("start", 0), req.num("rows", 20));
		if (page.isEmpty()) {
			return Reply.text("-2");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("response_num", page.size());
		reply.add("content", StubServer.GSON.toJsonTree(page));
		return Reply.json(reply);
	}

	/** The uid of the user whose name and MD5 of the password match, else "0". */
	static Reply login(Req req) throws Exception {
		JsonObject user = store().find("users", "username", String.valueOf(req.p("username")));
		if (user != null && md5(Store.s(user, "password")).equals(req.p("password"))) {
			return Reply.text(Store.s(user, "uid"));
		}
		return Reply.text("0");
	}

	/** The partner sites' sign-in is not rebuilt: the page always ends on the refusal "http://-1". */
	static Reply thirdLogin(Req req) {
		String html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=http://-1\"></head>"
				+ "<body>合作网站登录不可用</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
