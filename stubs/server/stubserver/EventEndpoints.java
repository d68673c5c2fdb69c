// Stand-in server endpoints of the events: an event's detail with its cities, its related products, the reservation
// by phone, the sign-up after the profile and the share record (the profile update that the sign-up saves first is CentreEndpoints').
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class EventEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "activity_api/activity", EventEndpoints::activity);
		StubServer.route(API + "activity_api/relate_prods", EventEndpoints::relateProds);
		StubServer.route(API + "activity_api/activity_appt", EventEndpoints::appt);
		StubServer.route(API + "activity_api/immediately_activity_appt", EventEndpoints::appt);
		StubServer.route(API + "activity_api/add_share", EventEndpoints::addShare);
	}

	static Store store() {
		return StubServer.state();
	}

	static JsonObject event(Req req) {
		return store().find("events", "id", String.valueOf(req.p("activity_id")));
	}

	/** data.activity_info: [the event], with its cities and whether uid may still sign up (user_appt_flag "1"). */
	static Reply activity(Req req) {
		JsonObject e = event(req);
		if (e == null) {
			return Reply.code("-1");
		}
		JsonObject o = new JsonObject();
		String[][] fields = {{"activity_id", "id"}, {"activity_name", "name"}, {"activity_intro", "intro"}, {"activity_img", "img"},
				{"activity_detail_img", "detailImg"}, {"is_active", "is_active"}, {"appt_flag", "appt_flag"},
				{"relate_type", "relate_type"}, {"relate_obj_id", "relate_obj_id"}, {"relate_question_id", "relate_question_id"}};
		for (String[] f : fields) {
			if (e.has(f[1])) {
				o.addProperty(f[0], Store.s(e, f[1]));
			}
		}
		JsonArray cities = new JsonArray();
		for (JsonElement id : Store.list(e, "city_ids")) {
			JsonObject city = new JsonObject();
			city.addProperty("city_name", Store.s(store().find("cities", "cityId", id.getAsString()), "cityName"));
			city.addProperty("city_content", Store.s(e.getAsJsonObject("city_content"), id.getAsString()));
			cities.add(city);
		}
		o.addProperty("city_flag", cities.size() > 0 ? "1" : "0");
		o.add("city_info", cities);
		o.addProperty("user_appt_flag", Store.has(e, "appts", String.valueOf(req.p("uid"))) ? "0" : "1");
		JsonArray info = new JsonArray();
		info.add(o);
		JsonObject data = new JsonObject();
		data.add("activity_info", info);
		return Reply.ok(data);
	}

	/** data: the products of the event's prod_ids. */
	static Reply relateProds(Req req) {
		JsonObject e = event(req);
		if (e == null) {
			return Reply.code("-1");
		}
		JsonArray list = new JsonArray();
		for (JsonElement id : Store.list(e, "prod_ids")) {
			JsonObject p = store().find("products", "prod_id", id.getAsString());
			JsonObject o = new JsonObject();
			for (String field : new String[] {"prod_id", "prod_name", "prod_nickname", "prod_price", "buy_url", "prod_pic"}) {
				o.addProperty(field, Store.s(p, field));
			}
			list.add(o);
		}
		return Reply.ok(list);
	}

	/**
	 * A reservation (with phone) or a sign-up (with the profile's city) of uid: "-1" when uid already has one, "-2" when
	 * the event has ended or takes none, or a field is missing; else uid is added to the event's appts with what it sent.
	 */
	static Reply appt(Req req) {
		JsonObject e = event(req);
		JsonObject user = store().find("users", "uid", String.valueOf(req.p("uid")));
		if (e == null || user == null) {
			return Reply.code("-2");
		}
		if (Store.has(e, "appts", Store.s(user, "uid"))) {
			return Reply.code("-1");
		}
		String field = req.path.endsWith("/activity_appt") ? "phone" : "city_name";
		if (!"1".equals(Store.s(e, "is_active")) || !"1".equals(Store.s(e, "appt_flag")) || req.p(field) == null || req.p(field).isEmpty()) {
			return Reply.code("-2");
		}
		Store.list(e, "appts").add(Store.s(user, "uid"));
		JsonObject appt = new JsonObject();
		appt.addProperty("activity_id", Store.s(e, "id"));
		appt.addProperty("uid", Store.s(user, "uid"));
		appt.addProperty(field, req.p(field));
		store().table("appts").add(appt);
		return Reply.ok(Store.s(e, "id"));
	}

	/** Counts one more share of the event. */
	static Reply addShare(Req req) {
		JsonObject e = event(req);
		if (e == null) {
			return Reply.code("-1");
		}
		e.addProperty("shareCount", String.valueOf(Store.num(e, "shareCount") + 1));
		return Reply.ok(Store.s(e, "shareCount"));
	}
}
