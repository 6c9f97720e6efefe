/*
 * Stand-in for the app's news server, used by the start (Launch) and the tests; not part of the app.
 * It reads stubs/server/news-data.json and serves, over HTTP on localhost, the API the app calls:
 * the config (with its own api_root), article / picture / video lists by column and page, content by
 * key with click and comment counts and iscollect, topics, towns and their news, search in titles,
 * login, collect / uncollect, comments (kept in memory), generated PNG pictures and two small pages.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static java.util.stream.Collectors.toList;

/**
 * The news server stand-in: {@link #start(int)} once, {@link #reset()} before each test, {@link #base()}.
 */
public final class NewsServer {
	private static final String SHARED = "newsserver.running";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static NewsServer running;

	private final int port;
	private final Runnable resetHook;
	private JsonObject data;
	private String token;
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	private final Set<String> collects = new HashSet<>();

	/**
	 * Starts the server on localhost:port the first time and returns it on later calls. The server is
	 * also registered JVM-wide, so a copy of this class in another class loader (e.g. another
	 * Robolectric sandbox) gets a handle on the same server instead of binding the port again.
	 */
	public static synchronized NewsServer start(int port) {
		synchronized (System.getProperties()) {
			if (running == null) {
				Object[] shared = (Object[]) System.getProperties().get(SHARED);
				running = shared != null ? new NewsServer((Integer) shared[0], (Runnable) shared[1]) : new NewsServer(port);
			}
			return running;
		}
	}

	private NewsServer(int port, Runnable resetHook) {
		this.port = port;
		this.resetHook = resetHook;
	}

	private NewsServer(int wantedPort) {
		try (Reader in = new InputStreamReader(new FileInputStream(new File("stubs/server/news-data.json")), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
			token = data.get("token").getAsString();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "news-server");
				t.setDaemon(true);
				return t;
			}));
			http.createContext("/", this::handle);
			// started from a daemon thread, so the dispatcher thread it makes is a daemon too
			Thread starter = new Thread(http::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			port = http.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		resetHook = this::clear;
		System.getProperties().put(SHARED, new Object[] {port, resetHook});
	}

	/** Drops the comments and collects stored at run time. */
	public void reset() {
		resetHook.run();
	}

	private synchronized void clear() {
		comments.clear();
		collects.clear();
	}

	/** The server's address, e.g. http://localhost:18080. */
	public String base() {
		return "http://localhost:" + port;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.equals("/live") || path.equals("/about")) {
				String title = path.equals("/live") ? "直播" : "关于我们";
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
						+ "</title></head><body><h1>" + title + "</h1><p>" + title + "页面</p></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else if (!token.equals(ex.getRequestHeaders().getFirst("TOKEN"))) {
				sendJson(ex, 401, obj("state", "401"));
			} else {
				Object answer = answer(path, query(ex.getRequestURI().getRawQuery()));
				sendJson(ex, answer == null ? 404 : 200, answer == null ? obj("state", "404") : answer);
			}
		} catch (RuntimeException e) {
			sendJson(ex, 500, obj("state", "500"));
		} finally {
			ex.close();
		}
	}

	private synchronized Object answer(String path, Map<String, String> q) {
		if (path.equals("/config")) {
			return config();
		}
		if (!path.startsWith("/api/")) {
			return null;
		}
		String key = q.getOrDefault("key", "");
		switch (path.substring(4)) {
		case "/article/list": return page(list("articles", q.get("columnid"), "article"), q, 10);
		case "/images/list": return page(list("galleries", q.get("columnid"), "images"), q, 10);
		case "/video/list": return page(list("videos", q.get("columnid"), "video"), q, 10);
		case "/article/content": return content(find("articles", "key", key), "article", q.get("openid"));
		case "/video/content": return content(find("videos", "key", key), "video", q.get("openid"));
		case "/plugin/zq-api/content": return content(find("townnews", "newsid", key), "plugin", q.get("openid"));
		case "/activity/content": return content(find("events", "key", key), "activity", q.get("openid"));
		case "/images/content": return content(find("galleries", "key", key), "images", q.get("openid"));
		case "/special/list": return page(items("topics").map(t -> absolute(t, pick(t, "id", "title"), "image")).collect(toList()), q, 10);
		case "/special/converge": return converge(q.get("id"));
		case "/plugin/zq-api/township": return page(towns(), q, 10);
		case "/plugin/zq-api/newslist": return townNews(q.get("id"));
		case "/plugin/zq-api/morenews": return page(moreNews(q.get("id"), q.get("newstype")), q, 10);
		case "/search": return page(search(key), q, 10);
		case "/user/login": return login(q.get("username"), q.get("password"));
		case "/user/collect": return collect(q.get("type"), key, q.get("openid"));
		case "/comment/add": return addComment(key, q.get("content"), q.get("openid"));
		case "/comment/list": return comments.getOrDefault(q.getOrDefault("id", ""), Collections.emptyList());
		default: return null;
		}
	}

	private JsonObject config() {
		JsonObject config = data.getAsJsonObject("config").deepCopy();
		config.addProperty("api_root", base() + "/api");
		for (JsonElement m : config.getAsJsonArray("modules")) {
			JsonObject plus = m.getAsJsonObject().getAsJsonObject("plusdata");
			if (plus != null) {
				absolute(plus, plus, "link");
			}
		}
		return config;
	}

	/** The items of one kind whose column is the given one, as list rows. */
	private List<JsonObject> list(String kind, String column, String infoClass) {
		return items(kind).filter(i -> str(i, "column").equals(column)).map(i -> row(i, infoClass)).collect(toList());
	}

	/** An item as an ArticleListDao row. */
	private JsonObject row(JsonObject item, String infoClass) {
		JsonObject row = absolute(item, pick(item, "key", "title", "author", "createtime", "click", "source", "desc"),
				"indexpic", "videopath");
		row.addProperty("comment", commentCount(str(item, "key")));
		row.addProperty("template", infoClass);
		row.addProperty("info_class", infoClass);
		return row;
	}

	/** An article, video, town news or event as an ArticleContentDao; counts the hit. */
	private JsonObject content(JsonObject item, String infoClass, String openid) {
		if (item == null) {
			return obj("state", "404");
		}
		String key = item.has("key") ? str(item, "key") : str(item, "newsid");
		item.addProperty("click", String.valueOf(number(str(item, "click"), 0) + 1));
		JsonObject c = absolute(item, pick(item, "title", "author", "createtime", "source", "click", "desc"), "indexpic", "videopath");
		c.addProperty("key", key);
		if (item.has("nwstime")) {
			c.addProperty("createtime", str(item, "nwstime"));
		}
		c.addProperty("comment", commentCount(key));
		c.addProperty("info_class", infoClass);
		c.addProperty("iscollect", collects.contains(openid + "\n" + key) ? 1 : 0);
		if (item.has("pictures")) { // a gallery: ImageContentDao
			c = pick(c, "key", "title", "info_class", "comment", "iscollect");
			c.add("gallery", GSON.toJsonTree(items(item.getAsJsonArray("pictures"))
					.map(p -> absolute(p, pick(p, "text"), "url")).collect(toList())));
		} else {
			c.addProperty("content", str(item, "content").replace("src=\"/", "src=\"" + base() + "/"));
		}
		return c;
	}

	private JsonObject converge(String id) {
		JsonObject topic = find("topics", "id", id);
		if (topic == null) {
			return obj("state", "404");
		}
		JsonObject answer = new JsonObject();
		answer.add("list", GSON.toJsonTree(items(topic.getAsJsonArray("articles"))
				.map(k -> find("articles", "key", str(k, "key"))).filter(Objects::nonNull).map(a -> row(a, "article")).collect(toList())));
		return answer;
	}

	private List<JsonObject> towns() {
		return items("towns").map(t -> {
			JsonObject row = pick(t, "id", "townname");
			JsonArray pics = new JsonArray();
			t.getAsJsonArray("townpic").forEach(p -> pics.add(abs(p.getAsString())));
			row.add("townpic", pics);
			return row;
		}).collect(toList());
	}

	private JsonObject townNews(String town) {
		JsonObject answer = new JsonObject();
		answer.add("companynes", GSON.toJsonTree(page(moreNews(town, "2"), Collections.emptyMap(), 5)));
		answer.add("trend", GSON.toJsonTree(page(moreNews(town, "1"), Collections.emptyMap(), 5)));
		return answer;
	}

	/** A town's news of one type ("1" trend, "2" company) as CountryMoreNewsDao rows. */
	private List<JsonObject> moreNews(String town, String type) {
		return items("townnews").filter(n -> str(n, "town").equals(town) && str(n, "newstype").equals(type))
				.map(n -> pick(n, "newsid", "newstype", "title", "nwstime")).collect(toList());
	}

	private List<JsonObject> search(String word) {
		List<JsonObject> rows = new ArrayList<>();
		String[][] kinds = {{"articles", "article"}, {"galleries", "images"}, {"videos", "video"}, {"events", "activity"}};
		for (String[] kind : kinds) {
			items(kind[0]).filter(i -> str(i, "title").contains(word)).forEach(i -> rows.add(row(i, kind[1])));
		}
		return rows;
	}

	private JsonObject login(String username, String password) {
		JsonObject user = find("users", "username", username);
		if (user == null || !str(user, "password").equals(password)) {
			JsonObject refused = obj("state", "1");
			refused.addProperty("msg", "用户名或密码错误");
			return refused;
		}
		return absolute(user, pick(user, "openid", "likename", "username"), "facepic");
	}

	private JsonObject collect(String type, String key, String openid) {
		if (find("users", "openid", openid) == null) {
			return obj("msg", "请先登录");
		}
		boolean add = "COLLECT".equals(type); // NOCOLLECT removes
		if (add) {
			collects.add(openid + "\n" + key);
		} else {
			collects.remove(openid + "\n" + key);
		}
		return obj("msg", add ? "收藏成功" : "取消收藏成功");
	}

	private JsonObject addComment(String key, String content, String openid) {
		JsonObject user = find("users", "openid", openid);
		if (user == null) {
			return obj("msg", "请先登录");
		}
		if (content == null || content.trim().isEmpty()) {
			return obj("msg", "评论内容不能为空");
		}
		JsonObject comment = pick(user, "likename");
		comment.addProperty("content", content);
		comment.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comments.computeIfAbsent(key, k -> new ArrayList<>()).add(0, comment);
		return obj("msg", "评论成功");
	}

	private Stream<JsonObject> items(String kind) {
		return items(data.getAsJsonArray(kind));
	}

	/** The objects of an array; plain strings s become {"key": s}. */
	private static Stream<JsonObject> items(JsonArray array) {
		return StreamSupport.stream(array.spliterator(), false)
				.map(e -> e.isJsonObject() ? e.getAsJsonObject() : obj("key", e.getAsString()));
	}

	private JsonObject find(String kind, String field, String value) {
		return items(kind).filter(i -> str(i, field).equals(value)).findFirst().orElse(null);
	}

	private String commentCount(String key) {
		return String.valueOf(comments.getOrDefault(key, Collections.emptyList()).size());
	}

	private String abs(String path) {
		return path.startsWith("/") ? base() + path : path;
	}

	/** Copies the given fields of from into to with relative paths made absolute; returns to. */
	private JsonObject absolute(JsonObject from, JsonObject to, String... fields) {
		for (String f : fields) {
			if (from.has(f)) {
				to.addProperty(f, abs(str(from, f)));
			}
		}
		return to;
	}

	/** A new object with the given fields of from (those it has). */
	private static JsonObject pick(JsonObject from, String... fields) {
		JsonObject to = new JsonObject();
		for (String f : fields) {
			if (from.has(f)) {
				to.add(f, from.get(f).deepCopy());
			}
		}
		return to;
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int number(String s, int fallback) {
		return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : fallback;
	}

	/** One page (1-based) of rows; a page past the end is empty. */
	private static <T> List<T> page(List<T> all, Map<String, String> q, int defaultSize) {
		int page = Math.max(1, number(q.get("page"), 1));
		int size = Math.max(1, number(q.get("pagesize"), defaultSize));
		long from = (long) (page - 1) * size;
		return from >= all.size() ? Collections.emptyList()
				: new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	private static JsonObject obj(String name, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(name, value);
		return o;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** A 120x80 PNG of one colour derived from the file name. */
	private static byte[] png(String name) throws IOException {
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[120 * 80];
		Arrays.fill(pixels, rgb);
		img.setRGB(0, 0, 120, 80, pixels, 0, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
