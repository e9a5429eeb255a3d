// Small working replacement of the app's backend mobile_service.ashx, for tests and the README's start.
// Keeps its records in memory, seeded from stubs/seed/*.json.
package com.sollero.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MobileService {
	public interface Action {
		Object handle(Map<String, Object> req, Map<String, Object> user) throws Exception;
	}

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	private final Map<String, Action> actions = new HashMap<>();
	private final Set<String> publicActions = new HashSet<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int fileCount;
	private HttpServer server;

	private MobileService(Path seed) throws IOException {
		loadSeed(seed);
		AccountActions.register(this);
		AttendanceActions.register(this);
		PersonActions.register(this);
		VisitActions.register(this);
		NoticeActions.register(this);
		StaffActions.register(this);
		CustomerActions.register(this);
		ExpenseActions.register(this);
		TaskActions.register(this);
		ReportActions.register(this);
		LeaveActions.register(this);
		OutActions.register(this);
		OvertimeActions.register(this);
		TripActions.register(this);
		RepairActions.register(this);
	}

	public static MobileService start(int port) throws IOException {
		return start(port, System.getProperty("stub.seed", "stubs/seed"));
	}

	public static MobileService start(int port, String seedDir) throws IOException {
		MobileService s = new MobileService(Paths.get(seedDir));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::exchange);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : System.getProperty("stub.seed", "stubs/seed");
		System.out.println(start(port, seed).origin());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String origin() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void loadSeed(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) {
			System.err.println("seed folder not found: " + dir.toAbsolutePath());
			return;
		}
		List<Path> paths;
		try (Stream<Path> list = Files.list(dir)) {
			paths = list.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
		}
		for (Path p : paths) {
			Object o = Json.parse(Files.readString(p, StandardCharsets.UTF_8));
			if (!(o instanceof Map)) throw new IllegalArgumentException(p + ": not a JSON object");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!(e.getValue() instanceof List)) throw new IllegalArgumentException(p + ": " + e.getKey() + " is not an array");
				for (Object row : (List<?>) e.getValue()) {
					if (!(row instanceof Map)) throw new IllegalArgumentException(p + ": row of " + e.getKey() + " is not an object");
					@SuppressWarnings("unchecked")
					Map<String, Object> r = (Map<String, Object>) row;
					table((String) e.getKey()).add(r);
				}
			}
		}
		// seeded images (photos of visits and the like), served under /seed/<name>
		Path images = dir.resolve("files");
		if (Files.isDirectory(images)) {
			try (Stream<Path> list = Files.list(images)) {
				for (Path p : list.collect(Collectors.toList())) {
					files.put("/seed/" + p.getFileName(), Files.readAllBytes(p));
				}
			}
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized long nextId(String table) {
		long max = 0;
		for (Map<String, Object> row : table(table)) {
			Object id = row.get("id");
			if (id instanceof Number) max = Math.max(max, ((Number) id).longValue());
			else if (str(id).trim().matches("-?\\d{1,18}")) max = Math.max(max, Long.parseLong(str(id).trim()));
		}
		return max + 1;
	}

	public Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			Object v = row.get(key);
			if (v instanceof Number && value instanceof Number) {
				if (((Number) v).longValue() == ((Number) value).longValue()) return row;
			} else if (v != null && value != null && str(v).equals(str(value))) {
				return row;
			}
		}
		return null;
	}

	public static int intOf(Object o) {
		if (o instanceof Number) return ((Number) o).intValue();
		String s = str(o).trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	public void register(String action, Action a) {
		actions.put(action, a);
	}

	public void registerPublic(String action, Action a) {
		actions.put(action, a);
		publicActions.add(action);
	}

	public synchronized String issueToken(Map<String, Object> user) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = String.format("%032x", new BigInteger(1, b));
		tokens.put(token, (long) intOf(user.get("id")));
		return token;
	}

	public synchronized Object dispatch(Map<String, Object> req) {
		String action = str(req.get("action"));
		Map<String, Object> user = null;
		if (!publicActions.contains(action)) {
			Long uid = tokens.get(str(req.get("usertoken")));
			if (uid != null && uid == intOf(req.get("userid"))) user = find("users", "id", uid);
			if (user == null) return fail("登录已失效，请重新登录");
		}
		Action a = actions.get(action);
		if (a == null) return fail("未知的操作: " + action);
		try {
			return a.handle(req, user);
		} catch (Exception e) {
			e.printStackTrace();
			return fail(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	public static Map<String, Object> ok(String msgbox) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("msg", 1);
		m.put("msgbox", msgbox);
		return m;
	}

	/** A reply {msg 1, msgdata}. */
	public static Map<String, Object> reply(Object msgdata) {
		Map<String, Object> m = ok("");
		m.put("msgdata", msgdata);
		return m;
	}

	/** Rows newest (highest id) first, only those below startid when it is set, at most count of them (0: all). */
	public static List<Map<String, Object>> page(List<Map<String, Object>> rows, int startid, int count) {
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> intOf(b.get("id")) - intOf(a.get("id")));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : sorted) {
			if ((startid <= 0 || intOf(r.get("id")) < startid) && (count <= 0 || out.size() < count)) {
				out.add(r);
			}
		}
		return out;
	}

	/** A list reply: the rows keep accepts, paged newest first by the request's startid and getcount, each as item gives it. */
	public static Map<String, Object> list(List<Map<String, Object>> rows, Map<String, Object> req,
			Predicate<Map<String, Object>> keep, Function<Map<String, Object>, Object> item) {
		List<Map<String, Object>> kept = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			if (keep.test(r)) kept.add(r);
		}
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> r : page(kept, intOf(req.get("startid")), intOf(req.get("getcount")))) {
			data.add(item.apply(r));
		}
		return reply(data(data));
	}

	/** The day (yyyy-MM-dd) of a stored time. */
	public static String day(Object time) {
		String d = str(time);
		return d.length() > 10 ? d.substring(0, 10) : d;
	}

	/** {"data": list}, the "msgdata" of list replies. */
	public static Map<String, Object> data(List<Object> list) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("data", list);
		return m;
	}

	public static Map<String, Object> fail(String msgbox) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("msg", 0);
		m.put("msgbox", msgbox);
		return m;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try (ex) {
			String method = ex.getRequestMethod();
			if (method.equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Object result;
				try {
					Object req = Json.parse(body.startsWith("\uFEFF") ? body.substring(1) : body);
					if (!(req instanceof Map)) throw new IllegalArgumentException("not a JSON object");
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) req;
					result = dispatch(m);
				} catch (IllegalArgumentException e) {
					result = fail("请求格式错误: " + e.getMessage());
				}
				send(ex, 200, "application/json; charset=utf-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET") || method.equals("HEAD")) {
				String path = ex.getRequestURI().getPath();
				byte[] data;
				synchronized (this) {
					data = files.get(path);
				}
				if (data == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, contentType(path), data);
			} else {
				send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	public synchronized String saveFile(byte[] data, String ext) {
		String e = str(ext).toLowerCase();
		if (e.startsWith(".")) e = e.substring(1);
		String path = "/upload/" + (++fileCount) + (e.isEmpty() ? "" : "." + e);
		files.put(path, data);
		return path;
	}

	public static byte[] base64(String s) {
		String t = str(s);
		if (t.startsWith("data:") && t.indexOf(',') >= 0) t = t.substring(t.indexOf(',') + 1);
		t = t.replaceAll("\\s", "");
		return (t.indexOf('-') >= 0 || t.indexOf('_') >= 0 ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(t);
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String today() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
