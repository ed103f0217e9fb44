package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content server (the api.*.example host), which can't be had here. It listens
 * on 127.0.0.1 only and answers the calls the transfer service makes under /<api version>/player/
 * from a data folder: datos.xml is the playlist, week/ holds the week's N.xml files and
 * week.tstamp, uploads are stored under uploads/, and any other path is served as a file.
 * Usage: ContentServer <port> <data folder> <alive interval in ms>
 */
public class ContentServer {
	private static final Pattern PLAYER = Pattern.compile("/[^/]+/player/(.+?)/?");
	private static final Pattern TIMESTAMP = Pattern.compile("<moutv[^>]*timestamp=\"(\\d+)\"");

	private final HttpServer server;
	private final File data;
	private final int aliveInterval;
	private final Set<Integer> players = ConcurrentHashMap.newKeySet();
	private int lastError = 0;
	/** The forms posted to each call, by the call's path under player/ (alive, stats/pack, ...). */
	public final Map<String, List<Map<String, List<String>>>> posted = new ConcurrentHashMap<>();

	public ContentServer(int port, File data, int aliveInterval) throws IOException {
		this.data = data;
		this.aliveInterval = aliveInterval;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]));
		System.out.println("Content server stand-in on 127.0.0.1:" + server.port() + " over " + args[1]);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Matcher player = PLAYER.matcher(path);
		String call = player.matches() ? player.group(1) : "";
		String got;
		byte[] reply;
		if (call.startsWith("screenshot/") || call.startsWith("logs/")) {
			File stored = storeUpload(call, exchange.getRequestHeaders().getFirst("Content-Type"), body);
			got = "stored " + stored;
			reply = "ok".getBytes();
		} else if (call.startsWith("download_playlist_week/")) {
			got = "week zip";
			reply = zip(new File(data, "week").listFiles());
		} else if (call.startsWith("download_playlist/")) {
			got = "playlist zip";
			reply = zip(new File(data, "datos.xml"));
		} else if (player.matches()) {
			Map<String, List<String>> form = parseForm(new String(body, StandardCharsets.UTF_8));
			posted.computeIfAbsent(call, k -> new ArrayList<>()).add(form);
			got = form.toString();
			reply = answer(call, form);
		} else {
			File file = new File(data, path);
			boolean inside = file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator);
			got = "file " + file;
			reply = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		int code = reply == null ? 404 : 200;
		System.out.println(exchange.getRequestMethod() + " " + path + " " + got + " -> " + code);
		exchange.sendResponseHeaders(code, reply == null || reply.length == 0 ? -1 : reply.length);
		if (reply != null) exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** The reply to a posted form, or null for a call it does not know. */
	private byte[] answer(String call, Map<String, List<String>> form) throws IOException {
		String text;
		if (call.equals("register")) {
			int id = Integer.parseInt(first(form, "id", "0"));
			if (!players.contains(id)) {
				id = 1;
				while (players.contains(id)) id++;
				players.add(id);
			}
			text = String.valueOf(id);
		} else if (call.equals("alive")) {
			Matcher timestamp = TIMESTAMP.matcher(read("datos.xml"));
			String day = timestamp.find() ? timestamp.group(1) : "";
			String week = read("week/week.tstamp").trim();
			text = "<alive><alive_interval>" + aliveInterval + "</alive_interval>"
					+ (day.equals(first(form, "xml_timestamp", "")) ? "" : "<playlist>" + day + "</playlist>")
					+ (week.equals(first(form, "xml_week", "")) ? "" : "<playlist_week>" + week + "</playlist_week>")
					+ "</alive>";
		} else if (call.equals("errors")) {
			text = String.valueOf(++lastError);
		} else if (call.matches("stats(/\\w+)?|downloaded|library")) {
			text = "";
		} else {
			return null;
		}
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private String read(String name) throws IOException {
		File file = new File(data, name);
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static String first(Map<String, List<String>> form, String key, String absent) {
		List<String> values = form.get(key);
		return values == null ? absent : values.get(0);
	}

	private static Map<String, List<String>> parseForm(String body) {
		Map<String, List<String>> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			form.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
					.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	/** Stores the file of a multipart/form-data body under uploads/<call>/, by its own name. */
	private File storeUpload(String call, String contentType, byte[] body) throws IOException {
		String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps one char for each byte, so indexes in the text are indexes in the body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf(boundary, start);
		Matcher name = Pattern.compile("filename=\"([^\"/\\\\]+)\"").matcher(text.substring(0, start));
		if (start < 4 || end < 0 || !name.find()) throw new IOException("no file in the multipart body");
		File stored = new File(new File(data, "uploads/" + call), name.group(1));
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), Arrays.copyOfRange(body, start, end));
		return stored;
	}

	private static byte[] zip(File... files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
