// Stand-in server endpoints of the Q&A tab: the question list, newest or hottest first.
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
	}

	static Store store() {
		return StubServer.state();
	}

	/** data.question_list by start/row: order "hot" puts the most answered (then most viewed) first, else the newest. */
	static Reply questionList(Req req) {
		String uid = req.p("uid");
		List<JsonObject> rows = HomeEndpoints.newest(store().table("questions"), "add_time");
		if ("hot".equals(req.p("order"))) {
			rows.sort(Comparator.comparingInt((JsonObject q) -> answers(q).size())
					.thenComparingLong(q -> Store.num(q, "count_view")).reversed());
		}
		JsonArray list = new JsonArray();
		for (JsonObject q : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"question_id", "uid", "question_content", "attach_pics", "add_time", "count_view", "top_flag"}) {
				o.addProperty(field, Store.s(q, field));
			}
			List<JsonObject> answers = answers(q);
			o.addProperty("count_answer", String.valueOf(answers.size()));
			o.add("author_info", HomeEndpoints.author(store().find("users", "uid", Store.s(q, "uid")), uid));
			JsonArray answerList = new JsonArray();
			for (JsonObject a : answers) {
				answerList.add(answer(a, uid));
			}
			o.add("answer_list", answerList);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("question_list", list);
		return Reply.ok(data);
	}

	static List<JsonObject> answers(JsonObject question) {
		List<JsonObject> answers = new ArrayList<>();
		for (JsonObject a : store().table("answers")) {
			if (Store.s(question, "question_id").equals(Store.s(a, "question_id"))) {
				answers.add(a);
			}
		}
		return answers;
	}

	static JsonObject answer(JsonObject a, String uid) {
		JsonObject o = new JsonObject();
		for (String field : new String[] {"answer_id", "uid", "answer_content", "attach_pics", "add_time"}) {
			o.addProperty(field, Store.s(a, field));
		}
		int comments = 0;
		for (JsonObject c : store().table("answer_comments")) {
			if (Store.s(a, "answer_id").equals(Store.s(c, "answer_id"))) {
				comments++;
			}
		}
		o.addProperty("count_favor", String.valueOf(Store.list(a, "favors").size()));
		o.addProperty("count_comment", String.valueOf(comments));
		o.add("author_info", HomeEndpoints.author(store().find("users", "uid", Store.s(a, "uid")), uid));
		JsonObject flag = new JsonObject();
		flag.addProperty("is_favor", Store.has(a, "favors", uid) ? "1" : "0");
		o.add("user_flag", flag);
		return o;
	}
}
