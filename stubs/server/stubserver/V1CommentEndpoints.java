// Stand-in server endpoints of the older version's product reviews, /v1/comment.php?mod=...: the product categories
// and their sub-categories with their product counts, a sub-category's products, the product search, a product's
// comments, and posting one.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class V1CommentEndpoints {
	static final String PATH = "/v1/comment.php?mod=";

	static void register() {
		StubServer.route(PATH + "cate1", req -> categories(null));
		StubServer.route(PATH + "cate2", req -> categories(req.p("name1")));
		StubServer.route(PATH + "product_list", V1CommentEndpoints::productList);
		StubServer.route(PATH + "search", V1CommentEndpoints::search);
		StubServer.route(PATH + "list", V1CommentEndpoints::comments);
		StubServer.route(PATH + "post", V1CommentEndpoints::post);
	}

	static Store store() {
		return StubServer.state();
	}

	/** {"universityList": {name: product count}}: the categories, or the sub-categories of one ("" when unknown). */
	static Reply categories(String cate1) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject p : store().table("v1_comment_products")) {
			if (cate1 == null) {
				counts.merge(Store.s(p, "cate1"), 1, Integer::sum);
			} else if (Store.s(p, "cate1").equals(cate1.trim())) {
				counts.merge(Store.s(p, "cate2"), 1, Integer::sum);
			}
		}
		JsonObject o = new JsonObject();
		o.add("universityList", StubServer.GSON.toJsonTree(counts));
		return Reply.json(o);
	}

	static Reply productList(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : store().table("v1_comment_products")) {
			if (Store.s(p, "cate1").equals(req.p("name1")) && Store.s(p, "cate2").equals(req.p("name2"))) {
				rows.add(p);
			}
		}
		return content(rows, req);
	}

	/** Products whose name or brand holds the keyword. */
	static Reply search(Req req) {
		String q = String.valueOf(req.p("q")).trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : store().table("v1_comment_products")) {
			if (!q.isEmpty() && (Store.s(p, "cosmetics_name").contains(q) || Store.s(p, "cosmetics_brand").contains(q))) {
				rows.add(p);
			}
		}
		return content(rows, req);
	}

	/** {"content": [...]}: the page of products, each with "com" before its id, its comment count and its mean score. */
	static Reply content(List<JsonObject> rows, Req req) {
		JsonArray content = new JsonArray();
		for (JsonObject p : Store.page(rows, req.num("start", 0), req.num("rows", 10))) {
			JsonObject item = p.deepCopy();
			item.addProperty("id", "com" + Store.s(p, "id"));
			List<JsonObject> comments = commentsOf(Store.s(p, "id"));
			long sum = 0, scored = 0;
			for (JsonObject c : comments) {
				sum += Store.num(c, "user_score");
				scored += Store.num(c, "user_score") > 0 ? 1 : 0;
			}
			item.addProperty("cosmetics_count", String.valueOf(comments.size()));
			item.addProperty("cosmetics_grade", scored == 0 ? "" : String.valueOf(sum / scored));
			content.add(item);
		}
		JsonObject o = new JsonObject();
		o.add("content", content);
		return Reply.json(o);
	}

	static List<JsonObject> commentsOf(String pid) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : store().table("v1_comments")) {
			if (Store.s(c, "pid").equals(pid)) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** A product's comments, newest first. */
	static Reply comments(Req req) {
		List<JsonObject> rows = commentsOf(String.valueOf(req.p("id")));
		java.util.Collections.reverse(rows);
		JsonArray content = new JsonArray();
		for (JsonObject c : Store.page(rows, req.num("start", 0), req.num("rows", 10))) {
			content.add(c);
		}
		JsonObject o = new JsonObject();
		o.add("content", content);
		return Reply.json(o);
	}

	/** "1" when the comment is kept; "-1" without a user, a text or a known product. */
	static Reply post(Req req) {
		String pid = req.p("pid"), user = req.p("user"), message = req.p("message");
		if (user == null || user.isEmpty() || "null".equals(user) || message == null || message.trim().isEmpty()
				|| store().find("v1_comment_products", "id", String.valueOf(pid)) == null) {
			return Reply.text("-1");
		}
		JsonObject c = new JsonObject();
		c.addProperty("pid", pid);
		c.addProperty("user", user);
		c.addProperty("comment", message.trim());
		float score;
		try {
			score = Float.parseFloat(req.p("user_score"));
		} catch (Exception e) {
			score = 0;
		}
		c.addProperty("user_score", String.valueOf(Math.round(score)));
		store().table("v1_comments").add(c);
		return Reply.text("1");
	}
}
