// Stand-in server endpoints of the app's start: device record, start ad and its click report, app settings,
// the stats and event reports, the push poll, the update check, and the images it serves.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

import java.nio.file.Files;
import java.nio.file.Path;

class StartEndpoints {
	static final String API = "/new/api/index.php/";

	static void register() {
		StubServer.route(API + "member_api/record_imie", StartEndpoints::recordImie);
		StubServer.route(API + "adv_api/start", StartEndpoints::adStart);
		StubServer.route(API + "app_setting_api/adv_click_stat", StartEndpoints::adClick);
		StubServer.route(API + "app_setting_api/index", StartEndpoints::settings);
		StubServer.route("/index.php", StartEndpoints::stats);
		StubServer.route("/analysis.php?mod=post_event_msg", StartEndpoints::event);
		StubServer.route("/analysis.php?mod=get_collected_info", StartEndpoints::collected);
		StubServer.route("/push.php?type=check_and_post_msg", StartEndpoints::pushPoll);
		StubServer.route("/push.php?type=add_num", StartEndpoints::pushCount);
		StubServer.route("/update.php?mod=version_check", StartEndpoints::versionCheck);
		StubServer.route("/analysis.php?mod=send_feedback", StartEndpoints::sendFeedback);
		StubServer.route("/analysis.php?mod=get_feedback", StartEndpoints::getFeedback);
		StubServer.route("/img/", StartEndpoints::image);
		StubServer.route("/image/", StartEndpoints::image);
		StubServer.route("/upload/", StartEndpoints::upload);
	}

	static Store store() {
		return StubServer.state();
	}

	/** Welcome posts the device id as imie; a new one is recorded. */
	static Reply recordImie(Req req) {
		String imie = req.p("imie");
		if (imie == null || imie.isEmpty()) {
			return Reply.code("-1");
		}
		if (store().find("devices", "imie", imie) == null) {
			JsonObject row = new JsonObject();
			row.addProperty("imie", imie);
			store().table("devices").add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("imie", imie);
		return Reply.ok(data);
	}

	/** The ads of the start page, as AdBean rows (Welcome shows the first). */
	static Reply adStart(Req req) {
		return Reply.ok(store().table("ads"));
	}

	static Reply adClick(Req req) {
		String id = req.p("adv_id");
		if (id == null || store().find("ads", "adv_id", id) == null) {
			return Reply.code("-1");
		}
		JsonObject data = new JsonObject();
		data.addProperty("adv_id", id);
		data.addProperty("count_click", String.valueOf(store().count("adv_click:" + id)));
		return Reply.ok(data);
	}

	/** data.setting_list holds the setting that name asks for, or all of them. */
	static Reply settings(Req req) {
		String name = req.p("name");
		JsonObject all = store().object("settings");
		JsonObject list = new JsonObject();
		if (name == null || name.isEmpty()) {
			list = all.deepCopy();
		} else if (all.has(name)) {
			list.add(name, all.get(name));
		}
		JsonObject data = new JsonObject();
		data.add("setting_list", list);
		return Reply.ok(data);
	}

	/** The analytics agent's reports (event, deviceid, time). */
	static Reply stats(Req req) {
		String event = req.p("event");
		if (event != null) {
			store().count("stats:" + event);
		}
		return Reply.ok(String.valueOf(store().count("stats")));
	}

	/** An event report: event_info is the event as JSON; "1" means received. */
	static Reply event(Req req) {
		String info = req.p("event_info");
		if (info == null || info.isEmpty()) {
			return Reply.text("-1");
		}
		JsonObject event = JsonParser.parseString(info).getAsJsonObject();
		store().count("events");
		String name = event.has("event_name") ? event.get("event_name").getAsString() : "";
		if (name.isEmpty()) {
			return Reply.text("-1");
		}
		store().count("event:" + name);
		return Reply.text("1");
	}

	/** A user's feedback message is kept in the "feedback" table under a new msg_id. */
	static Reply sendFeedback(Req req) {
		String msg = req.p("msg");
		if (msg == null || msg.isEmpty()) {
			return Reply.text("-1");
		}
		JsonObject row = JsonParser.parseString(msg).getAsJsonObject();
		row.addProperty("msgId", store().count("feedback"));
		store().table("feedback").add(row);
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "success");
		answer.addProperty("msg_id", row.get("msgId").getAsInt());
		answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
		return Reply.json(answer);
	}

	/** The developers' replies to a device (rows of "feedback" with msgType devReply), each handed out once; "-1" when none. */
	static Reply getFeedback(Req req) {
		JsonArray msgs = new JsonArray();
		for (JsonObject row : store().table("feedback")) {
			if ("devReply".equals(row.has("msgType") ? row.get("msgType").getAsString() : null)
					&& String.valueOf(req.p("device_uid")).equals(row.get("deviceUid").getAsString()) && !row.has("sent")) {
				row.addProperty("sent", true);
				msgs.add(row);
			}
		}
		if (msgs.size() == 0) {
			return Reply.text("-1");
		}
		JsonObject answer = new JsonObject();
		answer.add("msgs", msgs);
		return Reply.json(answer);
	}

	/** The events saved on the device while offline, sent together. */
	static Reply collected(Req req) {
		String info = req.p("collected_info");
		if (info == null || info.isEmpty()) {
			return Reply.text("-1");
		}
		store().count("collected");
		return Reply.text("1");
	}

	/** The push poll: the device is recorded, and the answer is the first message after msg_id, or "0". */
	static Reply pushPoll(Req req) {
		String device = req.p("device_info");
		if (device != null && !device.isEmpty() && store().find("push_devices", "device_info", device) == null) {
			JsonObject row = new JsonObject();
			row.addProperty("device_info", device);
			store().table("push_devices").add(row);
		}
		int last = req.num("msg_id", 0);
		JsonObject next = null;
		for (JsonObject msg : store().table("push")) {
			int id = msg.get("msg_id").getAsInt();
			if (id > last && (next == null || id < next.get("msg_id").getAsInt())) {
				next = msg;
			}
		}
		if (next == null) {
			return Reply.text("0");
		}
		next = next.deepCopy();
		next.addProperty("app_id", req.p("app_id"));
		return Reply.json(next);
	}

	/** Counts a push message shown or clicked (sub_type disp or click). */
	static Reply pushCount(Req req) {
		store().count("push:" + req.p("sub_type") + ":" + req.p("msg_id"));
		return Reply.text("1");
	}

	/** "0" when version is the latest, else the latest version, its download url and its notes. */
	static Reply versionCheck(Req req) {
		JsonObject latest = store().object("version");
		if (!newer(latest.get("version").getAsString(), req.p("version"))) {
			return Reply.text("0");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("version", latest.get("version").getAsString());
		answer.add("url", store().object("settings").get("android_apk_url"));
		answer.add("info", latest.get("info"));
		return Reply.json(answer);
	}

	private static boolean newer(String latest, String current) {
		String[] a = latest.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The placeholder images of stubs/server/img. */
	static Reply image(Req req) throws Exception {
		String name = req.path.substring(req.path.lastIndexOf('/') + 1);
		Path file = store().imgDir.resolve(name);
		if (name.isEmpty() || name.startsWith(".") || !Files.isRegularFile(file)) {
			return Reply.notFound();
		}
		return new Reply(200, "image/png", Files.readAllBytes(file));
	}

	/** Files that were uploaded, at the URL their upload answered. */
	static Reply upload(Req req) {
		Upload file = store().upload(req.path.substring(req.path.lastIndexOf('/') + 1));
		if (file == null) {
			return Reply.notFound();
		}
		return new Reply(200, file.type != null ? file.type : "application/octet-stream", file.bytes);
	}
}
