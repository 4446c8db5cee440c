/*
 * Stand-in for the servers the app talks to, which can't be had: the shop's own server (ROOT1207
 * api/callapi/jfapi with the DES "sec" parameter, the mobilebase/*.action replies, ad and goods
 * pictures, the apk download), the Taobao open platform (TOP) gateway (taobao.taobaoke.items.get
 * and items.convert), the Taobao sign-in page and the feedback post. Written for this project from
 * the app's callers. It is an HTTP proxy: point http.proxyHost/http.proxyPort at it and the app's
 * hosts stay as the code names them. Data: stubs/data (shop.json, goods.tsv, waterfall.tsv);
 * users, tokens, sign-ins and points are kept in memory and computed for real.
 *
 * Run alone: java -cp ... standin.StandInServer [port]   (default 8088)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StandInServer implements HttpHandler {

	/** The key the app's DES class encrypts the "sec" parameter with. */
	private static final String DES_KEY = "5zhitao!";

	private static final String[] CREDIT_LEVELS = { "heart", "diamond", "crown", "goldencrown" };

	private final HttpServer server;

	private final File dataDir;

	/** The version reply's retData; a test may change it to show the newer-version case. */
	public final JsonObject version;

	private final JsonArray ads;

	private final JsonArray categories;

	private final List<Map<String, String>> goods;

	private final List<String[]> waterfall = new ArrayList<String[]>();

	/** Users by name; a Taobao sign-in's user is kept under "tb:" + its user id. */
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();

	private final Map<String, String> taobaoUserIds = new HashMap<String, String>();

	/** The feedback texts that were posted. */
	public final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());

	public StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		JsonObject shop = JsonParser.parseString(read("shop.json")).getAsJsonObject();
		version = shop.getAsJsonObject("version");
		ads = shop.getAsJsonArray("ads");
		categories = shop.getAsJsonArray("categories");
		for (JsonElement user : shop.getAsJsonArray("users")) {
			users.put(user.getAsJsonObject().get("userName").getAsString(), user.getAsJsonObject());
		}
		goods = new ArrayList<Map<String, String>>();
		String[] columns = null;
		for (String line : read("goods.tsv").split("\n")) {
			String[] cells = line.split("\t");
			if (columns == null) {
				columns = line.substring(2).split("\t");
				continue;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (int i = 0; i < columns.length; i++) {
				item.put(columns[i], cells[i]);
			}
			goods.add(item);
		}
		for (String line : read("waterfall.tsv").split("\n")) {
			if (!line.startsWith("#")) {
				waterfall.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088, new File("stubs/data"));
		System.out.println("stand-in server on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/ROOT1207/")) {
				Map<String, String> params = parse(decrypt(query.get("sec")));
				String reply = shop(params.get("method"), params);
				if (reply == null) {
					send(exchange, 404, "text/plain", "unknown user".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, reply.startsWith("<") ? "text/xml" : "application/json", reply.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.endsWith("/Softversion_visit.action")) {
				json(exchange, retData(version));
			} else if (path.endsWith("/Advertisement_getAdvertisementlist.action")) {
				JsonObject reply = new JsonObject();
				reply.add("adInfo", ads);
				json(exchange, reply);
			} else if (path.endsWith("/Classification_getcalssificationlist.action")) {
				JsonArray children = new JsonArray();
				for (JsonElement category : categories) {
					if (category.getAsJsonObject().get("pid").getAsString().equals(query.get("pid"))) {
						children.add(category);
					}
				}
				JsonObject info = new JsonObject();
				info.add("ClassificationInfo", children);
				json(exchange, retData(info));
			} else if (path.endsWith("/Commoditylistshow_getClassificationbyCommoditylistshow.action")) {
				json(exchange, retData(waterfall(query)));
			} else if (path.equals("/router/rest")) {
				json(exchange, top(query));
			} else if (path.equals("/authorize")) {
				authorize(exchange, query);
			} else if (path.equals("/feedback")) {
				feedbacks.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".apk")) {
				// The download is 64 KiB of one text line, the name and the version from the
				// version reply, repeated over and over. A real apk is a ZIP archive, so this body
				// can't be opened or installed as a package.
				byte[] apk = new byte[64 * 1024];
				byte[] text = ("五指淘 " + version.get("versionName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
				for (int i = 0; i < apk.length; i++) {
					apk[i] = text[i % text.length];
				}
				send(exchange, 200, "application/vnd.android.package-archive", apk);
			} else if (path.matches(".*\\.(jpg|png)")) {
				send(exchange, 200, "image/png", picture(path));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- the shop's own api

	private synchronized String shop(String method, Map<String, String> p) {
		JsonObject reply = new JsonObject();
		if ("userLogin".equals(method)) {
			JsonObject user = users.get(p.get("userName"));
			if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
				return code(reply, "0");
			}
			return login(reply, user);
		} else if ("userRegedit".equals(method)) {
			if (users.containsKey(p.get("userName"))) {
				return code(reply, "3");
			}
			if (p.containsKey("invitor") && !users.containsKey(p.get("invitor"))) {
				return code(reply, "5");
			}
			JsonObject user = new JsonObject();
			user.addProperty("userName", p.get("userName"));
			user.addProperty("password", p.get("password"));
			user.addProperty("imei", "86" + (System.nanoTime() % 10000000000000L));
			users.put(p.get("userName"), user);
			return login(reply, user);
		} else if ("autoLogin".equals(method) || "newUserAutoLogin".equals(method)) {
			for (JsonObject user : users.values()) {
				if (user.get("userName").getAsString().equals(p.get("userName")) && user.has("token")
						&& user.get("token").getAsString().equals(p.get("token"))) {
					return login(reply, user);
				}
			}
			return code(reply, "0");
		} else if ("newUserLogin".equals(method)) {
			JsonObject user = users.get("tb:" + p.get("userId"));
			if (user == null) {
				user = new JsonObject();
				user.addProperty("userName", p.get("name"));
				user.addProperty("imei", "86" + (System.nanoTime() % 10000000000000L));
				users.put("tb:" + p.get("userId"), user);
			}
			reply.addProperty("userName", user.get("userName").getAsString());
			return login(reply, user);
		}
		JsonObject user = byImei(p.get("imei"));
		if (user == null) {
			return null;
		}
		if ("userInfo".equals(method)) {
			double balance = sum(user, "commissions", 2, null) - sum(user, "withdrawals", 2, null);
			return "<userInfo><accountBalance>" + String.format(Locale.US, "%.2f", balance) + "</accountBalance><leftPoints>"
					+ leftPoints(user) + "</leftPoints></userInfo>";
		} else if ("userSignIn".equals(method)) {
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			if (user.has("signIn") && today.equals(user.get("signIn").getAsString())) {
				return code(reply, "5");
			}
			user.addProperty("signIn", today);
			JsonArray record = new JsonArray();
			record.add("1");
			record.add("每日签到");
			record.add("5");
			record.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			list(user, "points").add(record);
			reply.addProperty("points", "签到成功,获得5积分,现有" + leftPoints(user) + "积分");
			return code(reply, "1");
		} else if ("commisionRecord".equals(method)) {
			return records(user, "commissions", p, "tradeId", "numIid", "turnBackMoney", "giftAmount", "itemTitle", "establishDate");
		} else if ("withdrawsRecord".equals(method)) {
			return records(user, "withdrawals", p, "establishDate", "withdrawalasStatus", "withdrawalasValue");
		} else if ("pointsRecords".equals(method)) {
			return records(user, "points", p, "gainWay", "gainWayDes", "points", "gainTime");
		} else if ("pointsGiftRecords".equals(method)) {
			return records(user, "exchanges", p, "usedPoints", "giftName", "giftImg", "giftDes", "exchangeTime", "isSuccessed");
		}
		return null;
	}

	private String login(JsonObject reply, JsonObject user) {
		user.addProperty("token", UUID.randomUUID().toString());
		reply.addProperty("imei", user.get("imei").getAsString());
		reply.addProperty("token", user.get("token").getAsString());
		return code(reply, "1");
	}

	private static String code(JsonObject reply, String code) {
		reply.addProperty("code", code);
		return reply.toString();
	}

	private JsonObject byImei(String imei) {
		for (JsonObject user : users.values()) {
			if (user.get("imei").getAsString().equals(imei)) {
				return user;
			}
		}
		return null;
	}

	private static JsonArray list(JsonObject user, String name) {
		if (!user.has(name)) {
			user.add(name, new JsonArray());
		}
		return user.getAsJsonArray(name);
	}

	/** The sum of one column of a user's records, of those whose column onlyIf is "1" when given. */
	private static double sum(JsonObject user, String name, int column, Integer onlyIf) {
		double sum = 0;
		for (JsonElement record : list(user, name)) {
			JsonArray cells = record.getAsJsonArray();
			if (onlyIf == null || "1".equals(cells.get(onlyIf).getAsString())) {
				sum += Double.parseDouble(cells.get(column).getAsString());
			}
		}
		return sum;
	}

	private static String leftPoints(JsonObject user) {
		return String.format(Locale.US, "%.1f", sum(user, "points", 2, null) - sum(user, "exchanges", 0, 5));
	}

	/** One page of a user's records as the XML the app's Xmlpull reads; the newest first. */
	private static String records(JsonObject user, String name, Map<String, String> p, String... tags) {
		JsonArray all = list(user, name);
		int size = Integer.parseInt(p.get("pageSize"));
		int from = (Integer.parseInt(p.get("pageNum")) - 1) * size;
		StringBuilder xml = new StringBuilder("<records><totalResults>").append(all.size()).append("</totalResults>");
		for (int i = from; i < Math.min(from + size, all.size()); i++) {
			JsonArray cells = all.get(all.size() - 1 - i).getAsJsonArray();
			xml.append("<record><id>").append(all.size() - i).append("</id><imei>").append(user.get("imei").getAsString()).append("</imei>");
			for (int j = 0; j < tags.length; j++) {
				xml.append('<').append(tags[j]).append('>').append(escape(cells.get(j).getAsString())).append("</").append(tags[j]).append('>');
			}
			xml.append("</record>");
		}
		return xml.append("</records>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JsonObject retData(JsonObject data) {
		JsonObject reply = new JsonObject();
		reply.add("retData", data);
		return reply;
	}

	/** The waterfall goods of one sex (classification 1 women, 2 men), 30 a page. */
	private JsonObject waterfall(Map<String, String> query) {
		List<String[]> sex = new ArrayList<String[]>();
		for (String[] item : waterfall) {
			if (item[0].equals(query.get("classification"))) {
				sex.add(item);
			}
		}
		int width = Integer.parseInt(query.get("width"));
		int from = (Integer.parseInt(query.get("pageN")) - 1) * 30;
		JsonArray infos = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(from + 30, sex.size()); i++) {
			String[] item = sex.get(i);
			JsonObject info = new JsonObject();
			info.addProperty("num_iid", item[1]);
			info.addProperty("title", item[2]);
			info.addProperty("price", item[3]);
			info.addProperty("commission", item[4]);
			// The height is given for a width of 200, as the app scales it.
			info.addProperty("pic_url", "http://img.store.example/waterfall/" + item[1] + "_" + width + "_" + item[5] + ".jpg");
			info.addProperty("click_url", "http://s.click.taobao.example/t?e=" + item[1]);
			infos.add(info);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", sex.size());
		data.add("CommoditylistshowInfos", infos);
		return data;
	}

	// ---------------------------------------------------------------- the TOP gateway

	private JsonObject top(Map<String, String> q) {
		String method = q.get("method");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		int total;
		// Calls are answered without any check of app_key, a timestamp or a signature, unlike the
		// real TOP gateway, which takes only signed calls.
		if ("taobao.taobaoke.items.get".equals(method)) {
			if (!q.containsKey("keyword") && !q.containsKey("cid")) {
				return error("40", "Missing required arguments:keyword or cid");
			}
			String keyword = q.containsKey("keyword") ? q.get("keyword").toLowerCase(Locale.ROOT) : "";
			int start = credit(q.get("start_credit"), 1);
			int end = credit(q.get("end_credit"), 20);
			for (Map<String, String> item : goods) {
				int score = Integer.parseInt(item.get("seller_credit_score"));
				if (item.get("title").toLowerCase(Locale.ROOT).contains(keyword) && score >= start && score <= end
						&& (!q.containsKey("cid") || q.get("cid").equals(item.get("cid")))) {
					found.add(item);
				}
			}
			sort(found, q.get("sort"));
			total = found.size();
			int size = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : 40;
			int from = ((q.containsKey("page_no") ? Integer.parseInt(q.get("page_no")) : 1) - 1) * size;
			found = new ArrayList<Map<String, String>>(found.subList(Math.min(from, total), Math.min(from + size, total)));
		} else if ("taobao.taobaoke.items.convert".equals(method)) {
			if (!q.containsKey("num_iids")) {
				return error("40", "Missing required arguments:num_iids");
			}
			for (String id : q.get("num_iids").split(",")) {
				for (Map<String, String> item : goods) {
					if (item.get("num_iid").equals(id.trim())) {
						found.add(item);
					}
				}
			}
			total = found.size();
		} else {
			return error("22", "Invalid method");
		}
		JsonObject response = new JsonObject();
		// A page past the end answers as no match, as the app reads it.
		response.addProperty("total_results", found.isEmpty() ? 0 : total);
		if (!found.isEmpty()) {
			JsonArray items = new JsonArray();
			List<String> fields = q.containsKey("fields") ? java.util.Arrays.asList(q.get("fields").split(",")) : null;
			for (Map<String, String> item : found) {
				JsonObject json = new JsonObject();
				for (Map.Entry<String, Object> field : topItem(item).entrySet()) {
					if (fields == null || fields.contains(field.getKey())) {
						json.add(field.getKey(), new Gson().toJsonTree(field.getValue()));
					}
				}
				items.add(json);
			}
			JsonObject wrapper = new JsonObject();
			wrapper.add("taobaoke_item", items);
			response.add("taobaoke_items", wrapper);
		}
		JsonObject reply = new JsonObject();
		reply.add(method.substring("taobao.".length()).replace('.', '_') + "_response", response);
		return reply;
	}

	/** All the fields of a goods item that the TOP replies carry, derived from the data file's columns. */
	private static Map<String, Object> topItem(Map<String, String> item) {
		double price = Double.parseDouble(item.get("price"));
		double commission = price * Integer.parseInt(item.get("commission_rate")) / 10000;
		int volume = Integer.parseInt(item.get("volume"));
		Map<String, Object> top = new LinkedHashMap<String, Object>();
		top.put("num_iid", Long.parseLong(item.get("num_iid")));
		top.put("title", item.get("title"));
		top.put("nick", item.get("nick"));
		top.put("pic_url", "http://img.taobao.example/bao/" + item.get("num_iid") + ".jpg");
		top.put("price", item.get("price"));
		top.put("click_url", "http://s.click.taobao.example/t?e=" + item.get("num_iid"));
		top.put("commission", String.format(Locale.US, "%.2f", commission));
		top.put("commission_rate", item.get("commission_rate"));
		top.put("commission_num", String.valueOf(volume));
		top.put("commission_volume", String.format(Locale.US, "%.2f", commission * volume));
		top.put("shop_click_url", "http://s.click.taobao.example/s?e=" + item.get("nick"));
		top.put("seller_credit_score", Integer.parseInt(item.get("seller_credit_score")));
		top.put("item_location", item.get("item_location"));
		top.put("volume", volume);
		return top;
	}

	/** A Taobao credit level such as 1heart, 3crown or 5goldencrown as its score 1..20. */
	private static int credit(String level, int otherwise) {
		if (level == null) {
			return otherwise;
		}
		for (int i = 0; i < CREDIT_LEVELS.length; i++) {
			if (level.substring(1).equals(CREDIT_LEVELS[i])) {
				return i * 5 + Integer.parseInt(level.substring(0, 1));
			}
		}
		return otherwise;
	}

	private static void sort(List<Map<String, String>> found, final String sort) {
		if (sort == null || "default".equals(sort)) {
			return;
		}
		final String field = sort.startsWith("price") ? "price" : sort.startsWith("credit") ? "seller_credit_score" : "commission_volume";
		Collections.sort(found, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int order = Double.compare(number(a, field), number(b, field));
				return sort.endsWith("_desc") ? -order : order;
			}
		});
	}

	private static double number(Map<String, String> item, String field) {
		return Double.parseDouble(String.valueOf(topItem(item).get(field)));
	}

	private static JsonObject error(String code, String msg) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("msg", msg);
		JsonObject reply = new JsonObject();
		reply.add("error_response", error);
		return reply;
	}

	// ---------------------------------------------------------------- Taobao sign-in

	/** Without a nick, the sign-in form; with one, the redirect to the app's callback URI. */
	private synchronized void authorize(HttpExchange exchange, Map<String, String> q) throws IOException {
		String redirect = q.get("redirect_uri");
		String nick = q.get("nick");
		// Any nick signs in with no password and no check of client_id, whereas the real Taobao
		// sign-in asks for the account's password.
		if (nick == null || nick.trim().length() == 0) {
			String form = "<html><body><h3>淘宝登录</h3><form action=\"http://oauth.taobao.example/authorize\">"
					+ "<input type=\"hidden\" name=\"client_id\" value=\"" + escape(String.valueOf(q.get("client_id"))) + "\"/>"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirect) + "\"/>"
					+ "淘宝账号 <input name=\"nick\"/> <input type=\"submit\" value=\"授权登录\"/></form></body></html>";
			send(exchange, 200, "text/html; charset=UTF-8", form.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!taobaoUserIds.containsKey(nick)) {
			taobaoUserIds.put(nick, String.valueOf(100000 + taobaoUserIds.size()));
		}
		String location = redirect + "?access_token=" + UUID.randomUUID() + "&taobao_user_id=" + taobaoUserIds.get(nick)
				+ "&taobao_user_nick=" + URLEncoder.encode(nick, "UTF-8") + "&mobile_token=" + UUID.randomUUID().toString().substring(0, 8);
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "text/plain", new byte[0]);
	}

	// ---------------------------------------------------------------- helpers

	/** A plain PNG picture in one colour, as big as the _WxH or _W_H in its name says (else 200x200). */
	private static byte[] picture(String path) throws IOException {
		int width = 200;
		int height = 200;
		Matcher size = Pattern.compile("_(\\d+)[x_](\\d+)\\.(jpg|png)$").matcher(path);
		if (size.find()) {
			width = Integer.parseInt(size.group(1));
			height = Integer.parseInt(size.group(2));
			if (path.contains("/waterfall/")) {
				height = height * width / 200;
			}
		}
		int colour = path.hashCode() | 0x404040;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflater.write(0);
			for (int x = 0; x < width; x++) {
				deflater.write(colour >> 16);
				deflater.write(colour >> 8);
				deflater.write(colour);
			}
		}
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] header = { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 };
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		png.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		long value = crc.getValue();
		png.write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
	}

	private static String decrypt(String sec) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(Base64.getUrlDecoder().decode(sec)), StandardCharsets.UTF_8);
	}

	/** "k=v&k=v" into a map; empty values and empty pairs (the app writes "&&") are left out. */
	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && equals < pair.length() - 1) {
					map.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	private static void json(HttpExchange exchange, JsonObject reply) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
