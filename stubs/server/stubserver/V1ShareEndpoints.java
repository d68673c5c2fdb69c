// Stand-in server endpoints of the older version's shares, /v1/colonel.php (R.string.colonel_baseurl): the looks
// ("clothe") and makeup shares ("makeup") of data/shares.json, their categories, the page where one is bought, and
// a share's comments.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class V1ShareEndpoints {

	static void register() {
		StubServer.route("/v1/colonel.php?mod=list", V1ShareEndpoints::list);
		StubServer.route("/v1/colonel.php?mod=cate", V1ShareEndpoints::cate);
		StubServer.route("/v1/colonel.php?mod=buy", V1ShareEndpoints::buy);
		StubServer.route("/v1/colonel.php?mod=post", V1ShareEndpoints::posts);
	}

	static List<JsonObject> shares(String kind) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : StubServer.state().table("v1_shares")) {
			if (Store.s(row, "kind").equals(kind)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** "no" or nothing leaves a filter out. */
	static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("no");
	}

	/**
	 * One page (start, rows) of a kind's shares, filtered by category (cate, second_cate) and keyword (in the title or
	 * the text); sort 1 puts the newest first, sort 2 the best graded, any other keeps the stored order.
	 */
	static Reply list(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : shares(String.valueOf(req.p("type")))) {
			String keyword = req.p("keyword");
			if ((!given(req.p("cate")) || Store.s(row, "cosmetics_type").equals(req.p("cate")))
					&& (!given(req.p("second_cate")) || Store.s(row, "cosmetics_type1").equals(req.p("second_cate")))
					&& (!given(keyword) || Store.s(row, "title").contains(keyword) || Store.s(row, "content").contains(keyword))) {
				rows.add(row);
			}
		}
		if ("1".equals(req.p("sort"))) {
			rows.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, "age")).reversed());
		} else if ("2".equals(req.p("sort"))) {
			rows.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, "cosmetics_grade")).reversed());
		}
		return content(Store.page(rows, req.num("start", 0), req.num("rows", 12)));
	}

	/** A kind's categories in the order they first appear: title the category, type its sub-categories joined by "--". */
	static Reply cate(Req req) {
		Map<String, Set<String>> cates = new LinkedHashMap<>();
		for (JsonObject row : shares(String.valueOf(req.p("type")))) {
			cates.computeIfAbsent(Store.s(row, "cosmetics_type"), k -> new LinkedHashSet<>()).add(Store.s(row, "cosmetics_type1"));
		}
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<String, Set<String>> c : cates.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("title", c.getKey());
			o.addProperty("type", String.join("--", c.getValue()));
			rows.add(o);
		}
		return content(rows);
	}

	/** The page that offers one share's things for sale. */
	static Reply buy(Req req) {
		JsonObject row = StubServer.state().find("v1_shares", "id", String.valueOf(req.p("id")));
		if (row == null) {
			return Reply.notFound();
		}
		String html = "<html><head><title>去购买：" + Store.s(row, "title") + "</title></head><body><h3>" + Store.s(row, "title")
				+ "</h3><p>参考价：" + Store.s(row, "type") + "元</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** One page (start, num) of a share's comments (id), with their count as response_num. */
	static Reply posts(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : StubServer.state().table("v1_share_posts")) {
			if (Store.s(row, "sid").equals(req.p("id"))) {
				rows.add(row);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("response_num", rows.size());
		o.add("content", StubServer.GSON.toJsonTree(Store.page(rows, req.num("start", 0), req.num("num", 10))));
		return Reply.json(o);
	}

	static Reply content(List<JsonObject> rows) {
		JsonObject o = new JsonObject();
		o.add("content", StubServer.GSON.toJsonTree(rows));
		return Reply.json(o);
	}
}
