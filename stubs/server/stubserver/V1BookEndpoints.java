// Stand-in server endpoints of the older version's book shelf and nearby agents (/v1/book.php, /v1/agent.php): the book
// list by page, search word, category, state (running or ended by its end date) and region (a book for 全国 is in
// every region), the categories, a book's download (its text; the count goes up), and the agents
// within a range of the device's position, nearest first, with their distance in km.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class V1BookEndpoints {

	static void register() {
		StubServer.route("/v1/book.php", V1BookEndpoints::book);
		StubServer.route("/v1/agent.php", V1BookEndpoints::agent);
	}

	static Store store() {
		return StubServer.state();
	}

	static Reply book(Req req) {
		switch (String.valueOf(req.p("mod"))) {
		case "list":
			return books(req);
		case "cate":
			return cates("books", "cate");
		case "down":
			return down(req);
		default:
			return Reply.notFound();
		}
	}

	static Reply agent(Req req) {
		switch (String.valueOf(req.p("mod"))) {
		case "list":
			return agents(req);
		case "cate":
			return cates("agents", "ticket_remark");
		default:
			return Reply.notFound();
		}
	}

	/** "全部" or no value matches every row. */
	static boolean any(String v) {
		return v == null || v.isEmpty() || v.equals("全部");
	}

	static Reply content(List<JsonObject> rows) {
		JsonObject o = new JsonObject();
		o.add("content", StubServer.GSON.toJsonTree(rows));
		return Reply.json(o);
	}

	static Reply books(Req req) {
		String q = req.p("q"), cate = req.p("cate"), region = req.p("region");
		boolean ended = "已结束".equals(req.p("state"));
		String today = LocalDate.now().toString();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : store().table("books")) {
			if ((any(q) || Store.s(b, "name").contains(q)) && (any(cate) || Store.s(b, "cate").equals(cate))
					&& Store.s(b, "endtime").compareTo(today) < 0 == ended
					&& V1DealEndpoints.inCity(region, Store.s(b, "region"))) {
				JsonObject row = b.deepCopy();
				row.remove("text");
				rows.add(row);
			}
		}
		return content(Store.page(rows, req.num("start", 0), req.num("rows", 10)));
	}

	static Reply cates(String table, String field) {
		Set<String> names = new LinkedHashSet<>();
		for (JsonObject row : store().table(table)) {
			names.add(Store.s(row, field));
		}
		JsonObject o = new JsonObject();
		o.add("content", StubServer.GSON.toJsonTree(names));
		return Reply.json(o);
	}

	static synchronized Reply down(Req req) {
		JsonObject b = store().find("books", "id", String.valueOf(req.p("id")));
		if (b == null) {
			return Reply.notFound();
		}
		b.addProperty("down_count", Store.num(b, "down_count") + 1);
		return Reply.text(Store.s(b, "text"));
	}

	/** Distance in km on the sphere between two points in degrees. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static Reply agents(Req req) {
		double lat, lng, range;
		try {
			lat = Double.parseDouble(req.p("lat"));
			lng = Double.parseDouble(req.p("lng"));
			range = Double.parseDouble(req.p("range"));
		} catch (Exception e) {
			return Reply.text("-1");
		}
		String cate = req.p("cate");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : store().table("agents")) {
			String[] c = Store.s(a, "coords").split(",");
			double d = km(lat, lng, Double.parseDouble(c[0]), Double.parseDouble(c[1]));
			if (d <= range && (any(cate) || Store.s(a, "ticket_remark").equals(cate))) {
				JsonObject row = a.deepCopy();
				row.addProperty("bbdtek_distance", String.format(java.util.Locale.ROOT, "%.3f", d));
				rows.add(row);
			}
		}
		rows.sort((x, y) -> Double.compare(Double.parseDouble(Store.s(x, "bbdtek_distance")),
				Double.parseDouble(Store.s(y, "bbdtek_distance"))));
		return content(Store.page(rows, req.num("start", 0), req.num("rows", 10)));
	}
}
