// Stand-in for the app's remote HTTP servers: every host name the app calls (stubs/hosts) lands here on 127.0.0.1,
// and each request is routed by its path alone and answered from the in-memory Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	static final int[] PORTS = {80, 83};
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, Endpoint> routes = new HashMap<>();
	private static Store store;
	private static volatile boolean down;

	public interface Endpoint {
		Reply answer(Req req) throws Exception;
	}

	public static synchronized void start() {
		if (store != null || System.getProperty("stubserver.started") != null) {
			return;
		}
		try {
			store = new Store(Paths.get("stubs/server/data"), Paths.get("stubs/server/img"));
			StartEndpoints.register();
			UserEndpoints.register();
			HomeEndpoints.register();
			ShellEndpoints.register();
			AskEndpoints.register();
			ProductEndpoints.register();
			ArticleEndpoints.register();
			SearchEndpoints.register();
			WriteEndpoints.register();
			ShopEndpoints.register();
			EventEndpoints.register();
			MoreEndpoints.register();
			CentreEndpoints.register();
			LegacyEndpoints.register();
			FollowEndpoints.register();
			MessageEndpoints.register();
			CoinEndpoints.register();
			ColorEndpoints.register();
			V1HomeEndpoints.register();
			V1ClassEndpoints.register();
			YaodianEndpoints.register();
			V1CommentEndpoints.register();
			V1BookEndpoints.register();
			FriendEndpoints.register();
			V1ShareEndpoints.register();
			V1DealEndpoints.register();
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(pool);
			server.start();
			for (int port : PORTS) {
				ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				pool.execute(() -> {
					while (true) {
						try {
							Socket client = front.accept();
							if (down) {
								client.close();
								continue;
							}
							pool.execute(() -> relay(client, server.getAddress().getPort()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
			System.setProperty("stubserver.started", "true");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** While down, every connection is closed unanswered, as when the servers can't be reached. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	public static Store state() {
		return store;
	}

	/**
	 * Hands one request from a client to the server: the JDK's server refuses a request line that a URI doesn't allow,
	 * which a web server takes (the app sends e.g. "?newest=1?start={0}"), so such characters of the target are
	 * escaped; "Connection: close" keeps it to one request per connection.
	 */
	private static void relay(Socket client, int port) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", port)) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b, last = 0; last != 0x0D0A0D0A && (b = in.read()) >= 0; last = last << 8 | b) {
				head.write(b);
			}
			if (head.size() == 0) {
				return;
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			int from = lines[0].indexOf(' ') + 1, to = lines[0].lastIndexOf(' ');
			StringBuilder out = new StringBuilder(lines[0].substring(0, from));
			for (byte b : lines[0].substring(from, Math.max(from, to)).getBytes(StandardCharsets.ISO_8859_1)) {
				out.append(b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
			}
			out.append(lines[0].substring(Math.max(from, to))).append("\r\n");
			for (int i = 1; i < lines.length; i++) {
				if (!lines[i].toLowerCase().startsWith("connection:")) {
					out.append(lines[i]).append("\r\n");
				}
			}
			out.append("Connection: close\r\n\r\n");
			OutputStream toServer = server.getOutputStream();
			toServer.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
			toServer.flush();
			Thread body = new Thread(() -> {
				try {
					in.transferTo(toServer);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			body.setDaemon(true);
			body.start();
			server.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Registers an endpoint under a path, or under "path?name=value" for a path that serves several actions. */
	static void route(String key, Endpoint endpoint) {
		routes.put(key, endpoint);
	}

	private static void handle(HttpExchange ex) {
		Reply reply;
		try {
			Req req = new Req(ex);
			Endpoint endpoint = null;
			for (Map.Entry<String, String> q : req.query.entrySet()) {
				endpoint = routes.get(req.path + "?" + q.getKey() + "=" + q.getValue());
				if (endpoint != null) {
					break;
				}
			}
			if (endpoint == null) {
				endpoint = routes.get(req.path);
			}
			if (endpoint == null) {
				endpoint = routes.get(req.path.substring(0, req.path.lastIndexOf('/') + 1));
			}
			if (endpoint == null) {
				reply = Reply.notFound();
			} else {
				synchronized (store) {
					reply = endpoint.answer(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if ("true".equals(System.getProperty("stubs.log"))) {
			System.out.println("stubserver " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " "
					+ ex.getRequestURI() + " " + reply.status);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** A request: its path, its query and form fields (in order, decoded as UTF-8) and the files of a multipart body (a repeated name, as "file[]", gets "#n"). */
	public static class Req {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> form = new LinkedHashMap<>();
		public final Map<String, Upload> files = new LinkedHashMap<>();

		Req(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			host = ex.getRequestHeaders().getFirst("Host");
			path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			fields(ex.getRequestURI().getRawQuery(), query);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				fields(new String(body, StandardCharsets.UTF_8), form);
			}
		}

		/** A field of the query or, failing that, of the form; null when neither has it. */
		public String p(String name) {
			String value = query.get(name);
			return value != null ? value : form.get(name);
		}

		public int num(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		private static void fields(String raw, Map<String, String> into) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				if (!name.isEmpty()) {
					into.putIfAbsent(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = headerValue(head, "name");
				String fileName = headerValue(head, "filename");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (name == null) {
					continue;
				}
				if (fileName != null) {
					String partType = null;
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							partType = line.substring(13).trim();
						}
					}
					files.put(files.containsKey(name) ? name + "#" + files.size() : name, new Upload(fileName, partType, bytes));
				} else {
					form.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static String headerValue(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
		}

		private static byte[] readAll(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	public static class Upload {
		public final String fileName;
		public final String type;
		public final byte[] bytes;

		Upload(String fileName, String type, byte[] bytes) {
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(Object value) {
			return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
		}

		/** The app's usual answer: {"code":"0","data":...}. */
		static Reply ok(Object data) {
			JsonObject o = new JsonObject();
			o.addProperty("code", "0");
			o.add("data", GSON.toJsonTree(data));
			return json(o);
		}

		/** A failure answer that carries only its code, e.g. "-1". */
		static Reply code(String code) {
			JsonObject o = new JsonObject();
			o.addProperty("code", code);
			return json(o);
		}

		static Reply notFound() {
			return new Reply(404, "text/plain; charset=utf-8", new byte[0]);
		}
	}
}
