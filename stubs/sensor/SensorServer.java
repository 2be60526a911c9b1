/*
 * Stand-in for the sensor server that PlaceholderFragment names (www.sensor-data.example, mapped to
 * this machine by stubs/hosts), small and working. It reads terminals and timestamped readings
 * from the data file named on its command line, tab separated:
 *   terminal  id  node name  name  unit code
 *   reading   terminal id  yyyy-MM-dd HH:mm:ss  value
 * GET /common/pro_link.php?dataType=real answers each terminal's latest reading;
 * dataType=process&startDatetime=..&endDatetime=.. the min, average, max and last raw value of
 * each terminal in each hour of that range, keyed by the hour.
 * Run: java stubs/sensor/SensorServer.java DATA_FILE PORT   (it prints "listening on PORT").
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
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SensorServer {

	private final Path dataFile;

	SensorServer(Path dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws IOException {
		SensorServer server = new SensorServer(Path.of(args[0]));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		http.createContext("/common/pro_link.php", server::handle);
		http.start();
		System.out.println("listening on " + http.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Map<String, String[]> terminals = new LinkedHashMap<>();
		List<String[]> readings = new ArrayList<>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] row = line.split("\t");
			if (row[0].equals("terminal")) {
				terminals.put(row[1], row);
			} else if (row[0].equals("reading")) {
				readings.add(row);
			}
		}
		StringBuilder json = new StringBuilder("{");
		if ("real".equals(query.get("dataType"))) {
			Map<String, String[]> latest = new LinkedHashMap<>();
			for (String[] reading : readings) {
				String[] last = latest.get(reading[1]);
				if (last == null || last[2].compareTo(reading[2]) <= 0) {
					latest.put(reading[1], reading);
				}
			}
			for (String[] reading : latest.values()) {
				String[] terminal = terminals.get(reading[1]);
				append(json, reading[1], "{" + terminalFields(terminal, reading[2]) + ",\"value\":\"" + reading[3] + "\"}");
			}
		} else if ("process".equals(query.get("dataType"))) {
			String start = query.getOrDefault("startDatetime", ""), end = query.getOrDefault("endDatetime", "\uffff");
			// hour -> terminal id -> readings of that hour, in time order
			TreeMap<String, Map<String, List<String[]>>> hours = new TreeMap<>();
			for (String[] reading : readings) {
				if (reading[2].compareTo(start) >= 0 && reading[2].compareTo(end) <= 0) {
					hours.computeIfAbsent(reading[2].substring(0, 13) + ":00:00", h -> new LinkedHashMap<>())
							.computeIfAbsent(reading[1], t -> new ArrayList<>()).add(reading);
				}
			}
			for (Map.Entry<String, Map<String, List<String[]>>> hour : hours.entrySet()) {
				StringBuilder perTerminal = new StringBuilder("{");
				for (Map.Entry<String, List<String[]>> terminal : hour.getValue().entrySet()) {
					double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
					String[] last = terminal.getValue().get(0);
					for (String[] reading : terminal.getValue()) {
						double value = Double.parseDouble(reading[3]);
						min = Math.min(min, value);
						max = Math.max(max, value);
						sum += value;
						last = last[2].compareTo(reading[2]) <= 0 ? reading : last;
					}
					append(perTerminal, terminal.getKey(), String.format(Locale.ROOT,
							"{%s,\"min\":\"%.2f\",\"ave\":\"%.2f\",\"max\":\"%.2f\",\"raw\":\"%s\"}",
							terminalFields(terminals.get(terminal.getKey()), hour.getKey()), min,
							sum / terminal.getValue().size(), max, last[3]));
				}
				append(json, hour.getKey(), perTerminal.append('}').toString());
			}
		}
		byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String terminalFields(String[] terminal, String datetime) {
		return "\"datetime\":\"" + datetime + "\",\"nodeName\":\"" + terminal[2] + "\",\"name\":\"" + terminal[3]
				+ "\",\"unit\":\"" + terminal[4] + "\"";
	}

	private static void append(StringBuilder json, String key, String value) {
		json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":").append(value);
	}
}
