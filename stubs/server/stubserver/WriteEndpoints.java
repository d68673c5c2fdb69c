// Stand-in server endpoints of publishing an article: the tags a writer may choose, the picture upload, and the
// post itself (the editor's add_new_article and the older writer's add_article), which appends to "articles".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

/**
 * Binds four paths to the handlers below, with both post paths going to addArticle, and all
 * handlers read and change the one Store that StubServer.state() returns. addArticle gives the new
 * article the highest article_id in "articles" plus one, starting from 1 when the table is empty.
 * It sets new_flag to "new" only when none of uid's articles has an addTime on the same day,
 * counted as whole 86400-second days since the epoch.
 */
class WriteEndpoints {
	static final String API = StartEndpoints.API;

	static void register() {
		StubServer.route(API + "article_cate_api/app_cate_list", WriteEndpoints::tagList);
		StubServer.route(API + "common_api/upload_pic", WriteEndpoints::uploadPic);
		StubServer.route(API + "article_api/add_new_article", WriteEndpoints::addArticle);
		StubServer.route(API + "article_api/add_article", WriteEndpoints::addArticle);
	}

	static Store store() {
		return StubServer.state();
	}

	/** data: the article tags as {tag_id, tag_name}. */
	static Reply tagList(Req req) {
		JsonArray list = new JsonArray();
		for (JsonObject t : store().table("tags")) {
			JsonObject o = new JsonObject();
			o.addProperty("tag_id", Store.s(t, "tag_id"));
			o.addProperty("tag_name", Store.s(t, "tag_name"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** Keeps the picture sent as "pic"; data is the URL it is served at, code -1 without a picture. */
	static Reply uploadPic(Req req) {
		Upload pic = req.files.get("pic");
		if (pic == null || pic.bytes.length == 0) {
			return Reply.code("-1");
		}
		return Reply.ok(store().addUpload(pic));
	}

	/**
	 * Appends uid's article: the title, the text (parts split by "$&$"; the parts that are uploaded pictures become
	 * its pictures, as do the files sent beside the cover), the cover img_full (a URL, or a file that is kept),
	 * tag_id and prod_id ("|"-separated).
	 * data.article_id is its id; new_flag is "new" for uid's first article of the day. Code -1 without a known uid or text.
	 */
	static Reply addArticle(Req req) {
		String uid = req.p("uid");
		String text = req.p("article_text");
		if (store().find("users", "uid", String.valueOf(uid)) == null || text == null || text.trim().isEmpty()) {
			return Reply.code("-1");
		}
		long now = System.currentTimeMillis() / 1000;
		boolean first = true;
		long id = 0;
		for (JsonObject a : store().table("articles")) {
			id = Math.max(id, Store.num(a, "article_id"));
			if (uid.equals(Store.s(a, "uid")) && Store.num(a, "addTime") / 86400 == now / 86400) {
				first = false;
			}
		}
		String cover = req.files.containsKey("img_full") ? store().addUpload(req.files.get("img_full")) : req.p("img_full");
		JsonArray imgs = new JsonArray();
		StringBuilder content = new StringBuilder();
		for (String name : req.files.keySet()) {
			if (!name.equals("img_full")) {
				imgs.add(img(store().addUpload(req.files.get(name))));
			}
		}
		for (String part : text.split("\\$&\\$")) {
			if (part.startsWith("http://images.example/upload/")) {
				imgs.add(img(part));
			} else {
				content.append("<p>").append(part).append("</p>");
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("article_id", String.valueOf(id + 1));
		a.addProperty("uid", uid);
		a.addProperty("title", req.p("article_title") != null ? req.p("article_title") : "");
		a.addProperty("content", content.toString());
		a.addProperty("cateId", "");
		a.addProperty("imgFull", cover != null ? cover : "");
		a.add("user_post_imgs", imgs);
		a.add("tag_ids", ids(req.p("tag_id")));
		a.add("prod_ids", ids(req.p("prod_id")));
		a.addProperty("addTime", String.valueOf(now));
		a.addProperty("count_view", "0");
		a.addProperty("shareCount", "0");
		for (String list : new String[] {"likes", "unlikes", "favors"}) {
			a.add(list, new JsonArray());
		}
		store().table("articles").add(a);
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("new_flag", first ? "new" : "old");
		JsonObject data = new JsonObject();
		data.addProperty("article_id", String.valueOf(id + 1));
		o.add("data", data);
		return Reply.json(o);
	}

	static JsonObject img(String url) {
		JsonObject img = new JsonObject();
		img.addProperty("img_url", url);
		return img;
	}

	static JsonArray ids(String joined) {
		JsonArray list = new JsonArray();
		if (joined != null) {
			for (String id : joined.split("\\|")) {
				if (!id.isEmpty()) {
					list.add(new JsonPrimitive(id));
				}
			}
		}
		return list;
	}
}
