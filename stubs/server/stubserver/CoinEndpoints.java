// Stand-in server endpoints of the coin shop: the goods and coupons to exchange for coins, an exchange (the coins are
// taken off the user, the stock goes down and the exchange is kept), the user's exchanges and coupons, and the
// delivery addresses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CoinEndpoints {
	static final String API = StartEndpoints.API;
	static final String[] ADDRESS = {"true_name", "province", "city", "district", "address", "mobile"};

	static void register() {
		StubServer.route(API + "exchange_api/exchange_prod_list", CoinEndpoints::prodList);
		StubServer.route(API + "exchange_api/exchange_coupons_list", CoinEndpoints::couponsList);
		StubServer.route(API + "exchange_api/coupons_order_confirm", CoinEndpoints::couponConfirm);
		StubServer.route(API + "exchange_api/exchange_order", CoinEndpoints::exchangeOrder);
		StubServer.route(API + "exchange_api/exchange_coupons_order", CoinEndpoints::exchangeCoupon);
		StubServer.route(API + "exchange_api/exchange_order_list", CoinEndpoints::orderList);
		StubServer.route(API + "exchange_api/coupons_order_list", CoinEndpoints::couponOrderList);
		StubServer.route(API + "exchange_api/coupons_info", CoinEndpoints::couponInfo);
		StubServer.route(API + "address_api/address_list", CoinEndpoints::addressList);
		StubServer.route(API + "address_api/address_info", CoinEndpoints::addressInfo);
		StubServer.route(API + "address_api/address_add", CoinEndpoints::addressSave);
		StubServer.route(API + "address_api/address_update", CoinEndpoints::addressSave);
		StubServer.route(API + "address_api/address_del", CoinEndpoints::addressDel);
	}

	static Store store() {
		return StubServer.state();
	}

	/** The rows of a table whose field is value, newest first by the time field. */
	private static List<JsonObject> rows(String table, String field, String value, String time) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : HomeEndpoints.newest(store().table(table), time)) {
			if (Store.s(r, field).equals(value)) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** How many of a good (orders) or coupon (coupon_orders) uid has exchanged. */
	private static long already(String table, String field, String id, String uid) {
		long n = 0;
		for (JsonObject r : rows(table, "uid", uid, "order_time")) {
			n += id.equals(Store.s(r, field)) ? Math.max(1, Store.num(r, "exchange_num")) : 0;
		}
		return n;
	}

	/** A good as the shop lists it: ex_flag 1 while it is in stock and uid is under its limit, else 0. */
	static JsonObject good(JsonObject g, String uid) {
		JsonObject o = g.deepCopy();
		long already = already("orders", "prod_id", Store.s(g, "prod_id"), uid);
		o.addProperty("already_order_num", String.valueOf(already));
		o.addProperty("ex_flag", Store.num(g, "exchange_num") > 0 && already < Store.num(g, "exchange_max") ? "1" : "0");
		return o;
	}

	/** A coupon as the shop lists it (also under the prod_ names of the list) and as its exchange page reads it: ex_flag 1, or 2 when it can't be exchanged. */
	private static JsonObject coupon(JsonObject c, String uid) {
		JsonObject o = c.deepCopy();
		long already = already("coupon_orders", "coupons_id", Store.s(c, "coupons_id"), uid);
		o.addProperty("prod_id", Store.s(c, "coupons_id"));
		o.addProperty("prod_name", Store.s(c, "coupons_name"));
		o.addProperty("prod_pic", Store.s(c, "coupons_pic"));
		o.addProperty("already_order_num", String.valueOf(already));
		o.addProperty("ex_flag", Store.num(c, "exchange_num") > 0 && already < Store.num(c, "exchange_max") ? "1" : "2");
		o.addProperty("status", Store.num(c, "exchange_num") > 0 ? "可领取" : "已领完");
		return o;
	}

	/** data: the list under its name, by exchange_sort and start/row, and coin_info with uid's coins. */
	private static Reply shopList(Req req, String table, String name) {
		String uid = String.valueOf(req.p("uid"));
		List<JsonObject> rows = new ArrayList<>(store().table(table));
		rows.sort(Comparator.comparingLong(r -> Store.num(r, "exchange_sort")));
		JsonArray list = new JsonArray();
		for (JsonObject r : Store.page(rows, req.num("start", 0), req.num("row", 10))) {
			list.add("goods".equals(table) ? good(r, uid) : coupon(r, uid));
		}
		JsonObject coin = new JsonObject();
		coin.addProperty("elf_coin", String.valueOf(Store.num(store().find("users", "uid", uid), "elf_coin")));
		JsonObject data = new JsonObject();
		data.add(name, list);
		data.add("coin_info", coin);
		return Reply.ok(data);
	}

	static Reply prodList(Req req) {
		return shopList(req, "goods", "exchange_prod_list");
	}

	static Reply couponsList(Req req) {
		return shopList(req, "coupons", "exchange_coupons_list");
	}

	/** data.coupons_info: the coupon that coupons_id names, as uid may exchange it. */
	static Reply couponConfirm(Req req) {
		JsonObject c = store().find("coupons", "coupons_id", String.valueOf(req.p("coupons_id")));
		if (c == null) {
			return Reply.code("-1");
		}
		JsonObject data = new JsonObject();
		data.add("coupons_info", coupon(c, String.valueOf(req.p("uid"))));
		return Reply.ok(data);
	}

	/**
	 * Takes buy_num times the item's exchange_value off uid's coins and buy_num off its stock; null (refused) for an
	 * unknown user or item, a count below 1, too little stock, a count past the item's limit or too few coins.
	 */
	private static JsonObject pay(Req req, JsonObject item, JsonObject shown) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		int num = req.num("buy_num", 0);
		if (user == null || item == null || num < 1) {
			return null;
		}
		long cost = num * Store.num(item, "exchange_value");
		if (num > Store.num(item, "exchange_num") || num + Store.num(shown, "already_order_num") > Store.num(item, "exchange_max")
				|| cost > Store.num(user, "elf_coin")) {
			return null;
		}
		user.addProperty("elf_coin", String.valueOf(Store.num(user, "elf_coin") - cost));
		item.addProperty("exchange_num", String.valueOf(Store.num(item, "exchange_num") - num));
		JsonObject order = new JsonObject();
		order.addProperty("uid", Store.s(user, "uid"));
		order.addProperty("spend_coin", String.valueOf(cost));
		order.addProperty("exchange_num", String.valueOf(num));
		order.addProperty("order_time", String.valueOf(System.currentTimeMillis() / 1000));
		return order;
	}

	/** Exchanges buy_num of the good prod_id for uid, sent to uid's address address_id; data: the order id and the coins left. */
	static Reply exchangeOrder(Req req) {
		String uid = String.valueOf(req.p("uid"));
		JsonObject g = store().find("goods", "prod_id", String.valueOf(req.p("prod_id")));
		JsonObject address = store().find("addresses", "address_id", String.valueOf(req.p("address_id")));
		JsonObject order = address == null || !uid.equals(Store.s(address, "uid")) ? null : pay(req, g, g == null ? null : good(g, uid));
		if (order == null) {
			return Reply.code("-1");
		}
		order.addProperty("order_id", store().nextId("orders", "order_id"));
		order.addProperty("prod_id", Store.s(g, "prod_id"));
		order.addProperty("order_status", "0");
		order.addProperty("order_status_name", "处理中");
		order.addProperty("address_id", Store.s(address, "address_id"));
		store().table("orders").add(order);
		return Reply.ok(exchanged(order, "order_id"));
	}

	/** Exchanges buy_num of the coupon coupons_id for uid: one coupon, with its own code, each. */
	static Reply exchangeCoupon(Req req) {
		JsonObject c = store().find("coupons", "coupons_id", String.valueOf(req.p("coupons_id")));
		JsonObject order = pay(req, c, c == null ? null : coupon(c, String.valueOf(req.p("uid"))));
		if (order == null) {
			return Reply.code("-1");
		}
		for (long i = Store.num(order, "exchange_num"); i > 0; i--) {
			JsonObject sn = order.deepCopy();
			sn.addProperty("sn_id", store().nextId("coupon_orders", "sn_id"));
			sn.addProperty("coupons_id", Store.s(c, "coupons_id"));
			sn.addProperty("coupons_sn", String.format("MK%s%06d", Store.s(c, "coupons_id"), Store.num(sn, "sn_id")));
			sn.addProperty("spend_coin", String.valueOf(Store.num(c, "exchange_value")));
			sn.addProperty("exchange_num", "1");
			sn.addProperty("used_flag", "0");
			store().table("coupon_orders").add(sn);
			order.addProperty("sn_id", Store.s(sn, "sn_id"));
		}
		return Reply.ok(exchanged(order, "sn_id"));
	}

	private static JsonObject exchanged(JsonObject order, String id) {
		JsonObject data = new JsonObject();
		data.addProperty(id, Store.s(order, id));
		data.addProperty("elf_coin", String.valueOf(Store.num(store().find("users", "uid", Store.s(order, "uid")), "elf_coin")));
		return data;
	}

	/** data.exchange_order_list: uid's orders of goods, newest first, by start/row, with the good's name, picture and price. */
	static Reply orderList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject r : Store.page(rows("orders", "uid", String.valueOf(req.p("uid")), "order_time"), req.num("start", 0), req.num("row", 10))) {
			JsonObject o = r.deepCopy();
			JsonObject g = store().find("goods", "prod_id", Store.s(r, "prod_id"));
			o.addProperty("prod_value", Store.s(g, "exchange_value"));
			o.addProperty("order_prod_name", Store.s(g, "prod_name"));
			o.addProperty("order_prod_pic", Store.s(g, "prod_pic"));
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("exchange_order_list", list);
		return Reply.ok(data);
	}

	/** A coupon uid holds, with its coupon's fields: status 已使用 once used, else 有效. */
	private static JsonObject held(JsonObject sn) {
		JsonObject c = store().find("coupons", "coupons_id", Store.s(sn, "coupons_id"));
		JsonObject o = sn.deepCopy();
		for (String field : new String[] {"coupons_pic_value", "coupons_start_time", "coupons_end_time", "coupons_usage"}) {
			o.addProperty(field, Store.s(c, field));
		}
		o.addProperty("order_coupons_name", Store.s(c, "coupons_name"));
		o.addProperty("order_coupons_pic", Store.s(c, "coupons_pic"));
		o.addProperty("status", "1".equals(Store.s(sn, "used_flag")) ? "已使用" : "有效");
		return o;
	}

	/** data.coupons_order_list: uid's coupons, newest first, by start/row. */
	static Reply couponOrderList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject r : Store.page(rows("coupon_orders", "uid", String.valueOf(req.p("uid")), "order_time"), req.num("start", 0), req.num("row", 10))) {
			list.add(held(r));
		}
		JsonObject data = new JsonObject();
		data.add("coupons_order_list", list);
		return Reply.ok(data);
	}

	/** data.coupons_info: uid's coupon sn_id. */
	static Reply couponInfo(Req req) {
		JsonObject sn = store().find("coupon_orders", "sn_id", String.valueOf(req.p("sn_id")));
		if (sn == null || !Store.s(sn, "uid").equals(req.p("uid"))) {
			return Reply.code("-1");
		}
		JsonObject data = new JsonObject();
		data.add("coupons_info", held(sn));
		return Reply.ok(data);
	}

	/** An address with default_flag 1 when it is the first its user has. */
	private static JsonObject address(JsonObject a) {
		JsonObject o = a.deepCopy();
		List<JsonObject> own = rows("addresses", "uid", Store.s(a, "uid"), "");
		o.addProperty("add_time", Store.s(a, "add_time"));
		o.addProperty("default_flag", own.get(0) == a ? "1" : "0");
		return o;
	}

	/** data: uid's addresses. */
	static Reply addressList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject a : rows("addresses", "uid", String.valueOf(req.p("uid")), "")) {
			list.add(address(a));
		}
		return Reply.ok(list);
	}

	static Reply addressInfo(Req req) {
		JsonObject a = store().find("addresses", "address_id", String.valueOf(req.p("address_id")));
		return a == null ? Reply.code("-1") : Reply.ok(address(a));
	}

	/** Adds an address for uid, or with address_id changes uid's address; refused when a field is empty. data.address_id. */
	static Reply addressSave(Req req) {
		String uid = String.valueOf(req.p("uid"));
		String id = req.p("address_id");
		JsonObject a = id == null ? new JsonObject() : store().find("addresses", "address_id", id);
		if (store().find("users", "uid", uid) == null || a == null || (id != null && !uid.equals(Store.s(a, "uid")))) {
			return Reply.code("-1");
		}
		for (String field : ADDRESS) {
			if (req.p(field) == null || req.p(field).trim().isEmpty()) {
				return Reply.code("-1");
			}
		}
		for (String field : ADDRESS) {
			a.addProperty(field, req.p(field).trim());
		}
		if (id == null) {
			a.addProperty("address_id", store().nextId("addresses", "address_id"));
			a.addProperty("uid", uid);
			a.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			store().table("addresses").add(a);
		}
		JsonObject data = new JsonObject();
		data.addProperty("address_id", Store.s(a, "address_id"));
		return Reply.ok(data);
	}

	/** Deletes uid's address address_id. */
	static Reply addressDel(Req req) {
		JsonObject a = store().find("addresses", "address_id", String.valueOf(req.p("address_id")));
		if (a == null || !Store.s(a, "uid").equals(req.p("uid"))) {
			return Reply.code("-1");
		}
		store().table("addresses").remove(a);
		return Reply.ok(new JsonObject());
	}
}
