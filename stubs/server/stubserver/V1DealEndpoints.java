// Stand-in server endpoints of the older version's group buys, try-outs and topics (api.makeup.example/v1): paged
// lists filtered by city, brand, status and search words, the city and brand lists, the click counters, the topics and
// each topic's articles. Rows come out in the fields of the app's ColonelInfo.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class V1DealEndpoints {
	static final String V1 = "/v1/";
	/** The ColonelInfo fields a row carries. */
	static final String[] FIELDS = {"id", "title", "type", "type1", "isNew", "img", "cosmetics_imgurl", "cosmetics_name",
			"cosmetics_type", "cosmetics_type1", "cosmetics_brand", "cosmetics_price", "cosmetics_grade", "content", "age", "buytime"};

	static void register() {
		StubServer.route(V1 + "groupbuy.php?mod=list", req -> deals(req, "v1_groupbuys", req.p("city"), req.p("groupBuySearch")));
		StubServer.route(V1 + "groupbuy.php?mod=city", V1DealEndpoints::cities);
		StubServer.route(V1 + "groupbuy.php?mod=count", req -> count("groupbuy:" + req.p("item_url")));
		StubServer.route(V1 + "try.php?mod=list", req -> deals(req, "v1_tries", null, req.p("trySearch")));
		StubServer.route(V1 + "try.php?mod=brand", V1DealEndpoints::brands);
		StubServer.route(V1 + "try.php?mod=count", req -> count("try:" + req.p("item_url")));
		StubServer.route(V1 + "topic.php?mod=cate", req -> content(store().table("v1_topics")));
		StubServer.route(V1 + "topic.php?mod=list", V1DealEndpoints::articles);
	}

	static Store store() {
		return StubServer.state();
	}

	static Reply content(List<JsonObject> rows) {
		JsonArray content = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject o = new JsonObject();
			for (String field : FIELDS) {
				if (row.has(field)) {
					o.add(field, row.get(field));
				}
			}
			content.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("content", content);
		return Reply.json(o);
	}

	/** "全部", "全国", "null" or nothing mean no filter. */
	static boolean any(String value) {
		return value == null || value.isEmpty() || "null".equals(value) || "全部".equals(value) || "全国".equals(value);
	}

	/** A row of its own city, or of 全国, is in every chosen city; no city chosen takes every row. */
	static boolean inCity(String chosen, String own) {
		return any(chosen) || "全国".equals(own) || chosen.equals(own);
	}

	/**
	 * A page (start, rows) of the deals still running ("已结束" asks for those whose end date has passed), in the city
	 * (or the whole country), of the brand and with the search words in the title.
	 */
	static Reply deals(Req req, String table, String city, String words) {
		boolean ended = "已结束".equals(req.p("doing"));
		String today = LocalDate.now().toString();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store().table(table)) {
			if (Store.s(row, "buytime").compareTo(today) < 0 == ended
					&& inCity(city, Store.s(row, "city"))
					&& (any(req.p("brand")) || req.p("brand").equals(Store.s(row, "brand")))
					&& (any(words) || Store.s(row, "title").contains(words))) {
				rows.add(row);
			}
		}
		return content(Store.page(rows, req.num("start", 0), req.num("rows", 10)));
	}

	/** The cities that have group buys of their own, each once, as {title}. */
	static Reply cities(Req req) {
		Set<String> cities = new LinkedHashSet<>();
		for (JsonObject row : store().table("v1_groupbuys")) {
			if (!"全国".equals(Store.s(row, "city"))) {
				cities.add(Store.s(row, "city"));
			}
		}
		return titles(cities);
	}

	/** The brands of the try-outs (q=try) or of the group buys (q=groupbuy), each once, as {title}. */
	static Reply brands(Req req) {
		Set<String> brands = new LinkedHashSet<>();
		for (JsonObject row : store().table("groupbuy".equals(req.p("q")) ? "v1_groupbuys" : "v1_tries")) {
			brands.add(Store.s(row, "brand"));
		}
		return titles(brands);
	}

	static Reply titles(Set<String> titles) {
		List<JsonObject> rows = new ArrayList<>();
		for (String title : titles) {
			JsonObject o = new JsonObject();
			o.addProperty("title", title);
			rows.add(o);
		}
		return content(rows);
	}

	/** Counts a click through to a deal's page; the answer is the new count. */
	static Reply count(String key) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("count", store().count(key));
		return Reply.json(o);
	}

	/** A page of the topic's articles (cid), those with the search words (q) in the title when there are some. */
	static Reply articles(Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store().table("v1_topic_articles")) {
			if (Store.s(row, "cid").equals(req.p("cid")) && (any(req.p("q")) || Store.s(row, "title").contains(req.p("q")))) {
				rows.add(row);
			}
		}
		return content(Store.page(rows, req.num("start", 0), req.num("rows", 10)));
	}
}
