// Stand-in server endpoints of the Q&A tab: the question lists and search, a question with its answers, asking,
// answering, liking an answer (logged in or not), and the comments on an answer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class AskEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "qna_api/index", AskEndpoints::questionList);
		StubServer.route(API + "qna_api/similar_question", AskEndpoints::search);
		StubServer.route(API + "search_api/question_search", AskEndpoints::search);
		StubServer.route(API + "search_api/qna_keyword", AskEndpoints::keywords);
		StubServer.route(API + "qna_question_api/question_tag_list", AskEndpoints::tagList);
		StubServer.route(API + "qna_question_api/index", AskEndpoints::questionInfo);
		StubServer.route(API + "qna_question_api/answer", AskEndpoints::answerList);
		StubServer.route(API + "qna_question_api/add_question", AskEndpoints::addQuestion);
		StubServer.route(API + "qna_question_api/add_answer", AskEndpoints::addAnswer);
		StubServer.route(API + "qna_question_api/toggle_answer_favor", AskEndpoints::toggleFavor);
		StubServer.route(API + "not_login_api/qna_answer_add_favor", req -> guestFavor(req, 1));
		StubServer.route(API + "not_login_api/qna_answer_cancel_favor", req -> guestFavor(req, -1));
		StubServer.route(API + "qna_comment_api/add_comment", AskEndpoints::addComment);
		StubServer.route(API + "qna_comment_api/comment_list", AskEndpoints::commentList);
	}

	static Store store() {
		return StubServer.state();
	}

	/** data.question_list by start/row: order "hot" puts the most answered (then most viewed) first, else the newest. */
	static Reply questionList(Req req) {
		List<JsonObject> rows = HomeEndpoints.newest(store().table("questions"), "add_time");
		if ("hot".equals(req.p("order"))) {
			rows.sort(Comparator.comparingInt((JsonObject q) -> answers(q).size())
					.thenComparingLong(q -> Store.num(q, "count_view")).reversed());
		}
		return questions(rows, req);
	}

	/** data.question_list of the questions, newest first, whose text holds the keyword (question_like) or whose tag is named so. */
	static Reply search(Req req) {
		String key = req.p("keyword") != null ? req.p("keyword") : req.p("question_like");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject q : HomeEndpoints.newest(store().table("questions"), "add_time")) {
			boolean tagged = false;
			for (JsonObject t : store().table("question_tags")) {
				tagged |= Store.s(t, "tag_name").equals(key) && Store.has(q, "tag_ids", Store.s(t, "tag_id"));
			}
			if (key != null && !key.isEmpty() && (tagged || Store.s(q, "question_content").contains(key))) {
				rows.add(q);
			}
		}
		return questions(rows, req);
	}

	static Reply questions(List<JsonObject> rows, Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject q : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			list.add(question(q, req.p("uid")));
		}
		JsonObject data = new JsonObject();
		data.add("question_list", list);
		return Reply.ok(data);
	}

	/** data.qna_keyword_list: the names of the question tags that questions carry. */
	static Reply keywords(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject t : store().table("question_tags")) {
			for (JsonObject q : store().table("questions")) {
				if (Store.has(q, "tag_ids", Store.s(t, "tag_id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("keyword", Store.s(t, "tag_name"));
					list.add(o);
					break;
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("qna_keyword_list", list);
		return Reply.ok(data);
	}

	/** data.tag_arr: the question tags by group name. */
	static Reply tagList(Req req) {
		JsonObject groups = new JsonObject();
		for (JsonObject t : store().table("question_tags")) {
			if (!groups.has(Store.s(t, "group"))) {
				groups.add(Store.s(t, "group"), new JsonArray());
			}
			JsonObject o = new JsonObject();
			o.addProperty("tag_id", Store.s(t, "tag_id"));
			o.addProperty("tag_name", Store.s(t, "tag_name"));
			groups.getAsJsonArray(Store.s(t, "group")).add(o);
		}
		JsonObject data = new JsonObject();
		data.add("tag_arr", groups);
		return Reply.ok(data);
	}

	/** data.question_info: the question by question_id, counted as viewed once more. */
	static Reply questionInfo(Req req) {
		JsonObject q = store().find("questions", "question_id", String.valueOf(req.p("question_id")));
		if (q == null) {
			return Reply.code("-1");
		}
		q.addProperty("count_view", String.valueOf(Store.num(q, "count_view") + 1));
		JsonObject data = new JsonObject();
		data.add("question_info", question(q, req.p("uid")));
		return Reply.ok(data);
	}

	/** data.answer_list of the question by start/row, the most liked first, each with its comments. */
	static Reply answerList(Req req) {
		JsonObject q = store().find("questions", "question_id", String.valueOf(req.p("question_id")));
		if (q == null) {
			return Reply.code("-1");
		}
		JsonArray list = new JsonArray();
		for (JsonObject a : Store.page(answers(q), req.num("start", 0), req.num("row", 10))) {
			list.add(answer(a, req.p("uid")));
		}
		JsonObject data = new JsonObject();
		data.add("answer_list", list);
		return Reply.ok(data);
	}

	/** Adds uid's question with its tag and uploaded photos; new_flag is "new" for uid's first question. */
	static Reply addQuestion(Req req) {
		String content = req.p("question_content");
		if (store().find("users", "uid", String.valueOf(req.p("uid"))) == null || content == null || content.trim().isEmpty()) {
			return Reply.code("-1");
		}
		String flag = store().find("questions", "uid", req.p("uid")) == null ? "new" : "0";
		JsonObject q = post("questions", "question_id", req);
		q.addProperty("question_content", content);
		JsonArray tags = new JsonArray();
		tags.add(String.valueOf(req.p("tag_id")));
		q.add("tag_ids", tags);
		q.addProperty("count_view", "0");
		q.addProperty("top_flag", "0");
		return posted(q, "question_id", flag);
	}

	/** Adds uid's answer to question_id with its uploaded photos; new_flag is "new" for uid's first answer to it. */
	static Reply addAnswer(Req req) {
		String content = req.p("answer_content");
		JsonObject q = store().find("questions", "question_id", String.valueOf(req.p("question_id")));
		if (q == null || store().find("users", "uid", String.valueOf(req.p("uid"))) == null || content == null || content.trim().isEmpty()) {
			return Reply.code("-1");
		}
		String flag = "new";
		for (JsonObject a : answers(q)) {
			flag = req.p("uid").equals(Store.s(a, "uid")) ? "0" : flag;
		}
		JsonObject a = post("answers", "answer_id", req);
		a.addProperty("question_id", req.p("question_id"));
		a.addProperty("answer_content", content);
		a.add("favors", new JsonArray());
		return posted(a, "answer_id", flag);
	}

	/** A new row of the table by uid now, with the next id, its mentions and the uploads kept as "|"-joined attach_pics. */
	static JsonObject post(String table, String idField, Req req) {
		JsonObject row = new JsonObject();
		row.addProperty(idField, String.valueOf(store().table(table).size() + 1));
		row.addProperty("uid", req.p("uid"));
		row.addProperty("mention_uids", req.p("mention_uids") == null ? "" : req.p("mention_uids"));
		List<String> pics = new ArrayList<>();
		for (StubServer.Upload file : req.files.values()) {
			pics.add(store().addUpload(file));
		}
		row.addProperty("attach_pics", String.join("|", pics));
		row.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		store().table(table).add(row);
		return row;
	}

	static Reply posted(JsonObject row, String idField, String flag) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("new_flag", flag);
		o.addProperty(idField, Store.s(row, idField));
		return Reply.json(o);
	}

	/** Adds or takes back uid's like of answer_id: data.last_operate_type and count_favor. */
	static Reply toggleFavor(Req req) {
		JsonObject a = store().find("answers", "answer_id", String.valueOf(req.p("answer_id")));
		String uid = req.p("uid");
		if (a == null || store().find("users", "uid", String.valueOf(uid)) == null) {
			return Reply.code("-1");
		}
		JsonArray favors = Store.list(a, "favors");
		boolean add = !Store.has(a, "favors", uid);
		if (add) {
			favors.add(uid);
		} else {
			for (int i = favors.size() - 1; i >= 0; i--) {
				if (uid.equals(favors.get(i).getAsString())) {
					favors.remove(i);
				}
			}
		}
		a.add("favors", favors);
		JsonObject data = new JsonObject();
		data.addProperty("last_operate_type", add ? "add_favor" : "cancel_favor");
		data.addProperty("count_favor", String.valueOf(favors(a)));
		return Reply.ok(data);
	}

	/** A like of answer_id by someone not logged in, or its taking back: data.count_favor. */
	static Reply guestFavor(Req req, int change) {
		JsonObject a = store().find("answers", "answer_id", String.valueOf(req.p("answer_id")));
		if (a == null) {
			return Reply.code("-1");
		}
		a.addProperty("guest_favors", String.valueOf(Math.max(0, Store.num(a, "guest_favors") + change)));
		JsonObject data = new JsonObject();
		data.addProperty("count_favor", String.valueOf(favors(a)));
		return Reply.ok(data);
	}

	/** Adds uid's comment on answer_id, a reply when parent_comment_id names one of its comments. */
	static Reply addComment(Req req) {
		JsonObject a = store().find("answers", "answer_id", String.valueOf(req.p("answer_id")));
		String content = req.p("comment_content");
		if (a == null || store().find("users", "uid", String.valueOf(req.p("uid"))) == null || content == null || content.trim().isEmpty()) {
			return Reply.code("-1");
		}
		String parent = req.p("parent_comment_id");
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", String.valueOf(store().table("answer_comments").size() + 1));
		c.addProperty("answer_id", req.p("answer_id"));
		c.addProperty("uid", req.p("uid"));
		c.addProperty("comment_content", content);
		c.addProperty("parent_comment_id", store().find("answer_comments", "comment_id", String.valueOf(parent)) == null ? "0" : parent);
		c.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		store().table("answer_comments").add(c);
		JsonObject data = new JsonObject();
		data.addProperty("comment_id", Store.s(c, "comment_id"));
		return Reply.ok(data);
	}

	/** data: the comments on answer_id, newest first, by start/row. */
	static Reply commentList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.page(comments(req.p("answer_id")), req.num("start", 0), req.num("row", 10))) {
			list.add(comment(c));
		}
		return Reply.ok(list);
	}

	/** A question as the lists and the detail read it, with its author and its answers. */
	static JsonObject question(JsonObject q, String uid) {
		JsonObject o = new JsonObject();
		for (String field : new String[] {"question_id", "uid", "question_content", "attach_pics", "add_time", "count_view", "top_flag", "mention_uids"}) {
			o.addProperty(field, Store.s(q, field));
		}
		List<String> nicknames = new ArrayList<>();
		for (String id : Store.s(q, "mention_uids").split("\\|")) {
			JsonObject user = store().find("users", "uid", id);
			if (user != null) {
				nicknames.add(Store.s(user, "nickname"));
			}
		}
		o.addProperty("mention_nicknames", String.join("|", nicknames));
		List<JsonObject> answers = answers(q);
		o.addProperty("count_answer", String.valueOf(answers.size()));
		o.add("author_info", HomeEndpoints.author(store().find("users", "uid", Store.s(q, "uid")), uid));
		JsonArray answerList = new JsonArray();
		for (JsonObject a : answers) {
			answerList.add(answer(a, uid));
		}
		o.add("answer_list", answerList);
		return o;
	}

	/** The answers of a question, the most liked first, then the oldest. */
	static List<JsonObject> answers(JsonObject question) {
		List<JsonObject> answers = new ArrayList<>();
		for (JsonObject a : store().table("answers")) {
			if (Store.s(question, "question_id").equals(Store.s(a, "question_id"))) {
				answers.add(a);
			}
		}
		answers.sort(Comparator.comparingLong((JsonObject a) -> -favors(a)).thenComparingLong(a -> Store.num(a, "add_time")));
		return answers;
	}

	static long favors(JsonObject a) {
		return Store.list(a, "favors").size() + Store.num(a, "guest_favors");
	}

	/** The comments on an answer, newest first. */
	static List<JsonObject> comments(String answerId) {
		List<JsonObject> comments = new ArrayList<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("answer_comments"), "add_time")) {
			if (Store.s(c, "answer_id").equals(answerId)) {
				comments.add(c);
			}
		}
		return comments;
	}

	/** A comment with its author's nickname and, for a reply, the nickname and uid of the comment it answers. */
	static JsonObject comment(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String field : new String[] {"comment_id", "answer_id", "comment_content", "uid", "add_time", "parent_comment_id"}) {
			o.addProperty(field, Store.s(c, field));
		}
		JsonObject parent = store().find("answer_comments", "comment_id", Store.s(c, "parent_comment_id"));
		o.addProperty("parent_comment_uid", Store.s(parent, "uid"));
		o.addProperty("nickname", Store.s(store().find("users", "uid", Store.s(c, "uid")), "nickname"));
		o.addProperty("parent_comment_nickname", Store.s(store().find("users", "uid", Store.s(parent, "uid")), "nickname"));
		return o;
	}

	static JsonObject answer(JsonObject a, String uid) {
		JsonObject o = new JsonObject();
		for (String field : new String[] {"answer_id", "uid", "answer_content", "attach_pics", "add_time"}) {
			o.addProperty(field, Store.s(a, field));
		}
		List<JsonObject> comments = comments(Store.s(a, "answer_id"));
		JsonArray commentList = new JsonArray();
		for (JsonObject c : comments) {
			commentList.add(comment(c));
		}
		o.addProperty("count_favor", String.valueOf(favors(a)));
		o.addProperty("count_comment", String.valueOf(comments.size()));
		o.add("comment_list", commentList);
		o.add("author_info", HomeEndpoints.author(store().find("users", "uid", Store.s(a, "uid")), uid));
		JsonObject flag = new JsonObject();
		flag.addProperty("is_favor", Store.has(a, "favors", uid) ? "1" : "0");
		o.add("user_flag", flag);
		return o;
	}
}
