// Stand-in server endpoints of the older version's makeup classes (school.php and product.php's cate2/list2, the
// men's zone included) and outfit matching (clothe.php): categories with their counts, paged lists and searches,
// computed from the v1_classes and v1_clothes tables.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class V1ClassEndpoints {

	static final String API = "/v1/";

	static void register() {
		StubServer.route(API + "school.php?mod=city_cate", req -> counts("v1_classes", "name1", r -> true));
		StubServer.route(API + "product.php?mod=cate2", req -> counts("v1_classes", "name2", r -> is(r, "name1", req.p("name1"))));
		StubServer.route(API + "product.php?mod=list2", req -> rows(req, "v1_classes",
				r -> is(r, "name1", req.p("name1")) && is(r, "name2", req.p("name2"))));
		StubServer.route(API + "school.php?mod=by_cate", req -> rows(req, "v1_classes", r -> is(r, "name1", req.p("name"))));
		StubServer.route(API + "school.php?mod=search", req -> rows(req, "v1_classes", titled(req.p("name"))));
		StubServer.route(API + "clothe.php?mod=cate1", req -> counts("v1_clothes", "cate", r -> true));
		StubServer.route(API + "clothe.php?mod=list", V1ClassEndpoints::clothes);
		StubServer.route(API + "clothe.php?mod=search", req -> rows(req, "v1_clothes", titled(req.p("q"))));
	}

	static boolean is(JsonObject row, String field, String value) {
		return Store.s(row, field).equals(value);
	}

	static Predicate<JsonObject> titled(String words) {
		return r -> words != null && !words.isEmpty() && Store.s(r, "title").contains(words);
	}

	/** {"universityList": {value of the field: rows with it}}, in the table's order, of the rows that match. */
	static Reply counts(String table, String field, Predicate<JsonObject> match) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject r : StubServer.state().table(table)) {
			if (match.test(r)) {
				counts.merge(Store.s(r, field), 1, Integer::sum);
			}
		}
		JsonObject o = new JsonObject();
		o.add("universityList", StubServer.GSON.toJsonTree(counts));
		return Reply.json(o);
	}

	/** {"content": [...]}: the page (start, rows) of the rows that match. */
	static Reply rows(Req req, String table, Predicate<JsonObject> match) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject r : StubServer.state().table(table)) {
			if (match.test(r)) {
				found.add(r);
			}
		}
		JsonObject o = new JsonObject();
		o.add("content", StubServer.GSON.toJsonTree(Store.page(found, req.num("start", 0), req.num("rows", 10))));
		return Reply.json(o);
	}

	/**
	 * The outfits of a category or a sub-category; the name 分类 lists the categories themselves, each with its
	 * sub-categories joined by "--" in type.
	 */
	static Reply clothes(Req req) {
		String name = req.p("name");
		if (!"分类".equals(name)) {
			return rows(req, "v1_clothes", r -> is(r, "cate", name) || is(r, "sub", name));
		}
		Map<String, List<String>> subs = new LinkedHashMap<>();
		for (JsonObject r : StubServer.state().table("v1_clothes")) {
			List<String> list = subs.computeIfAbsent(Store.s(r, "cate"), k -> new ArrayList<>());
			if (!list.contains(Store.s(r, "sub"))) {
				list.add(Store.s(r, "sub"));
			}
		}
		List<JsonObject> cates = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : subs.entrySet()) {
			JsonObject c = new JsonObject();
			c.addProperty("id", "cate" + (cates.size() + 1));
			c.addProperty("title", e.getKey());
			c.addProperty("type", String.join("--", e.getValue()));
			cates.add(c);
		}
		JsonObject o = new JsonObject();
		o.add("content", StubServer.GSON.toJsonTree(cates));
		return Reply.json(o);
	}
}
