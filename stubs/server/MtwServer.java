/*
 * Stand-in for the app's own server (the /mtw/*.php endpoints), small and working, for runs and
 * tests on this machine. It answers from the data folder named on its command line:
 *   apps.tsv      id, name, main page id, create date, alt text, owner user id (tab separated)
 *   versions.tsv  app id, version id, version name, published (t or f)
 *   users.tsv     user id, e-mail, password
 *   pages/V.json  the descriptor of version V
 *   content/X.json, images/X.png   what data.php and imageutility.php serve under the name X
 * A JSON file served may name this server as {host} and a request parameter P as {P}.
 * Run: java stubs/server/MtwServer.java DATA_DIR PORT   (port 0 picks a free one); it prints
 * "listening on PORT".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MtwServer {

	private static final String COOKIE_NAME = "MTWSESSID";

	private final Path data;
	private final Map<String, Integer> deviceIds = new HashMap<>();
	private final Map<String, Integer> softwareIds = new HashMap<>();
	/** session id -> user id */
	private final Map<String, String> sessions = new HashMap<>();

	MtwServer(Path data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		MtwServer server = new MtwServer(Path.of(args[0]));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		http.createContext("/mtw/", server::handle);
		http.start();
		System.out.println("listening on " + http.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = parseQuery(raw == null ? "" : raw);
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json";
		synchronized (this) {
			if (path.endsWith("/app.php")) {
				body = apps(query, exchange.getRequestHeaders().getFirst("Cookie"));
			} else if (path.endsWith("/page.php")) {
				body = page(query);
			} else if (path.endsWith("/mobile_login.php")) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				body = login(parseQuery(form).getOrDefault("data", ""), exchange);
			} else if (path.endsWith("/data.php")) {
				body = file("content", query.get("name") + ".json");
			} else if (path.endsWith("/imageutility.php")) {
				body = file("images", query.get("name") + ".png");
				type = "image/png";
			} else {
				body = null;
			}
		}
		if (body != null && type.equals("application/json")) {
			// a served file may name this server as {host} and echo a request parameter as {name}
			String text = new String(body, StandardCharsets.UTF_8).replace("{host}", exchange.getRequestHeaders().getFirst("Host"));
			for (Map.Entry<String, String> param : query.entrySet()) {
				text = text.replace("{" + param.getKey() + "}", param.getValue());
			}
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** the apps (published ones with published=true) with the device's ids, or the apps of a logged-in user */
	private byte[] apps(Map<String, String> query, String cookie) throws IOException {
		List<String[]> apps = rows("apps.tsv");
		StringBuilder json = new StringBuilder("{\"applications\":[");
		String userId = query.get("userid");
		if (userId != null) {
			String session = cookie == null ? null : cookie.replace(COOKIE_NAME + "=", "").trim();
			if (!userId.equals(sessions.get(session))) {
				return "{\"error\":\"notloggedin\"}".getBytes(StandardCharsets.UTF_8);
			}
		}
		boolean first = true;
		for (String[] app : apps) {
			if (userId != null ? userId.equals(app[5]) : !"true".equals(query.get("published")) || publishedVersion(app[0]) != null) {
				json.append(first ? "" : ",").append(object("id", app[0], "name", app[1], "main_page_id", app[2],
						"createdate", app[3], "alttext", app[4]));
				first = false;
			}
		}
		json.append(']');
		if (userId == null) {
			json.append(",\"device_id\":").append(number(deviceIds, query.get("model") + "/" + query.get("manufacturer") + "/" + query.get("display_size") + "/" + query.get("dpi")));
			json.append(",\"software_id\":").append(number(softwareIds, query.get("platform") + "/" + query.get("version")));
		}
		return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static int number(Map<String, Integer> numbers, String key) {
		return numbers.computeIfAbsent(key, k -> numbers.size() + 1);
	}

	private byte[] page(Map<String, String> query) throws IOException {
		if (query.containsKey("app_id")) {
			return file("pages", query.get("app_id") + ".json");
		}
		String rootId = query.getOrDefault("app_root_id", "");
		if (!rootId.matches("-?\\d+")) {
			return null;
		}
		if ("true".equals(query.get("published"))) {
			String version = publishedVersion(rootId);
			return version == null ? "No published version for this application!".getBytes(StandardCharsets.UTF_8)
					: file("pages", version + ".json");
		}
		StringBuilder json = new StringBuilder("{\"versions\":[");
		boolean first = true;
		for (String[] version : rows("versions.tsv")) {
			if (version[0].equals(rootId)) {
				json.append(first ? "" : ",").append(object("appid", version[1], "name", version[2], "ispublished", version[3]));
				first = false;
			}
		}
		return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** the newest published version of an app, or null */
	private String publishedVersion(String appId) throws IOException {
		String published = null;
		for (String[] version : rows("versions.tsv")) {
			if (version[0].equals(appId) && "t".equals(version[3])) {
				published = version[1];
			}
		}
		return published;
	}

	private byte[] login(String data, HttpExchange exchange) throws IOException {
		String email = field(data, "email"), password = field(data, "password");
		for (String[] user : rows("users.tsv")) {
			if (user[1].equals(email) && user[2].equals(password)) {
				String session = UUID.randomUUID().toString().replace("-", "");
				sessions.put(session, user[0]);
				exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session + "; path=/");
				return object("resultCode", "SUCCESS", "userid", user[0]).getBytes(StandardCharsets.UTF_8);
			}
		}
		return object("resultCode", "FAILED", "resultMessage", "Wrong e-mail or password").getBytes(StandardCharsets.UTF_8);
	}

	/** a string field of a flat JSON object */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
	}

	private byte[] file(String folder, String name) throws IOException {
		Path file = data.resolve(folder).resolve(name).normalize();
		return file.startsWith(data.resolve(folder)) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private static String object(String... keyValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
					.append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
