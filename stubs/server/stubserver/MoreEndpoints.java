// Stand-in server endpoints of the left menu's settings: the recommended apps, the feedback a user sends, and the
// download page that the menu's QR code points at.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;

class MoreEndpoints {
	static final String API = "/new/api/index.php/";

	static void register() {
		StubServer.route(API + "app_setting_api/recommend_app", MoreEndpoints::recommendApps);
		StubServer.route(API + "member_api/feed_back_send", MoreEndpoints::feedBack);
		StubServer.route("/hz_share/download_qr.php", MoreEndpoints::downloadPage);
	}

	static Store store() {
		return StubServer.state();
	}

	/** The recommended apps as AppListBean rows, from start on (all of them when no start is sent). */
	static Reply recommendApps(Req req) {
		return Reply.ok(Store.page(store().table("recommend_apps"), req.num("start", 0), req.num("row", Integer.MAX_VALUE)));
	}

	/** A feedback (uid, content, age, gender, name, contact) is kept under a new id; one without content is refused. */
	static Reply feedBack(Req req) {
		String content = req.p("content");
		if (content == null || content.trim().isEmpty()) {
			return Reply.code("-1");
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", String.valueOf(store().table("feed_back").size() + 1));
		for (String field : new String[] {"uid", "content", "age", "gender", "name", "contact"}) {
			row.addProperty(field, req.p(field) == null ? "" : req.p(field));
		}
		store().table("feed_back").add(row);
		JsonObject data = new JsonObject();
		data.addProperty("id", row.get("id").getAsString());
		return Reply.ok(data);
	}

	/** The page a scanned QR code opens: the scan is counted for the user who shared it, and it links the app's download. */
	static Reply downloadPage(Req req) {
		store().count("download_qr:" + req.p("uid"));
		String apk = store().object("settings").get("android_apk_url").getAsString();
		String html = "<html><body><a href=\"" + apk + "\">下载</a></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
