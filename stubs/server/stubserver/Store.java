// The stand-in server's state, in memory: one table per JSON array in stubs/server/data (one object per file for
// settings and the like), counters of the reports it accepts, and the files uploaded to it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<String, JsonObject> objects = new HashMap<>();
	private final Map<String, Integer> counts = new HashMap<>();
	private final Map<String, StubServer.Upload> uploads = new HashMap<>();
	final Path imgDir;

	Store(Path dataDir, Path imgDir) throws IOException {
		this.imgDir = imgDir;
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
			for (Path file : files) {
				String name = file.getFileName().toString().replace(".json", "");
				JsonElement json = JsonParser.parseString(Files.readString(file));
				if (json.isJsonArray()) {
					List<JsonObject> rows = new ArrayList<>();
					for (JsonElement row : json.getAsJsonArray()) {
						rows.add(row.getAsJsonObject());
					}
					tables.put(name, rows);
				} else {
					objects.put(name, json.getAsJsonObject());
				}
			}
		}
	}

	/** The rows of a table (e.g. "users", "ads"); the list is live, so a test may change or clear it. */
	public List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** A single-object data file, e.g. "settings". */
	public JsonObject object(String name) {
		return objects.computeIfAbsent(name, k -> new JsonObject());
	}

	/** One more than the highest number in a field of the table, e.g. the next uid. */
	public String nextId(String table, String field) {
		long id = 0;
		for (JsonObject r : table(table)) {
			id = Math.max(id, num(r, field));
		}
		return String.valueOf(id + 1);
	}

	/** The row whose field equals value, or null; it waits while the server answers a request, which may change the table. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonObject row : table(table)) {
			if (row.has(field) && row.get(field).isJsonPrimitive() && row.get(field).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** A field of a row as text; "" when the row or the field is missing. */
	public static String s(JsonObject row, String field) {
		return row != null && row.has(field) && row.get(field).isJsonPrimitive() ? row.get(field).getAsString() : "";
	}

	/** Whether a row's list field (e.g. "likes", "following") holds the value. */
	public static boolean has(JsonObject row, String field, String value) {
		for (JsonElement e : list(row, field)) {
			if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** A row's list field, empty when missing. */
	public static JsonArray list(JsonObject row, String field) {
		return row != null && row.has(field) && row.get(field).isJsonArray() ? row.getAsJsonArray(field) : new JsonArray();
	}

	/** A row's number field, or 0. */
	public static long num(JsonObject row, String field) {
		try {
			return Long.parseLong(s(row, field).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The rows from start on, at most row of them. */
	public static <T> List<T> page(List<T> rows, int start, int row) {
		start = Math.max(0, Math.min(start, rows.size()));
		return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + Math.max(0, row))));
	}

	/** Adds one to a counter and returns the new count. */
	public int count(String key) {
		return counts.merge(key, 1, Integer::sum);
	}

	/** How many times a counter was counted (e.g. "stats", "event:startup", "push:disp:1"). */
	public int counted(String key) {
		return counts.getOrDefault(key, 0);
	}

	/** Keeps an uploaded file and returns the URL it is served at. */
	public String addUpload(StubServer.Upload file) {
		String name = file.fileName;
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
		name = (uploads.size() + 1) + ext;
		uploads.put(name, file);
		return "http://images.example/upload/" + name;
	}

	public StubServer.Upload upload(String name) {
		return uploads.get(name);
	}
}
