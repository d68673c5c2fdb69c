// Stand-in server endpoints of the pharmacy shop (yaodian/) on www.shop.example and shop-api.example: goods,
// categories and regions, log in and register (username.php answers the last user who logged in), a user's addresses, cart and orders, and the payment page. The payment page stands in for a
// billing service: it answers that the order is unpaid, and only a test's own call (setPaid) pays an order.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds shop paths to handlers that all read and change the one Store from StubServer.state().
 * login records the user name in the "shop_session" object, which is what username.php later
 * answers. Per-user handlers find the user through uid(), which accepts either a uid or a user
 * name, and they answer the text "-1" when the user or the row is missing or belongs to someone
 * else. An order starts at status 11 in placeOrder. From there, orderUpdate action 0 moves it to
 * 0, setPaid moves it to 20, and orderUpdate action 3 moves an order at status 30 to 40.
 */
public class YaodianEndpoints {
	static final String USER = "/mobile/user.php?app=";

	static void register() {
		StubServer.route("/mobile/goods.php?act=cate", req -> Reply.json(rows("shop_categories")));
		StubServer.route("/mobile/goods.php?act=list", YaodianEndpoints::goodsList);
		StubServer.route("/mobile/goods.php?act=detail", req -> found(store().find("shop_goods", "id", String.valueOf(req.p("id")))));
		StubServer.route("/mobile/region.php?act=children", YaodianEndpoints::regions);
		StubServer.route("/mobile/member.php?act=login", YaodianEndpoints::login);
		StubServer.route("/mobile/member.php?act=register", YaodianEndpoints::signUp);
		StubServer.route(USER + "address", YaodianEndpoints::address);
		StubServer.route(USER + "cart", YaodianEndpoints::cart);
		StubServer.route(USER + "order", YaodianEndpoints::placeOrder);
		StubServer.route(USER + "orders", YaodianEndpoints::orders);
		StubServer.route(USER + "ordercount", YaodianEndpoints::orderCount);
		StubServer.route(USER + "orderdetail", YaodianEndpoints::orderDetail);
		StubServer.route(USER + "orderupt", YaodianEndpoints::orderUpdate);
		StubServer.route("/yaodian/user_address.php", YaodianEndpoints::address);
		StubServer.route("/yaodian/username.php", req -> Reply.text(Store.s(store().object("shop_session"), "username")));
		StubServer.route("/yaodian/shipping_methods.php", req -> listOrNone(rows("shop_shipping")));
		StubServer.route("/yaodian/invoice.php?act=type", req -> Reply.json(store().object("shop_invoices").get("types")));
		StubServer.route("/yaodian/invoice.php?act=content", YaodianEndpoints::invoiceContent);
		StubServer.route("/wappay/alipaychannel.php", YaodianEndpoints::payPage);
	}

	static Store store() {
		return StubServer.state();
	}

	static JsonArray rows(String table) {
		JsonArray array = new JsonArray();
		store().table(table).forEach(array::add);
		return array;
	}

	/** Whether a row's field is the value. */
	static boolean is(JsonObject row, String field, String value) {
		return value != null && value.equals(Store.s(row, field));
	}

	static Reply found(JsonObject row) {
		return row == null ? Reply.text("-1") : Reply.json(row);
	}

	/** A list the app reads as a JSON array; "noresult" when it is empty. */
	static Reply listOrNone(JsonArray array) {
		return array.size() == 0 ? Reply.text("noresult") : Reply.json(array);
	}

	/** The user a request names by uid (or by user name); null for none. */
	static String uid(Req req) {
		String uid = String.valueOf(req.p("uid") != null ? req.p("uid") : req.p("username"));
		JsonObject user = store().find("users", "uid", uid);
		user = user != null ? user : store().find("users", "username", uid);
		return user == null ? null : Store.s(user, "uid");
	}

	/** A category's (cid) or a keyword's goods, by page and pagesize. */
	static Reply goodsList(Req req) {
		String cid = req.p("cid"), keyword = req.p("keyword");
		JsonArray all = new JsonArray();
		for (JsonObject goods : store().table("shop_goods")) {
			if ((cid == null || cid.equals(Store.s(goods, "cfid")))
					&& (keyword == null || (Store.s(goods, "name") + Store.s(goods, "company")).contains(keyword))) {
				all.add(goods);
			}
		}
		int size = req.num("pagesize", 10), page = req.num("page", 1);
		return Reply.json(Store.page(all.asList(), (page - 1) * size, size));
	}

	static Reply regions(Req req) {
		JsonArray children = new JsonArray();
		for (JsonObject region : store().table("shop_regions")) {
			if (is(region, "parent_id", req.p("regionid"))) {
				children.add(region);
			}
		}
		return listOrNone(children);
	}

	/** {"uid","uname"} for the right password; -1 otherwise. */
	static Reply login(Req req) {
		JsonObject user = store().find("users", "username", String.valueOf(req.p("username")));
		if (user == null || !Store.s(user, "password").equals(req.p("password"))) {
			return Reply.text("-1");
		}
		store().object("shop_session").addProperty("username", Store.s(user, "username"));
		return member(user);
	}

	static Reply member(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("uid", Store.s(user, "uid"));
		data.addProperty("uname", Store.s(user, "username"));
		return Reply.json(data);
	}

	/** A new user (then logged in); -2 for a name that is taken, -1 for an empty field. */
	static Reply signUp(Req req) {
		String name = req.p("username"), password = req.p("password");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return Reply.text("-1");
		}
		if (store().find("users", "username", name) != null) {
			return Reply.text("-2");
		}
		JsonObject user = new JsonObject();
		user.addProperty("uid", store().nextId("users", "uid"));
		user.addProperty("username", name);
		user.addProperty("password", password);
		user.addProperty("nickname", name);
		user.add("following", new JsonArray());
		store().table("users").add(user);
		return member(user);
	}

	/** act=list the user's addresses; add/upt one (every field needed), del one, or make one the first (default). */
	static Reply address(Req req) {
		String uid = uid(req), act = String.valueOf(req.p("act"));
		if (uid == null) {
			return Reply.text("-1");
		}
		List<JsonObject> table = store().table("shop_addresses");
		if ("list".equals(act)) {
			JsonArray mine = new JsonArray();
			for (JsonObject a : table) {
				if (is(a, "user_id", uid)) {
					mine.add(a);
				}
			}
			return listOrNone(mine);
		}
		JsonObject address = store().find("shop_addresses", "addr_id", String.valueOf(req.p("aid")));
		if (!"add".equals(act) && (address == null || !is(address, "user_id", uid))) {
			return Reply.text("-1");
		}
		if ("del".equals(act)) {
			table.remove(address);
			return Reply.text("1");
		} else if ("default".equals(act)) {
			table.remove(address);
			table.add(0, address);
			return Reply.text("1");
		}
		for (String field : new String[] {"regionid", "address", "receiver", "zipcode", "phone"}) {
			if (req.p(field) == null || req.p(field).trim().isEmpty()) {
				return Reply.text("-1");
			}
		}
		if (address == null) {
			address = new JsonObject();
			address.addProperty("addr_id", store().nextId("shop_addresses", "addr_id"));
			address.addProperty("user_id", uid);
			table.add(address);
		}
		address.addProperty("consignee", req.p("receiver"));
		address.addProperty("region_id", req.p("regionid"));
		address.addProperty("region_name", req.p("region"));
		address.addProperty("address", req.p("address"));
		address.addProperty("zipcode", req.p("zipcode"));
		address.addProperty("phone_tel", req.p("phone"));
		address.addProperty("phone_mob", req.p("phone"));
		return Reply.text(Store.s(address, "addr_id"));
	}

	/** The user's cart; act=add adds a goods (or one more of it), del takes it out, upt sets its quantity. */
	static Reply cart(Req req) {
		String uid = uid(req), act = req.p("act"), goodsId = req.p("goods_id");
		if (uid == null) {
			return Reply.text("-1");
		}
		List<JsonObject> carts = store().table("shop_carts");
		JsonObject line = null;
		JsonArray mine = new JsonArray();
		for (JsonObject c : carts) {
			if (is(c, "uid", uid)) {
				mine.add(c);
				line = is(c, "goods_id", goodsId) ? c : line;
			}
		}
		if (act == null) {
			return Reply.json(mine);
		}
		JsonObject goods = store().find("shop_goods", "id", String.valueOf(goodsId));
		if (goods == null) {
			return Reply.text("-1");
		}
		if ("del".equals(act)) {
			carts.remove(line);
		} else if (line == null) {
			line = new JsonObject();
			line.addProperty("uid", uid);
			line.addProperty("goods_id", goodsId);
			line.addProperty("goods_name", Store.s(goods, "name"));
			line.addProperty("speci", Store.s(goods, "spec"));
			line.addProperty("price", Store.s(goods, "sellprice"));
			line.addProperty("goods_image", Store.s(goods, "image"));
			line.addProperty("quantity", String.valueOf(Math.max(1, req.num("quantity", 1))));
			carts.add(line);
		} else {
			line.addProperty("quantity", String.valueOf("upt".equals(act) ? Math.max(1, req.num("quantity", 1))
					: Store.num(line, "quantity") + 1));
		}
		return Reply.text("1");
	}

	/** A new order, unpaid (status 11), from the goods, an address of the user and a shipping method; -1 if one is missing. */
	static Reply placeOrder(Req req) {
		String uid = uid(req);
		JsonObject address = store().find("shop_addresses", "addr_id", String.valueOf(req.p("addr_id")));
		JsonObject shipping = store().find("shop_shipping", "shipping_id", String.valueOf(req.p("shipping_id")));
		JsonArray goods;
		try {
			goods = JsonParser.parseString(req.p("goods")).getAsJsonArray();
		} catch (Exception e) {
			goods = new JsonArray();
		}
		if (uid == null || address == null || !is(address, "user_id", uid) || shipping == null || goods.size() == 0) {
			return Reply.text("-1");
		}
		JsonArray items = new JsonArray();
		double amount = 0;
		int pieces = 0;
		for (JsonElement g : goods) {
			JsonObject row = store().find("shop_goods", "id", Store.s(g.getAsJsonObject(), "goods_id"));
			int quantity = (int) Store.num(g.getAsJsonObject(), "quantity");
			if (row == null || quantity < 1) {
				return Reply.text("-1");
			}
			JsonObject item = new JsonObject();
			item.addProperty("goods_id", Store.s(row, "id"));
			item.addProperty("goods_name", Store.s(row, "name"));
			item.addProperty("quantity", String.valueOf(quantity));
			item.addProperty("price", Store.s(row, "sellprice"));
			item.addProperty("goods_image", Store.s(row, "image"));
			items.add(item);
			amount += Double.parseDouble(Store.s(row, "sellprice")) * quantity;
			pieces += quantity;
		}
		double fee = Double.parseDouble(Store.s(shipping, "first_price")) + Math.max(0, pieces - 1) * Double.parseDouble(Store.s(shipping, "step_price"));
		long sn = 1000;
		for (JsonObject o : store().table("shop_orders")) {
			sn = Math.max(sn, Store.num(o, "ordersn"));
		}
		JsonObject order = new JsonObject();
		order.addProperty("ordersn", String.valueOf(sn + 1));
		order.addProperty("uid", uid);
		order.addProperty("status", "11");
		order.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		for (String field : new String[] {"pay_time", "ship_time", "finished_time", "discount", "receipt_content"}) {
			order.addProperty(field, "discount".equals(field) ? "0.00" : "");
		}
		order.addProperty("storename", "康华大药房");
		order.addProperty("goods_amount", String.format("%.2f", amount));
		order.addProperty("shipping_fee", String.format("%.2f", fee));
		order.addProperty("order_amount", String.format("%.2f", amount + fee));
		order.addProperty("payment_name", "支付宝");
		order.addProperty("receipt_header", "0".equals(req.p("invoice")) ? "" : String.valueOf(req.p("invoice_title")));
		order.addProperty("delivery_time", "工作日");
		order.addProperty("addr_id", Store.s(address, "addr_id"));
		order.addProperty("shipping_id", Store.s(shipping, "shipping_id"));
		order.add("items", items);
		store().table("shop_orders").add(order);
		if ("1".equals(req.p("from_cart"))) {
			store().table("shop_carts").removeIf(c -> is(c, "uid", uid));
		}
		return Reply.text(Store.s(order, "ordersn"));
	}

	static JsonObject userOrder(Req req) {
		JsonObject order = store().find("shop_orders", "ordersn", String.valueOf(req.p("ordersn")));
		return order == null || !is(order, "uid", String.valueOf(uid(req))) ? null : order;
	}

	/** The user's orders of one status, as the order list shows them. */
	static Reply orders(Req req) {
		String uid = uid(req);
		JsonArray list = new JsonArray();
		for (JsonObject o : store().table("shop_orders")) {
			if (is(o, "uid", String.valueOf(uid)) && is(o, "status", req.p("status"))) {
				JsonObject address = store().find("shop_addresses", "addr_id", Store.s(o, "addr_id"));
				JsonObject shipping = store().find("shop_shipping", "shipping_id", Store.s(o, "shipping_id"));
				JsonObject row = new JsonObject();
				row.addProperty("ordersn", Store.s(o, "ordersn"));
				row.addProperty("ordertime", Store.s(o, "add_time"));
				row.addProperty("paytime", Store.s(o, "pay_time"));
				row.addProperty("shiptime", Store.s(o, "ship_time"));
				row.addProperty("finishtime", Store.s(o, "finished_time"));
				row.addProperty("storename", Store.s(o, "storename"));
				row.addProperty("payprice", Store.s(o, "order_amount"));
				row.addProperty("shipname", shipping == null ? "" : Store.s(shipping, "shipping_name"));
				row.addProperty("shipaddr", address == null ? "" : Store.s(address, "address"));
				row.add("items", o.get("items"));
				list.add(row);
			}
		}
		return Reply.json(list);
	}

	/** How many orders the user has of each status. */
	static Reply orderCount(Req req) {
		String uid = String.valueOf(uid(req));
		JsonObject counts = new JsonObject();
		String[][] keys = {{"dfk", "11"}, {"dfh", "20"}, {"dqr", "30"}, {"ywc", "40"}, {"yqx", "0"}};
		for (String[] key : keys) {
			int n = 0;
			for (JsonObject o : store().table("shop_orders")) {
				n += is(o, "uid", uid) && is(o, "status", key[1]) ? 1 : 0;
			}
			counts.addProperty(key[0], String.valueOf(n));
		}
		return Reply.json(counts);
	}

	/** One order with its goods (order_goods) and its buyer (the address and the shipping). */
	static Reply orderDetail(Req req) {
		JsonObject order = userOrder(req);
		if (order == null) {
			return Reply.text("-1");
		}
		JsonObject detail = order.deepCopy();
		detail.add("order_goods", order.get("items"));
		JsonObject address = store().find("shop_addresses", "addr_id", Store.s(order, "addr_id"));
		JsonObject buyer = address == null ? new JsonObject() : address.deepCopy();
		JsonObject shipping = store().find("shop_shipping", "shipping_id", Store.s(order, "shipping_id"));
		buyer.addProperty("shipping_name", shipping == null ? "" : Store.s(shipping, "shipping_name"));
		buyer.addProperty("shipping_id", Store.s(order, "shipping_id"));
		buyer.addProperty("shipping_fee", Store.s(order, "shipping_fee"));
		detail.add("buyer", buyer);
		return Reply.json(detail);
	}

	/** action=2 the payment methods of an unpaid order; 0 cancels an unpaid order; 3 confirms the receipt of a shipped one. */
	static Reply orderUpdate(Req req) {
		JsonObject order = userOrder(req);
		String action = String.valueOf(req.p("action")), status = order == null ? "" : Store.s(order, "status");
		if ("2".equals(action) && "11".equals(status)) {
			JsonObject alipay = new JsonObject();
			alipay.addProperty("payment_id", "1");
			alipay.addProperty("payment_name", "支付宝");
			JsonArray methods = new JsonArray();
			methods.add(alipay);
			return Reply.json(methods);
		} else if ("0".equals(action) && "11".equals(status)) {
			order.addProperty("status", "0");
			order.addProperty("cancel_reason", String.valueOf(req.p("reason")));
			return Reply.text("1");
		} else if ("3".equals(action) && "30".equals(status)) {
			order.addProperty("status", "40");
			order.addProperty("finished_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			return Reply.text("1");
		}
		return Reply.text("-1");
	}

	static Reply invoiceContent(Req req) {
		JsonObject invoices = store().object("shop_invoices");
		JsonObject reply = new JsonObject();
		reply.addProperty("header", invoices.get("header").toString());
		reply.addProperty("content", invoices.get("content").toString());
		return Reply.json(reply);
	}

	/** The billing stand-in: it takes no payment, so it always answers that the order is unpaid. */
	static Reply payPage(Req req) {
		JsonObject order = store().find("shop_orders", "ordersn", String.valueOf(req.p("out_trade_no")));
		String state = order == null ? "订单不存在" : "11".equals(Store.s(order, "status")) ? "未支付" : "已支付";
		return new Reply(200, "text/html; charset=utf-8", ("<html><body><p>支付宝（模拟）</p><p>订单 " + req.p("out_trade_no")
				+ "：" + state + "</p><p>本服务不收款。</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** For a test only: the billing service reports the order paid (status 20, waiting for shipping). */
	public static void setPaid(String ordersn) {
		synchronized (store()) {
			JsonObject order = store().find("shop_orders", "ordersn", ordersn);
			order.addProperty("status", "20");
			order.addProperty("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
	}
}
