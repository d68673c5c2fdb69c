// Stand-in server endpoints of the nearby shops: a shop with its hairstylists and deals, a hairstylist's card,
// a deal (group buy) with its coupon and packages, and the branches of a shop chain.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

class ShopEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "lbs_api/shop_info", ShopEndpoints::shopInfo);
		StubServer.route(API + "lbs_api/shop_hairstyle", ShopEndpoints::shopHairstyle);
		StubServer.route(API + "lbs_api/grupn_info", ShopEndpoints::grupnInfo);
		StubServer.route(API + "lbs_api/branch_list", ShopEndpoints::branchList);
	}

	static Store store() {
		return StubServer.state();
	}

	/** The shop, its hairstylists (by start/row) as {info} and its deals (by grupn_start/grupn_row); -1 for no such shop. */
	static Reply shopInfo(Req req) {
		JsonObject shop = store().find("shops", "shop_id", String.valueOf(req.p("shop_id")));
		if (shop == null) {
			return Reply.code("-1");
		}
		JsonObject info = new JsonObject();
		for (String field : new String[] {"shop_id", "branch_id", "shop_name", "phone", "shop_intro", "consumption", "main_pic", "shop_pic", "shop_address"}) {
			info.addProperty(field, Store.s(shop, field));
		}
		JsonArray hairstyles = new JsonArray();
		for (JsonElement uid : Store.page(Store.list(shop, "hairstyle_uids").asList(), req.num("start", 0), req.num("row", 10))) {
			JsonObject user = store().find("users", "uid", uid.getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("id", Store.s(user, "uid"));
			o.addProperty("nickname", Store.s(user, "nickname"));
			o.addProperty("avatar", Store.s(user, "avatar"));
			JsonObject wrap = new JsonObject();
			wrap.add("info", o);
			hairstyles.add(wrap);
		}
		List<JsonObject> grupns = new ArrayList<>();
		for (JsonObject g : store().table("grupns")) {
			if (Store.s(shop, "shop_id").equals(Store.s(g, "shop_id"))) {
				grupns.add(g);
			}
		}
		JsonArray grupnList = new JsonArray();
		for (JsonObject g : Store.page(grupns, req.num("grupn_start", 0), req.num("grupn_row", 10))) {
			JsonObject o = new JsonObject();
			o.addProperty("grupn_id", Store.s(g, "grupn_id"));
			o.addProperty("grupn_title", Store.s(g, "grupn_title"));
			o.addProperty("grupn_price", Store.s(g, "grupn_price"));
			o.addProperty("exchange_value", Store.s(store().find("coupons", "coupons_id", Store.s(g, "coupons_id")), "exchange_value"));
			grupnList.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("shop_info", info);
		data.add("hairstyle_list", hairstyles);
		data.add("grupn_list", grupnList);
		return Reply.ok(data);
	}

	/** A hairstylist's card for uid: relate_flag 0 (not followed), 1 (followed) or 2 (both ways), followers, four articles. */
	static Reply shopHairstyle(Req req) {
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("hairstyle_uid")));
		if (user == null) {
			return Reply.code("-1");
		}
		String id = Store.s(user, "uid");
		JsonObject viewer = store().find("users", "uid", String.valueOf(req.p("uid")));
		int fans = 0;
		for (JsonObject u : store().table("users")) {
			fans += Store.has(u, "following", id) ? 1 : 0;
		}
		JsonArray articles = new JsonArray();
		for (JsonObject a : store().table("articles")) {
			if (id.equals(Store.s(a, "uid")) && articles.size() < 4) {
				JsonObject o = new JsonObject();
				o.addProperty("article_id", Store.s(a, "article_id"));
				o.addProperty("img_full", Store.s(a, "imgFull"));
				articles.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("nickname", Store.s(user, "nickname"));
		o.addProperty("avatar", Store.s(user, "avatar"));
		o.addProperty("elf_like", String.valueOf(fans));
		o.addProperty("relate_flag", !Store.has(viewer, "following", id) ? "0" : Store.has(user, "following", Store.s(viewer, "uid")) ? "2" : "1");
		o.add("article_arr", articles);
		return Reply.ok(o);
	}

	/** A deal: grupn_info, its shop with the count of the chain's other branches, its coupon with uid's coins, its packages. */
	static Reply grupnInfo(Req req) {
		JsonObject grupn = store().find("grupns", "grupn_id", String.valueOf(req.p("grupn_id")));
		if (grupn == null) {
			return Reply.code("-1");
		}
		JsonObject info = grupn.deepCopy();
		info.remove("grupn_package");
		JsonObject shop = store().find("shops", "shop_id", Store.s(grupn, "shop_id"));
		int branches = -1;
		for (JsonObject s : store().table("shops")) {
			branches += Store.s(shop, "branch_id").equals(Store.s(s, "branch_id")) ? 1 : 0;
		}
		JsonObject shopInfo = new JsonObject();
		for (String field : new String[] {"shop_name", "branch_id", "shop_address", "phone"}) {
			shopInfo.addProperty(field, Store.s(shop, field));
		}
		shopInfo.addProperty("count", String.valueOf(Math.max(0, branches)));
		JsonObject coupon = store().find("coupons", "coupons_id", Store.s(grupn, "coupons_id"));
		JsonObject couponInfo = coupon == null ? new JsonObject() : coupon.deepCopy();
		couponInfo.addProperty("elf_coin", Store.s(store().find("users", "uid", String.valueOf(req.p("uid"))), "elf_coin"));
		JsonObject data = new JsonObject();
		data.add("grupn_info", info);
		data.add("shop_info", shopInfo);
		data.add("coupons_info", couponInfo);
		data.add("grupn_package", Store.list(grupn, "grupn_package"));
		return Reply.ok(data);
	}

	/** The shops of the chain branch_id, in local_city where given, with center the nearest first (as shops_list). */
	static Reply branchList(Req req) {
		String branch = String.valueOf(req.p("branch_id"));
		String city = req.p("local_city");
		return ProductEndpoints.shops(req, s -> branch.equals(Store.s(s, "branch_id")) && (city == null || city.equals(Store.s(s, "shop_city"))));
	}
}
