/*
 * Stand-in for the ride service's backend API (api.driverapp.example) and its download host
 * (downloads.example), which can't be had here: a small working server on loopback (JDK
 * com.sun.net.httpserver) with its state in memory, fresh from the seed /seed.json at each start().
 * The app reaches it with its URLs as written: start() sets the JVM proxy settings
 * http.proxyHost=127.0.0.1 / http.proxyPort=<port>, so HttpURLConnection sends every request here in
 * proxy form (absolute URI); the path comes from the URI, the host (URI or Host header) tells the two
 * hosts apart. Answers: {"status","message","result"}, every scalar a string; refusals carry "result":{}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melteto.driver.util.SecureUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {

	private static final String API_HOST = "api.driverapp.example", DOWNLOAD_HOST = "downloads.example";
	private static final List<String> PATHS = Arrays.asList("/api/token/key", "/api/driver/message",
			"/api/driver/add", "/api/driver/get", "/api/car-line/get", "/api/car-line/run-status",
			"/api/car-seat/seat", "/api/car-seat/get", "/api/car-line-num/get", "/api/intercity/user-order",
			"/api/intercity/apply-order", "/api/intercity/user-apply", "/api/intercity/order-info",
			"/api/intercity/pick-up", "/api/car-log/add");
	private static final String[] LINE_FIELDS = { "car_driver_id", "car_id", "car_title", "car_no", "line_id",
			"title", "start_site", "end_site", "car_seat_num", "line_type", "online", "is_stop", "now_position",
			"turnnum", "car_status", "wait_time", "time" };

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private HttpServer server;
	private Map<String, String> appInfo;
	private final Map<String, Map<String, String>> lines = new LinkedHashMap<>(), drivers = new LinkedHashMap<>(),
			cars = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
	private final List<Map<String, String>> bookings = new ArrayList<>(), trips = new ArrayList<>();
	private final Map<String, List<String>> carLogs = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Long> keys = new HashMap<>();

	public static BackendServer start() {
		BackendServer b = new BackendServer();
		try {
			b.load();
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		b.server.createContext("/", b::handle);
		b.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(b.server.getAddress().getPort()));
		return b;
	}

	public void stop() {
		if (String.valueOf(server.getAddress().getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		server.stop(0);
	}

	// ---- what a test may read ----

	/** The car's line as the app gets it from /api/car-line/get, or null. */
	public synchronized Map<String, String> line(String carDriverId) {
		return cars.containsKey(carDriverId) ? lineOf(cars.get(carDriverId)) : null;
	}

	/** The position sent with the car's last state change, "lng,lat" (as carLog), or null. */
	public synchronized String position(String carDriverId) {
		Map<String, String> car = cars.get(carDriverId);
		return car == null || car.get("lat") == null ? null : car.get("lng") + "," + car.get("lat");
	}

	/** The order's fields (order_status, car_driver_id, date, remark as answered, ...), or null. */
	public synchronized Map<String, String> order(String orderId) {
		return orders.containsKey(orderId) ? new LinkedHashMap<>(orders.get(orderId)) : null;
	}

	/** Positions uploaded by /api/car-log/add, each "lng,lat". */
	public synchronized List<String> carLog(String carDriverId) {
		return new ArrayList<>(carLogs.getOrDefault(carDriverId, new ArrayList<String>()));
	}

	/** The last SMS code sent to that phone, or null. */
	public synchronized String smsCode(String tel) {
		return smsCodes.get(tel);
	}

	/** The driver registered with that phone (id, name, tel, idno, status), or null. */
	public synchronized Map<String, String> driverByTel(String tel) {
		Map<String, String> d = findDriver(tel);
		return d == null ? null : new LinkedHashMap<>(d);
	}

	/** Every key issued so far is expired from now on (the next signed call gets 40001). */
	public synchronized void expireKeys() {
		for (Map.Entry<String, Long> e : keys.entrySet())
			e.setValue(0L);
	}

	// ---- seed ----

	private void load() throws IOException {
		JsonObject seed;
		try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"),
				StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		appInfo = strings(seed.get("app_info"));
		for (JsonElement e : seed.getAsJsonArray("lines"))
			put(lines, "line_id", strings(e));
		for (JsonElement e : seed.getAsJsonArray("drivers"))
			put(drivers, "id", strings(e));
		for (JsonElement e : seed.getAsJsonArray("cars"))
			put(cars, "car_driver_id", strings(e));
		for (JsonElement e : seed.getAsJsonArray("bookings"))
			bookings.add(strings(e));
		for (JsonElement e : seed.getAsJsonArray("trips")) {
			Map<String, String> t = strings(e);
			for (int i = Integer.parseInt(t.get("count")); i > 0; i--)
				trips.add(map("car_driver_id", t.get("car_driver_id"), "date", day(t.get("day")), "position",
						t.get("position")));
		}
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			Map<String, String> o = strings(e);
			o.put("date", day(o.remove("day")));
			o.put("remark", phpJson(e.getAsJsonObject().getAsJsonArray("remark")));
			put(orders, "order_id", o);
		}
	}

	private static Map<String, String> strings(JsonElement e) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
			if (f.getValue().isJsonPrimitive())
				m.put(f.getKey(), f.getValue().getAsString());
		return m;
	}

	private static void put(Map<String, Map<String, String>> to, String id, Map<String, String> m) {
		to.put(m.get(id), m);
	}

	private static String day(String offset) {
		return LocalDate.now().plusDays(Long.parseLong(offset)).toString();
	}

	/** As PHP's json_encode writes an array of strings: ["\u5e26\u884c\u674e"]; "" when empty. */
	private static String phpJson(JsonArray items) {
		if (items == null || items.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder("[");
		for (JsonElement item : items) {
			if (sb.length() > 1)
				sb.append(',');
			sb.append('"');
			for (char c : item.getAsString().toCharArray())
				sb.append(String.format("\\u%04x", (int) c));
			sb.append('"');
		}
		return sb.append(']').toString();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				String h = ex.getRequestHeaders().getFirst("Host");
				host = h == null ? "" : h.replaceFirst(":\\d+$", "");
			}
			String path = uri.getPath() == null ? "" : uri.getPath();
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, null, null);
			} else if (DOWNLOAD_HOST.equals(host) && path.startsWith("/apk/")) {
				String name = path.substring(5);
				File file = new File(System.getProperty("backend.apk.dir", "stubs/backend/apk"), name);
				if (name.matches("[\\w.-]+") && !name.startsWith(".") && file.isFile())
					send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
				else
					send(ex, 404, null, null);
			} else if (API_HOST.equals(host) && PATHS.contains(path)) {
				String json;
				synchronized (this) {
					json = gson.toJson(api(path, uri.getRawQuery() == null ? "" : uri.getRawQuery()));
				}
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, null, null);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	// ---- API ----

	private Object api(String path, String query) {
		Map<String, String> p = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		if ("/api/token/key".equals(path)) {
			if (empty(p.get("token")))
				return refuse("0", "缺少token");
			String key = UUID.randomUUID().toString().replace("-", "");
			long expires = now() + 2 * 3600;
			keys.put(key, expires);
			return ok(map("key", key, "exprice_time", String.valueOf(expires)));
		}
		int at = query.indexOf("&key=");
		String key = p.get("key");
		Long expires = key == null ? null : keys.get(key);
		if (at < 0 || expires == null)
			return refuse("40001", "key无效，请重新获取");
		if (expires < now())
			return refuse("40001", "key已过期，请重新获取");
		String secret = SecureUtil.getSecretStr(SecureUtil.getSecretStr(query.substring(0, at), key, 1), key, 2);
		if (!secret.equals(p.get("secret")))
			return refuse("40006", "签名错误");

		switch (path) {
		case "/api/driver/message": {
			if (empty(p.get("tel")))
				return refuse("0", "请填写手机号码");
			String code = String.valueOf(1000 + random.nextInt(9000));
			smsCodes.put(p.get("tel"), code);
			return ok(map("msg_code", code));
		}
		case "/api/driver/add": {
			if (empty(p.get("name")) || empty(p.get("tel")) || empty(p.get("idno")))
				return refuse("0", "请填写完整的注册信息");
			if (!wasSent(p.get("tel"), p.get("msg_code")))
				return refuse("0", "验证码错误");
			if (findDriver(p.get("tel")) != null)
				return refuse("0", "该手机号已注册");
			int id = 0;
			for (String k : drivers.keySet())
				id = Math.max(id, Integer.parseInt(k));
			Map<String, String> d = map("id", String.valueOf(id + 1), "name", p.get("name"), "tel", p.get("tel"),
					"idno", p.get("idno"), "status", "1");
			d.put("deriver_start", p.getOrDefault("deriver_start", ""));
			put(drivers, "id", d);
			return ok(map("id", d.get("id")));
		}
		case "/api/driver/get": {
			if (!wasSent(p.get("tel"), p.get("type")))
				return refuse("0", "验证码错误");
			Map<String, String> d = findDriver(p.get("tel"));
			List<Object> list = new ArrayList<>();
			if (d != null)
				list.add(map("id", d.get("id"), "name", d.get("name"), "tel", d.get("tel"), "idno", d.get("idno"),
						"status", d.get("status")));
			return ok(result("total", String.valueOf(list.size()), "result", list));
		}
		case "/api/car-line/get": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> car : cars.values())
				if (car.get("driver_id").equals(p.get("driver_id")))
					list.add(lineOf(car));
			return ok(result("total", String.valueOf(list.size()), "result", list, "app_info",
					Arrays.asList(appInfo)));
		}
		}

		// every other call is about one car
		Map<String, String> car = cars.get(p.get("car_driver_id"));
		if (car == null)
			return refuse("0", "车辆不存在");
		String carId = car.get("car_driver_id");
		Map<String, String> line = lines.get(car.get("line_id"));
		switch (path) {
		case "/api/car-line/run-status": {
			String position = "1".equals(p.get("now_position")) || "-1".equals(p.get("now_position"))
					? p.get("now_position") : car.get("now_position");
			switch (String.valueOf(p.get("run_status"))) {
			case "1":
				car.putAll(map("online", "1", "is_stop", "0", "car_status", "2", "now_position", position, "closed", "0"));
				nextTrip(car);
				break;
			case "2":
				// refused for bookings, the car's booking closes (末单) and its next offline is taken
				if (!carOrders(carId, "3", "4").isEmpty() || hasBookings(car) && !"1".equals(car.put("closed", "1")))
					return refuse("0", "有人预订了座位，不能下线");
				car.put("online", "0");
				break;
			case "3":
				car.putAll(map("now_position", position, "is_stop", "0", "car_status", "1"));
				nextTrip(car);
				break;
			case "4":
				car.putAll(map("is_stop", "1", "car_status", "2"));
				trips.add(map("car_driver_id", carId, "date", LocalDate.now().toString(), "position", position));
				for (Map<String, String> o : carOrders(carId, "4"))
					o.put("order_status", "5");
				break;
			case "5":
				car.put("car_status", "3");
				break;
			default:
				return refuse("0", "未知的车辆状态");
			}
			car.putAll(map("lat", p.get("lat"), "lng", p.get("lng")));
			return ok(map("turnnum", car.get("turnnum"), "now_position", car.get("now_position")));
		}
		case "/api/car-seat/seat":
			return ok(map("turnnum", car.get("turnnum"), "now_position", car.get("now_position")));
		case "/api/car-seat/get": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> b : bookings)
				if (b.get("car_driver_id").equals(carId) && b.get("turnnum").equals(p.get("turnnum")))
					list.add(map("position", b.get("position"), "start_site", line.get("start_site"), "end_site",
							line.get("end_site"), "contact_phone", b.get("contact_phone"), "person_num",
							b.get("person_num")));
			return ok(result("result", list));
		}
		case "/api/car-line-num/get": {
			List<Object> list = new ArrayList<>();
			for (String position : new String[] { "1", "-1" }) {
				int count = 0;
				for (Map<String, String> t : trips)
					if (t.get("car_driver_id").equals(carId) && t.get("date").equals(p.get("pre_date"))
							&& t.get("position").equals(position))
						count++;
				if (count > 0)
					list.add(map("position", position, "start_site", line.get("start_site"), "end_site",
							line.get("end_site"), "turnnum", String.valueOf(count)));
			}
			return ok(result("result", list));
		}
		case "/api/intercity/user-order": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> o : orders.values())
				if (o.get("line_id").equals(car.get("line_id")) && "1".equals(o.get("order_status")))
					list.add(pick(o, "order_id", "user_id", "from_district", "date", "start_time", "end_time",
							"person_num", "remark"));
			return ok(result("order_info", list));
		}
		case "/api/intercity/apply-order": {
			Map<String, String> o = orders.get(p.get("order_id"));
			if (o == null || !o.get("line_id").equals(car.get("line_id")))
				return refuse("0", "订单不存在");
			if (!"1".equals(o.get("order_status")))
				return refuse("0", "订单已被抢");
			o.putAll(map("order_status", "3", "car_driver_id", carId));
			return ok(map("order_id", o.get("order_id")));
		}
		case "/api/intercity/user-apply": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> o : carOrders(carId, "3", "4"))
				list.add(pick(o, "order_id", "contact_phone", "person_num", "from_site", "to_site"));
			return ok(result("apply_order", list));
		}
		case "/api/intercity/order-info": {
			Map<String, String> o = orders.get(p.get("order_id"));
			if (o == null)
				return refuse("0", "订单不存在");
			return ok(pick(o, "from_site", "to_site", "from_site_lat", "from_site_lng", "to_site_lat",
					"to_site_lng", "order_status", "remark", "date", "start_time", "end_time"));
		}
		case "/api/intercity/pick-up": {
			Map<String, String> o = orders.get(p.get("order_id"));
			if (o == null || !carId.equals(o.get("car_driver_id")) || !"3".equals(o.get("order_status")))
				return refuse("0", "该订单不能接客");
			o.put("order_status", "4");
			return ok(map("order_id", o.get("order_id"), "order_status", "4"));
		}
		default: // "/api/car-log/add"
			carLogs.computeIfAbsent(carId, k -> new ArrayList<String>()).add(p.get("lng") + "," + p.get("lat"));
			return ok(new LinkedHashMap<String, String>());
		}
	}

	/** Whether the code is the one last sent to that phone. */
	private boolean wasSent(String tel, String code) {
		return !empty(code) && code.equals(smsCodes.get(tel));
	}

	private Map<String, String> findDriver(String tel) {
		for (Map<String, String> d : drivers.values())
			if (d.get("tel").equals(tel))
				return d;
		return null;
	}

	private Map<String, String> lineOf(Map<String, String> car) {
		Map<String, String> merged = new HashMap<>(lines.get(car.get("line_id")));
		merged.putAll(car);
		return pick(merged, LINE_FIELDS);
	}

	private static void nextTrip(Map<String, String> car) {
		car.put("turnnum", String.valueOf(Integer.parseInt(car.get("turnnum")) + 1));
	}

	private boolean hasBookings(Map<String, String> car) {
		for (Map<String, String> b : bookings)
			if (b.get("car_driver_id").equals(car.get("car_driver_id")) && b.get("turnnum").equals(car.get("turnnum")))
				return true;
		return false;
	}

	private List<Map<String, String>> carOrders(String carId, String... statuses) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> o : orders.values())
			if (carId.equals(o.get("car_driver_id")) && Arrays.asList(statuses).contains(o.get("order_status")))
				list.add(o);
		return list;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> result(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, String> pick(Map<String, String> from, String... fields) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String f : fields)
			m.put(f, from.getOrDefault(f, ""));
		return m;
	}

	private static Map<String, Object> ok(Object result) {
		return result("status", "1", "message", "成功", "result", result);
	}

	private static Map<String, Object> refuse(String status, String message) {
		return result("status", status, "message", message, "result", new LinkedHashMap<String, String>());
	}
}
