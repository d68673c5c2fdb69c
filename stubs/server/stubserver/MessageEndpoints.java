// Stand-in server endpoints of the messages: letters between users, and the comments, mentions, likes and Q&A answers
// addressed to a user, which the user may hide from the lists. Listing what is addressed to a user marks it read, so
// the counts of realtime_notice_api/receive_notice fall as the user reads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "member_api/user_message_list", MessageEndpoints::letterList);
		StubServer.route(API + "member_api/user_message_single", MessageEndpoints::letters);
		StubServer.route(API + "member_api/user_message_reply", MessageEndpoints::reply);
		StubServer.route(API + "member_api/my_article_commented", MessageEndpoints::commented);
		StubServer.route(API + "member_api/my_mentioned", MessageEndpoints::mentioned);
		StubServer.route(API + "member_api/my_qna_mentioned", MessageEndpoints::qnaMentioned);
		StubServer.route(API + "member_api/my_favor_list", MessageEndpoints::favors);
		StubServer.route(API + "member_api/my_qna_question", MessageEndpoints::questions);
		StubServer.route(API + "member_api/my_qna_commented", MessageEndpoints::qnaCommented);
		StubServer.route(API + "member_api/my_qna_answered", MessageEndpoints::qnaAnswered);
		StubServer.route(API + "member_api/hide_my_qna_commented", req -> hide(req, "hidden_qna_commented", "comment_id"));
		StubServer.route(API + "member_api/hide_my_qna_answered", req -> hide(req, "hidden_qna_answered", "answer_id"));
		StubServer.route(API + "member_api/hide_my_mentioned", req -> hide(req, "hidden_mentioned", "seq_id"));
	}

	static Store store() {
		return StubServer.state();
	}

	static JsonObject user(String uid) {
		return store().find("users", "uid", String.valueOf(uid));
	}

	/** user_id's letters by the other user, newest first by start/row: the last letter and how many of theirs are unread. */
	static Reply letterList(Req req) {
		String uid = String.valueOf(req.p("user_id"));
		if (user(uid) == null) {
			return Reply.code("-1");
		}
		Map<String, JsonObject> last = new LinkedHashMap<>();
		for (JsonObject m : HomeEndpoints.newest(store().table("messages"), "times")) {
			if (uid.equals(Store.s(m, "to_uid")) || uid.equals(Store.s(m, "from_uid"))) {
				last.putIfAbsent(uid.equals(Store.s(m, "to_uid")) ? Store.s(m, "from_uid") : Store.s(m, "to_uid"), m);
			}
		}
		JsonArray list = new JsonArray();
		for (String other : Store.page(new ArrayList<>(last.keySet()), req.num("start", 0), req.num("row", 10))) {
			int unread = 0;
			for (JsonObject m : store().table("messages")) {
				if (other.equals(Store.s(m, "from_uid")) && uid.equals(Store.s(m, "to_uid")) && isNew(m)) {
					unread++;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("from_uid", other);
			o.addProperty("nickname", Store.s(user(other), "nickname"));
			o.addProperty("avatar", Store.s(user(other), "avatar"));
			o.addProperty("title", "");
			o.addProperty("content", Store.s(last.get(other), "content"));
			o.addProperty("times", Store.s(last.get(other), "times"));
			o.addProperty("cnt_unread", String.valueOf(unread));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** The letters from from_uid to user_id, oldest first, with both users; user_id has now read them. */
	static Reply letters(Req req) {
		String to = String.valueOf(req.p("user_id")), from = String.valueOf(req.p("from_uid"));
		if (user(to) == null || user(from) == null) {
			return Reply.code("-1");
		}
		JsonArray list = new JsonArray();
		List<JsonObject> rows = HomeEndpoints.newest(store().table("messages"), "times");
		Collections.reverse(rows);
		for (JsonObject m : rows) {
			if (from.equals(Store.s(m, "from_uid")) && to.equals(Store.s(m, "to_uid"))) {
				JsonObject o = new JsonObject();
				for (String field : new String[] {"from_uid", "to_uid", "times", "content", "img"}) {
					o.addProperty(field, Store.s(m, field));
				}
				o.addProperty("title", "");
				o.addProperty("url", "");
				o.addProperty("flag", "1");
				o.addProperty("new", isNew(m) ? "1" : "0");
				o.addProperty("show_flag", "1");
				list.add(o);
				m.addProperty("isnew", "0");
			}
		}
		JsonObject data = new JsonObject();
		data.add("message", list);
		data.add("uid_info", info(to));
		data.add("from_uid_info", info(from));
		return Reply.ok(data);
	}

	private static JsonObject info(String uid) {
		JsonObject o = HomeEndpoints.author(user(uid), uid);
		o.addProperty("valid", "1");
		o.addProperty("imie", "");
		o.addProperty("city", Store.s(user(uid), "local_city_name"));
		o.addProperty("elf_color_seq", "");
		return o;
	}

	/** A letter from from_uid to user_id, its text or an uploaded img; one with neither is refused. */
	static Reply reply(Req req) {
		String to = String.valueOf(req.p("user_id")), from = String.valueOf(req.p("from_uid"));
		String content = req.p("content") == null ? "" : req.p("content").trim();
		StubServer.Upload img = req.files.get("img");
		if (user(to) == null || user(from) == null || content.isEmpty() && img == null) {
			return Reply.code("-1");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", String.valueOf(store().table("messages").size() + 1));
		m.addProperty("from_uid", from);
		m.addProperty("to_uid", to);
		m.addProperty("content", content);
		m.addProperty("img", img == null ? "" : store().addUpload(img));
		m.addProperty("times", String.valueOf(System.currentTimeMillis() / 1000));
		m.addProperty("isnew", "1");
		store().table("messages").add(m);
		return Reply.ok(m.get("id"));
	}

	/** Others' comments on uid's articles and replies to uid's comments, newest first by start/row. */
	static Reply commented(Req req) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("comments"), "add_time")) {
			JsonObject parent = store().find("comments", "comment_id", Store.s(c, "parent_comment_id"));
			if (!uid.equals(Store.s(c, "uid")) && (uid.equals(Store.s(article(c), "uid")) || uid.equals(Store.s(parent, "uid")))) {
				rows.add(c);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : read(Store.page(rows, req.num("start", 0), req.num("row", 10)))) {
			JsonObject parent = store().find("comments", "comment_id", Store.s(c, "parent_comment_id"));
			JsonObject o = new JsonObject();
			o.addProperty("comment_id", Store.s(c, "comment_id"));
			o.addProperty("parent_comment_id", Store.s(c, "parent_comment_id"));
			o.addProperty("parent_comment_content", Store.s(parent, "content"));
			o.addProperty("comment_type", uid.equals(Store.s(parent, "uid")) ? "comment_my_comment" : "comment_my_article");
			o.add("comment_author_info", HomeEndpoints.author(user(Store.s(c, "uid")), uid));
			mentionFields(o, "mention_", c);
			o.addProperty("article_id", Store.s(c, "article_id"));
			o.addProperty("article_title", Store.s(article(c), "title"));
			o.addProperty("comment_content", Store.s(c, "content"));
			o.addProperty("comment_time", Store.s(c, "add_time"));
			o.addProperty("img_full", Store.s(article(c), "imgFull"));
			o.addProperty("del_flag", "0");
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** Comments that mention uid and that uid hasn't hidden, newest first by start/row. */
	static Reply mentioned(Req req) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("comments"), "add_time")) {
			if (mentions(c, uid) && !Store.has(user(uid), "hidden_mentioned", Store.s(c, "comment_id"))) {
				rows.add(c);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : read(Store.page(rows, req.num("start", 0), req.num("row", 10)))) {
			JsonObject parent = store().find("comments", "comment_id", Store.s(c, "parent_comment_id"));
			JsonObject o = new JsonObject();
			o.addProperty("seq_id", Store.s(c, "comment_id"));
			o.addProperty("mention_time", Store.s(c, "add_time"));
			o.addProperty("article_id", Store.s(c, "article_id"));
			o.addProperty("article_title", Store.s(article(c), "title"));
			o.addProperty("article_img", Store.s(article(c), "imgFull"));
			o.addProperty("mention_type", "1");
			o.addProperty("comment_id", Store.s(c, "comment_id"));
			o.addProperty("comment_content", Store.s(c, "content"));
			mentionFields(o, "comment_mention_", c);
			o.addProperty("parent_comment_id", Store.s(c, "parent_comment_id"));
			o.addProperty("parent_comment_content", Store.s(parent, "content"));
			from(o, Store.s(c, "uid"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** Questions (type 4), answers and answer comments (type 5) that mention uid, newest first by start/row. */
	static Reply qnaMentioned(Req req) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (String table : new String[] {"questions", "answers", "answer_comments"}) {
			for (JsonObject row : store().table(table)) {
				if (mentions(row, uid)) {
					rows.add(row);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject row : read(Store.page(HomeEndpoints.newest(rows, "add_time"), req.num("start", 0), req.num("row", 10)))) {
			JsonObject answer = row.has("answer_id") ? store().find("answers", "answer_id", Store.s(row, "answer_id")) : null;
			JsonObject question = store().find("questions", "question_id", Store.s(answer == null ? row : answer, "question_id"));
			JsonObject o = new JsonObject();
			o.addProperty("seq_id", row.has("comment_id") ? "c" + Store.s(row, "comment_id") : answer != null ? "a" + Store.s(answer, "answer_id") : "q" + Store.s(question, "question_id"));
			o.addProperty("mention_type", answer == null ? "4" : "5");
			o.addProperty("mention_time", Store.s(row, "add_time"));
			from(o, Store.s(row, "uid"));
			o.addProperty("question_id", Store.s(question, "question_id"));
			o.addProperty("question_content", Store.s(question, "question_content"));
			o.addProperty("answer_id", Store.s(answer, "answer_id"));
			o.addProperty("answer_content", Store.s(row, row.has("comment_content") ? "comment_content" : "answer_content"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** data.favor: who liked uid's articles, by start/row; uid has now seen them (likes_seen). */
	static Reply favors(Req req) {
		String uid = String.valueOf(req.p("uid"));
		JsonObject me = user(uid);
		if (me == null) {
			return Reply.code("-1");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : HomeEndpoints.newest(store().table("articles"), "addTime")) {
			for (JsonElement liker : uid.equals(Store.s(a, "uid")) ? Store.list(a, "likes") : new JsonArray()) {
				if (!uid.equals(liker.getAsString())) {
					JsonObject o = new JsonObject();
					o.addProperty("article_id", Store.s(a, "article_id"));
					o.addProperty("answer_id", "");
					o.addProperty("uid", uid);
					o.addProperty("add_time", Store.s(a, "addTime"));
					o.addProperty("target_type", "1");
					o.addProperty("img_full", Store.s(a, "imgFull"));
					o.addProperty("target_id", Store.s(a, "article_id"));
					o.add("user_info", HomeEndpoints.author(user(liker.getAsString()), uid));
					rows.add(o);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject o : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			String seen = Store.s(o, "article_id") + ":" + o.getAsJsonObject("user_info").get("id").getAsString();
			if (!Store.has(me, "likes_seen", seen)) {
				listField(me, "likes_seen").add(seen);
			}
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("favor", list);
		return Reply.ok(data);
	}

	/** data.question_list: uid's questions, newest first by start/row, each with its answers. */
	static Reply questions(Req req) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject q : HomeEndpoints.newest(store().table("questions"), "add_time")) {
			if (uid.equals(Store.s(q, "uid"))) {
				rows.add(q);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject q : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"question_id", "uid", "question_content", "attach_pics", "add_time", "count_view", "top_flag"}) {
				o.addProperty(field, Store.s(q, field));
			}
			JsonArray answers = new JsonArray();
			for (JsonObject a : AskEndpoints.answers(q)) {
				answers.add(AskEndpoints.answer(a, uid));
			}
			o.addProperty("count_answer", String.valueOf(answers.size()));
			o.add("author_info", HomeEndpoints.author(user(uid), uid));
			o.add("answer_list", answers);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("question_list", list);
		return Reply.ok(data);
	}

	/** Others' comments on uid's answers (type 1) and replies to uid's comments (type 2) that uid hasn't hidden. */
	static Reply qnaCommented(Req req) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("answer_comments"), "add_time")) {
			JsonObject answer = store().find("answers", "answer_id", Store.s(c, "answer_id"));
			JsonObject parent = store().find("answer_comments", "comment_id", Store.s(c, "parent_comment_id"));
			if (!uid.equals(Store.s(c, "uid")) && !Store.has(user(uid), "hidden_qna_commented", Store.s(c, "comment_id"))
					&& (uid.equals(Store.s(answer, "uid")) || uid.equals(Store.s(parent, "uid")))) {
				rows.add(c);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : read(Store.page(rows, req.num("start", 0), req.num("row", 10)))) {
			JsonObject answer = store().find("answers", "answer_id", Store.s(c, "answer_id"));
			JsonObject parent = store().find("answer_comments", "comment_id", Store.s(c, "parent_comment_id"));
			JsonObject o = new JsonObject();
			o.addProperty("question_id", Store.s(answer, "question_id"));
			o.addProperty("answer_id", Store.s(answer, "answer_id"));
			o.add("my_user_info", HomeEndpoints.author(user(uid), uid));
			o.add("comment_author_info", HomeEndpoints.author(user(Store.s(c, "uid")), uid));
			o.addProperty("answer_content", Store.s(answer, "answer_content"));
			o.addProperty("answer_add_time", Store.s(answer, "add_time"));
			o.addProperty("comment_content", Store.s(c, "comment_content"));
			o.addProperty("parent_comment_content", Store.s(parent, "comment_content"));
			o.addProperty("parent_comment_add_time", Store.s(parent, "add_time"));
			o.addProperty("add_time", Store.s(c, "add_time"));
			o.addProperty("comment_type", uid.equals(Store.s(parent, "uid")) ? "2" : "1");
			o.addProperty("comment_id", Store.s(c, "comment_id"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** Others' answers to uid's questions that uid hasn't hidden, newest first by start/row. */
	static Reply qnaAnswered(Req req) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : HomeEndpoints.newest(store().table("answers"), "add_time")) {
			JsonObject question = store().find("questions", "question_id", Store.s(a, "question_id"));
			if (!uid.equals(Store.s(a, "uid")) && uid.equals(Store.s(question, "uid"))
					&& !Store.has(user(uid), "hidden_qna_answered", Store.s(a, "answer_id"))) {
				rows.add(a);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject a : read(Store.page(rows, req.num("start", 0), req.num("row", 10)))) {
			JsonObject question = store().find("questions", "question_id", Store.s(a, "question_id"));
			JsonObject o = new JsonObject();
			o.addProperty("question_id", Store.s(question, "question_id"));
			o.addProperty("answer_id", Store.s(a, "answer_id"));
			o.addProperty("question_content", Store.s(question, "question_content"));
			o.add("my_user_info", HomeEndpoints.author(user(uid), uid));
			o.add("answer_author_info", HomeEndpoints.author(user(Store.s(a, "uid")), uid));
			o.addProperty("answer_content", Store.s(a, "answer_content"));
			o.addProperty("question_add_time", Store.s(question, "add_time"));
			o.addProperty("add_time", Store.s(a, "add_time"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** Keeps the id among the user's hidden ones of a list, which then leaves that list. */
	static Reply hide(Req req, String field, String idField) {
		JsonObject me = user(req.p("uid"));
		String id = req.p(idField);
		if (me == null || id == null || id.isEmpty()) {
			return Reply.code("-1");
		}
		if (!Store.has(me, field, id)) {
			listField(me, field).add(id);
		}
		return Reply.ok("success");
	}

	private static JsonArray listField(JsonObject user, String field) {
		if (!user.has(field)) {
			user.add(field, new JsonArray());
		}
		return user.getAsJsonArray(field);
	}

	private static JsonObject article(JsonObject comment) {
		return store().find("articles", "article_id", Store.s(comment, "article_id"));
	}

	/** The rows, now read. */
	private static List<JsonObject> read(List<JsonObject> rows) {
		for (JsonObject row : rows) {
			row.addProperty("isnew", "0");
		}
		return rows;
	}

	private static boolean isNew(JsonObject row) {
		return !"0".equals(Store.s(row, "isnew"));
	}

	/** mention_uids is stored comma-separated, as the app sends it; the lists read uids and nicknames "|"-separated. */
	private static boolean mentions(JsonObject row, String uid) {
		return Arrays.asList(Store.s(row, "mention_uids").split(",")).contains(uid);
	}

	private static void mentionFields(JsonObject o, String prefix, JsonObject row) {
		List<String> names = new ArrayList<>();
		for (String uid : Store.s(row, "mention_uids").split(",")) {
			names.add(Store.s(user(uid), "nickname"));
		}
		o.addProperty(prefix + "uids", Store.s(row, "mention_uids").replace(",", "|"));
		o.addProperty(prefix + "nicknames", String.join("|", names));
	}

	private static void from(JsonObject o, String uid) {
		o.addProperty("from_uid", uid);
		o.addProperty("from_nickname", Store.s(user(uid), "nickname"));
		o.addProperty("from_avatar", Store.s(user(uid), "avatar"));
	}
}
