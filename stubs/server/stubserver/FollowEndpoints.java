// Stand-in server endpoints of following: a user follows or stops following another; the users' "following" lists
// hold the state that the feeds' follow_flag and the following feed are computed from.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class FollowEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "user_relate_api/add_follow", req -> follow(req, true));
		StubServer.route(API + "user_relate_api/cancel_follow", req -> follow(req, false));
	}

	/** uid_from follows uid_to, or stops following (data "success"); code "-1" when either user is unknown or they are the same. */
	static Reply follow(Req req, boolean add) {
		Store store = StubServer.state();
		JsonObject from = store.find("users", "uid", String.valueOf(req.p("uid_from")));
		String to = String.valueOf(req.p("uid_to"));
		if (from == null || store.find("users", "uid", to) == null || to.equals(Store.s(from, "uid"))) {
			return Reply.code("-1");
		}
		if (!from.has("following")) {
			from.add("following", Store.list(from, "following"));
		}
		from.getAsJsonArray("following").remove(new JsonPrimitive(to));
		if (add) {
			from.getAsJsonArray("following").add(to);
		}
		return Reply.ok("success");
	}
}
