// Stand-in server endpoints of the product tab and its filter menu: categories, brands, functions (product tags),
// the product list, the banner slides and the shops of a city.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class ProductEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "prod_cate_api/cate_list", ProductEndpoints::cateList);
		StubServer.route(API + "prod_brand_api/brand_list", ProductEndpoints::brandList);
		StubServer.route(API + "prod_tag_api/tag_list", ProductEndpoints::tagList);
		StubServer.route(API + "product_api/product_list", ProductEndpoints::productList);
		StubServer.route(API + "lbs_api/slide_list", ProductEndpoints::slideList);
		StubServer.route(API + "lbs_api/shops_list", ProductEndpoints::shopsList);
	}

	static Store store() {
		return StubServer.state();
	}

	/** The products that the filters brand_id, cate_id (a category or its parent) and tag_id, where given, all allow. */
	static List<JsonObject> products(Req req) {
		String brand = req.p("brand_id");
		String cate = req.p("cate_id");
		String tag = req.p("tag_id");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : store().table("products")) {
			String pc = Store.s(p, "cate_id");
			String parent = Store.s(store().find("product_categories", "id", pc), "parentCateId");
			if ((empty(brand) || brand.equals(Store.s(p, "brand_id"))) && (empty(cate) || cate.equals(pc) || cate.equals(parent))
					&& (empty(tag) || Store.has(p, "tag_ids", tag))) {
				rows.add(p);
			}
		}
		return rows;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean filtered(Req req) {
		return !empty(req.p("brand_id")) || !empty(req.p("cate_id")) || !empty(req.p("tag_id"));
	}

	/** The top categories by sort, each with its sub_cates; with a filter, only the categories that hold products it allows. */
	static Reply cateList(Req req) {
		boolean filtered = filtered(req);
		List<JsonObject> products = products(req);
		List<JsonObject> cates = new ArrayList<>(store().table("product_categories"));
		cates.sort(Comparator.comparingLong(c -> Store.num(c, "sort")));
		JsonArray list = new JsonArray();
		for (JsonObject top : cates) {
			if (!"0".equals(Store.s(top, "parentCateId"))) {
				continue;
			}
			JsonArray subs = new JsonArray();
			for (JsonObject sub : cates) {
				if (Store.s(top, "id").equals(Store.s(sub, "parentCateId")) && (!filtered || hasProduct(products, "cate_id", Store.s(sub, "id")))) {
					subs.add(category(sub, new JsonArray()));
				}
			}
			if (!filtered || subs.size() > 0 || hasProduct(products, "cate_id", Store.s(top, "id"))) {
				list.add(category(top, subs));
			}
		}
		return Reply.ok(list);
	}

	private static boolean hasProduct(List<JsonObject> products, String field, String value) {
		for (JsonObject p : products) {
			if (Store.s(p, field).equals(value) || Store.has(p, field, value)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject category(JsonObject c, JsonArray subs) {
		JsonObject o = new JsonObject();
		o.addProperty("cate_id", Store.s(c, "id"));
		o.addProperty("cate_name", Store.s(c, "name"));
		o.addProperty("cate_icon", Store.s(c, "cateIcon"));
		o.addProperty("cate_sort", Store.num(c, "sort"));
		o.addProperty("parent_cate_id", Store.s(c, "parentCateId"));
		o.add("sub_cates", subs);
		return o;
	}

	/** The brands (with a filter, those of the products it allows), by pyName for order=py, else by enName. */
	static Reply brandList(Req req) {
		List<JsonObject> products = products(req);
		List<JsonObject> brands = new ArrayList<>();
		for (JsonObject b : store().table("brands")) {
			if (!filtered(req) || hasProduct(products, "brand_id", Store.s(b, "id"))) {
				brands.add(b);
			}
		}
		String key = "py".equals(req.p("order")) ? "pyName" : "enName";
		brands.sort(Comparator.comparing(b -> Store.s(b, key).toLowerCase()));
		return Reply.ok(brands);
	}

	/** The functions (product tags; with a filter, those of the products it allows), as {id, name}. */
	static Reply tagList(Req req) {
		List<JsonObject> products = products(req);
		JsonArray list = new JsonArray();
		for (JsonObject t : store().table("product_tags")) {
			if (!filtered(req) || hasProduct(products, "tag_ids", Store.s(t, "tag_id"))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.s(t, "tag_id"));
				o.addProperty("name", Store.s(t, "tag_name"));
				list.add(o);
			}
		}
		return Reply.ok(list);
	}

	/** The products the filters allow, by start/row, with the stars of their comments. */
	static Reply productList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject p : Store.page(products(req), req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"prod_id", "prod_name", "prod_pic", "prod_price", "prod_func", "buy_url"}) {
				o.addProperty(field, Store.s(p, field));
			}
			long stars = 0;
			int times = 0;
			for (JsonObject c : store().table("product_comments")) {
				if (Store.s(p, "prod_id").equals(Store.s(c, "prod_id"))) {
					stars += Store.num(c, "star");
					times++;
				}
			}
			o.addProperty("total_stars", String.valueOf(stars));
			o.addProperty("star_times", String.valueOf(times));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** The banner slides of the product tab. */
	static Reply slideList(Req req) {
		return Reply.ok(store().table("slides"));
	}

	/** data.datas: the shops of local_city by page (from 1) and row; with center "lng,lat", the nearest first and each one's _distance in metres. */
	static Reply shopsList(Req req) {
		String city = String.valueOf(req.p("local_city"));
		return shops(req, s -> city.equals(Store.s(s, "shop_city")));
	}

	/** data.datas: the shops that which allows, as shopsList gives them. */
	static Reply shops(Req req, Predicate<JsonObject> which) {
		double[] center = point(req.p("center"));
		List<JsonObject> shops = new ArrayList<>();
		for (JsonObject s : store().table("shops")) {
			if (which.test(s)) {
				shops.add(s);
			}
		}
		if (center != null) {
			shops.sort(Comparator.comparingDouble(s -> metres(center, point(Store.s(s, "location")))));
		}
		int row = req.num("row", 10);
		JsonArray datas = new JsonArray();
		for (JsonObject s : Store.page(shops, (req.num("page", 1) - 1) * row, row)) {
			JsonObject o = new JsonObject();
			o.addProperty("_id", Store.s(s, "shop_id"));
			o.addProperty("_name", Store.s(s, "shop_name"));
			o.addProperty("_address", Store.s(s, "shop_address"));
			o.addProperty("_location", Store.s(s, "location"));
			for (String field : new String[] {"shop_id", "branch_id", "shop_city", "consumption", "discount_title", "main_pic", "shop_intro"}) {
				o.addProperty(field, Store.s(s, field));
			}
			JsonArray images = new JsonArray();
			images.add(Store.s(s, "shop_pic"));
			o.add("_image", images);
			if (center != null) {
				o.addProperty("_distance", String.valueOf(Math.round(metres(center, point(Store.s(s, "location"))))));
			}
			datas.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("datas", datas);
		return Reply.ok(data);
	}

	/** "lng,lat" as {lng, lat}, or null. */
	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (Exception e) {
			return null;
		}
	}

	/** The great-circle distance between two points, in metres. */
	private static double metres(double[] a, double[] b) {
		if (b == null) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
