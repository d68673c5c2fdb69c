// Stand-in server endpoints of the main shell: the notice counts that its badges poll for, and the city list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.Arrays;

class ShellEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "realtime_notice_api/receive_notice", ShellEndpoints::receiveNotice);
		StubServer.route(API + "member_api/city_list", ShellEndpoints::cityList);
	}

	static Store store() {
		return StubServer.state();
	}

	/**
	 * What is new for uid, one {notice_flag, notice_num} per kind. A letter, comment, answer or mention is new while
	 * its isnew isn't "0"; a fan or a like while it isn't in the user's fans_seen or likes_seen ("article_id:uid").
	 */
	static Reply receiveNotice(Req req) {
		String uid = String.valueOf(req.p("uid"));
		JsonObject user = store().find("users", "uid", uid);
		if (user == null) {
			return Reply.code("-1");
		}
		int letters = 0, commented = 0, mentioned = 0, answered = 0, qnaCommented = 0, qnaMentioned = 0, fans = 0, likes = 0;
		for (JsonObject m : store().table("messages")) {
			if (uid.equals(Store.s(m, "to_uid")) && isNew(m)) {
				letters++;
			}
		}
		for (JsonObject c : store().table("comments")) {
			JsonObject article = store().find("articles", "article_id", Store.s(c, "article_id"));
			if (isNew(c) && !uid.equals(Store.s(c, "uid")) && uid.equals(Store.s(article, "uid"))) {
				commented++;
			}
			if (isNew(c) && mentions(c, uid)) {
				mentioned++;
			}
		}
		for (JsonObject a : store().table("answers")) {
			JsonObject question = store().find("questions", "question_id", Store.s(a, "question_id"));
			if (isNew(a) && !uid.equals(Store.s(a, "uid")) && uid.equals(Store.s(question, "uid"))) {
				answered++;
			}
		}
		for (JsonObject c : store().table("answer_comments")) {
			JsonObject answer = store().find("answers", "answer_id", Store.s(c, "answer_id"));
			if (isNew(c) && !uid.equals(Store.s(c, "uid")) && uid.equals(Store.s(answer, "uid"))) {
				qnaCommented++;
			}
		}
		for (String table : new String[] {"questions", "answers", "answer_comments"}) {
			for (JsonObject row : store().table(table)) {
				if (isNew(row) && mentions(row, uid)) {
					qnaMentioned++;
				}
			}
		}
		for (JsonObject u : store().table("users")) {
			if (Store.has(u, "following", uid) && !Store.has(user, "fans_seen", Store.s(u, "uid"))) {
				fans++;
			}
		}
		for (JsonObject a : store().table("articles")) {
			if (uid.equals(Store.s(a, "uid"))) {
				for (JsonElement liker : Store.list(a, "likes")) {
					if (!uid.equals(liker.getAsString()) && !Store.has(user, "likes_seen", Store.s(a, "article_id") + ":" + liker.getAsString())) {
						likes++;
					}
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("user_messaged", notice(letters));
		data.add("article_commented", notice(commented));
		data.add("mentioned", notice(mentioned));
		data.add("qna_answered", notice(answered));
		data.add("qna_commented", notice(qnaCommented));
		data.add("qna_mentioned", notice(qnaMentioned));
		data.add("follower", notice(fans));
		data.add("favor_mentioned", notice(likes));
		return Reply.ok(data);
	}

	private static boolean isNew(JsonObject row) {
		return !"0".equals(Store.s(row, "isnew"));
	}

	/** mention_uids is a comma-separated list of uids, as the app sends it. */
	private static boolean mentions(JsonObject row, String uid) {
		return Arrays.asList(Store.s(row, "mention_uids").split(",")).contains(uid);
	}

	private static JsonObject notice(int num) {
		JsonObject o = new JsonObject();
		o.addProperty("notice_flag", num > 0 ? "1" : "0");
		o.addProperty("notice_num", String.valueOf(num));
		return o;
	}

	/** The cities by start/row, as {area_id, area_name, hot_flag}. */
	static Reply cityList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.page(store().table("cities"), req.num("start", 0), req.num("row", 500))) {
			JsonObject o = new JsonObject();
			o.addProperty("area_id", Store.s(c, "cityId"));
			o.addProperty("area_name", Store.s(c, "cityName"));
			o.addProperty("hot_flag", Store.s(c, "hotFlag"));
			list.add(o);
		}
		return Reply.ok(list);
	}
}
