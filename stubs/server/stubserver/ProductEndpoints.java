// Stand-in server endpoints of the product tab and its filter menu: categories, brands, functions (product tags),
// the product list and search, a product's detail, favourite and comments (list, post, likes logged in or out),
// the banner slides and the shops of a city.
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
		StubServer.route(API + "search_api/prod_search", ProductEndpoints::productSearch);
		StubServer.route(API + "product_api/index", ProductEndpoints::productDetail);
		StubServer.route(API + "product_api/toggle_favor", ProductEndpoints::toggleFavor);
		StubServer.route(API + "prod_comment_api/comment_list", ProductEndpoints::commentList);
		StubServer.route(API + "prod_comment_api/add_comment", ProductEndpoints::addComment);
		StubServer.route(API + "prod_comment_api/toggle_comment_favor", ProductEndpoints::toggleCommentFavor);
		StubServer.route(API + "not_login_api/prod_comment_add_favor", req -> guestFavor(req, 1));
		StubServer.route(API + "not_login_api/prod_comment_cancel_favor", req -> guestFavor(req, -1));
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
		return Reply.ok(items(Store.page(products(req), req.num("start", 0), req.num("row", 10))));
	}

	/** The products whose name, nickname, function or brand holds the keyword, by start/row. */
	static Reply productSearch(Req req) {
		String keyword = String.valueOf(req.p("keyword")).trim().toLowerCase();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : store().table("products")) {
			JsonObject b = store().find("brands", "id", Store.s(p, "brand_id"));
			String text = String.join(" ", Store.s(p, "prod_name"), Store.s(p, "prod_nickname"), Store.s(p, "prod_func"),
					Store.s(b, "zhName"), Store.s(b, "enName")).toLowerCase();
			if (!keyword.isEmpty() && text.contains(keyword)) {
				rows.add(p);
			}
		}
		return Reply.ok(items(Store.page(rows, req.num("start", 0), req.num("row", 10))));
	}

	private static JsonArray items(List<JsonObject> products) {
		JsonArray list = new JsonArray();
		for (JsonObject p : products) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"prod_id", "prod_name", "prod_pic", "prod_price", "prod_func", "buy_url"}) {
				o.addProperty(field, Store.s(p, field));
			}
			stars(p, o);
			list.add(o);
		}
		return list;
	}

	/** total_stars and star_times of a product, from its comments. */
	private static void stars(JsonObject p, JsonObject o) {
		long stars = 0;
		List<JsonObject> comments = comments(Store.s(p, "prod_id"));
		for (JsonObject c : comments) {
			stars += Store.num(c, "star");
		}
		o.addProperty("total_stars", String.valueOf(stars));
		o.addProperty("star_times", String.valueOf(comments.size()));
	}

	/** The comments of a product, newest first. */
	private static List<JsonObject> comments(String prodId) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : HomeEndpoints.newest(store().table("product_comments"), "add_time")) {
			if (prodId.equals(Store.s(c, "prod_id"))) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** A product's detail: its fields, images, the votes of its functions and whether uid keeps it as a favourite. */
	static Reply productDetail(Req req) {
		JsonObject p = store().find("products", "prod_id", String.valueOf(req.p("prod_id")));
		if (p == null) {
			return Reply.code("-1");
		}
		JsonObject o = new JsonObject();
		for (String field : new String[] {"prod_id", "prod_name", "prod_nickname", "prod_pic", "prod_price", "prod_func", "prod_usage",
				"prod_comp", "cate_id", "brand_id", "add_time", "prod_spec", "buy_url"}) {
			o.addProperty(field, Store.s(p, field));
		}
		o.addProperty("last_modify_time", Store.s(p, "add_time"));
		JsonObject good = store().find("goods", "prod_id", Store.s(p, "prod_id"));
		JsonObject exchange = good == null ? p : CoinEndpoints.good(good, String.valueOf(req.p("uid")));
		for (String field : new String[] {"exchange_max", "exchange_value", "already_order_num", "exchange_num"}) {
			o.addProperty(field, String.valueOf(Store.num(exchange, field)));
		}
		stars(p, o);
		o.add("prod_img_list", Store.list(p, "prod_img_list"));
		List<JsonObject> comments = comments(Store.s(p, "prod_id"));
		JsonArray tags = new JsonArray();
		for (JsonObject t : store().table("product_tags")) {
			if (Store.has(p, "tag_ids", Store.s(t, "tag_id"))) {
				int votes = 0;
				for (JsonObject c : comments) {
					votes += Store.has(c, "vote_tags", Store.s(t, "tag_id")) ? 1 : 0;
				}
				JsonObject tag = new JsonObject();
				tag.addProperty("tag_id", Store.s(t, "tag_id"));
				tag.addProperty("tag_name", Store.s(t, "tag_name"));
				tag.addProperty("count_vote", String.valueOf(votes));
				tag.addProperty("count_vote_total", String.valueOf(comments.size()));
				tags.add(tag);
			}
		}
		o.add("prod_tag_list", tags);
		o.add("user_flag", flag(Store.has(p, "favors", req.p("uid"))));
		return Reply.ok(o);
	}

	private static JsonObject flag(boolean favor) {
		JsonObject flag = new JsonObject();
		flag.addProperty("is_favor", favor ? "1" : "0");
		return flag;
	}

	/** Adds uid to the product's favourites, or takes it out when there. */
	static Reply toggleFavor(Req req) {
		JsonObject p = store().find("products", "prod_id", String.valueOf(req.p("prod_id")));
		String uid = req.p("uid");
		if (p == null || store().find("users", "uid", String.valueOf(uid)) == null) {
			return Reply.code("-1");
		}
		JsonObject data = toggle(p, "favors", uid);
		data.addProperty("prod_id", Store.s(p, "prod_id"));
		return Reply.ok(data);
	}

	/** Flips uid in a row's list field; data.last_operate_type says which way, count_favor the new count. */
	private static JsonObject toggle(JsonObject row, String field, String uid) {
		JsonArray list = Store.list(row, field);
		row.add(field, list);
		boolean had = Store.has(row, field, uid);
		if (had) {
			list.remove(new com.google.gson.JsonPrimitive(uid));
		} else {
			list.add(uid);
		}
		JsonObject data = new JsonObject();
		data.addProperty("last_operate_type", had ? "cancel_favor" : "add_favor");
		data.addProperty("count_favor", String.valueOf(favors(row)));
		return data;
	}

	private static long favors(JsonObject comment) {
		return Store.list(comment, "favors").size() + Store.num(comment, "guest_favors");
	}

	/** data.comment_list: a product's comments, newest first by start/row, with their authors and whether uid likes each. */
	static Reply commentList(Req req) {
		String uid = req.p("uid");
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.page(comments(String.valueOf(req.p("prod_id"))), req.num("start", 0), req.num("row", 10))) {
			JsonObject o = new JsonObject();
			for (String field : new String[] {"comment_id", "uid", "prod_id", "comment_content", "attach_pics", "add_time", "star"}) {
				o.addProperty(field, Store.s(c, field));
			}
			o.addProperty("count_favor", String.valueOf(favors(c)));
			o.add("author_info", HomeEndpoints.author(store().find("users", "uid", Store.s(c, "uid")), uid));
			o.add("user_flag", flag(Store.has(c, "favors", uid)));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("comment_list", list);
		return Reply.ok(data);
	}

	/**
	 * Appends uid's comment on prod_id, with its stars (1 to 5), the function tags it votes for ("1|2|") and its uploaded
	 * pictures; a comment without text or stars, or from an unknown user, is refused. new_flag is "new" for uid's first
	 * comment on the product.
	 */
	static Reply addComment(Req req) {
		String uid = req.p("uid");
		JsonObject p = store().find("products", "prod_id", String.valueOf(req.p("prod_id")));
		String content = req.p("comment_content");
		double star;
		try {
			star = Double.parseDouble(req.p("star"));
		} catch (Exception e) {
			star = 0;
		}
		if (p == null || store().find("users", "uid", String.valueOf(uid)) == null || content == null || content.trim().isEmpty()
				|| star < 1 || star > 5) {
			return Reply.code("-1");
		}
		boolean first = true;
		for (JsonObject c : comments(Store.s(p, "prod_id"))) {
			first &= !uid.equals(Store.s(c, "uid"));
		}
		JsonArray tags = new JsonArray();
		for (String tag : String.valueOf(req.p("vote_tags")).split("\\|")) {
			if (Store.has(p, "tag_ids", tag)) {
				tags.add(tag);
			}
		}
		List<String> pics = new ArrayList<>();
		for (StubServer.Upload file : req.files.values()) {
			pics.add(store().addUpload(file));
		}
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", store().nextId("product_comments", "comment_id"));
		c.addProperty("prod_id", Store.s(p, "prod_id"));
		c.addProperty("uid", uid);
		c.addProperty("comment_content", content);
		c.addProperty("attach_pics", String.join("|", pics));
		c.addProperty("star", String.valueOf(Math.round(star)));
		c.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		c.add("vote_tags", tags);
		c.add("favors", new JsonArray());
		store().table("product_comments").add(c);
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("new_flag", first ? "new" : "old");
		o.addProperty("comment_id", Store.s(c, "comment_id"));
		return Reply.json(o);
	}

	/** A logged-in user's like of a comment, on or off. */
	static Reply toggleCommentFavor(Req req) {
		JsonObject c = store().find("product_comments", "comment_id", String.valueOf(req.p("comment_id")));
		String uid = req.p("uid");
		if (c == null || store().find("users", "uid", String.valueOf(uid)) == null) {
			return Reply.code("-1");
		}
		return Reply.ok(toggle(c, "favors", uid));
	}

	/** A like (1) or its cancel (-1) from a device that is not logged in: only the count of such likes moves. */
	static Reply guestFavor(Req req, int step) {
		JsonObject c = store().find("product_comments", "comment_id", String.valueOf(req.p("comment_id")));
		if (c == null) {
			return Reply.code("-1");
		}
		c.addProperty("guest_favors", String.valueOf(Math.max(0, Store.num(c, "guest_favors") + step)));
		JsonObject data = new JsonObject();
		data.addProperty("count_favor", String.valueOf(favors(c)));
		return Reply.ok(data);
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
