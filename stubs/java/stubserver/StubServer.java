/*
 * Test stand-in for the app's news server and the outside hosts it calls (handshake, article lists and search, images,
 * videos, push, banners, geo, link shortener, instagram/tweet embed pages, social sign-in/post/share, ru.ixviria comments
 * and feeds). Serves stubs/data/news.json (videos from stubs/data/media/) on 127.0.0.1. A fixed outside host http://HOST/PATH is served at {baseUrl}/HOST/PATH, also when this server is
 * the HTTP proxy (http.proxyHost/http.proxyPort) of the app's requests.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import ru.belrolia.reader3.data.DataArticle;

public class StubServer {

	static final int PAGE = 15;
	static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final String base;
	final long started = System.currentTimeMillis() / 1000;
	volatile int edits;
	final JsonObject data;
	final List<JsonObject> articles = new CopyOnWriteArrayList<>();
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** Milliseconds each article-list answer waits, as a slow server's would. */
	public volatile long delay;
	final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<>());
	final Map<String, String> links = Collections.synchronizedMap(new LinkedHashMap<>());
	final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
	final List<String> adHits = Collections.synchronizedList(new ArrayList<>());
	final List<Map<String, String>> socialPosts = Collections.synchronizedList(new ArrayList<>());
	final Map<String, JsonObject> nodes = new HashMap<>();
	final Gson gson = new Gson();
	final Path media;

	StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		Path file = Paths.get(System.getProperty("stubserver.data", "stubs/data/news.json"));
		media = file.resolveSibling("media");
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("articles")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("pub_date", (started - a.remove("age").getAsLong() * 60) + ".000000");
			a.addProperty("link", base + "/news/" + a.get("id").getAsString() + ".html");
			articles.add(a);
		}
		articles.sort((x, y) -> Double.compare(pub(y), pub(x)));
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Push registrations: the decrypted form fields, plus "kind" (in|out) and the raw "body". */
	public List<Map<String, String>> pushes() {
		return pushes;
	}

	/** Short URL on this server -> long URL. */
	public Map<String, String> links() {
		return links;
	}

	/** Comments and likes sent to /comments/: the request fields plus "op". */
	public List<Map<String, String>> posts() {
		return posts;
	}

	/** Banner slot, event and click requests (path and query). */
	public List<String> adHits() {
		return adHits;
	}

	/** Social posts: "network" plus the form fields user, message and link. */
	public List<Map<String, String>> socialPosts() {
		return socialPosts;
	}

	/** Every request's path (/HOST/PATH for an outside host) and query, in order. */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** Publishes an article ageMinutes ago in the categories, as the editors would while the app runs. */
	public void addArticle(String id, long ageMinutes, String title, String... categories) {
		JsonObject a = obj("id", id);
		a.addProperty("pub_date", (System.currentTimeMillis() / 1000 - ageMinutes * 60) + ".000000");
		a.add("categories", gson.toJsonTree(categories));
		for (String k : new String[] { "title", "description" })
			a.addProperty(k, title);
		a.addProperty("fulltext", "<p>" + title + "</p>");
		a.addProperty("type", "article");
		a.addProperty("priority", "5");
		a.addProperty("link", base + "/news/" + id + ".html");
		articles.add(a);
		articles.sort((x, y) -> Double.compare(pub(y), pub(x)));
	}

	/** The handshake's feed groups, to change while the app runs: the handshake served next has a new datetime. */
	public JsonArray feedGroups() {
		edits++;
		return data.getAsJsonObject("handshake").getAsJsonArray("feed_groups");
	}

	public static void main(String[] args) throws IOException {
		System.out.println("StubServer " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			// As an HTTP proxy (http.proxyHost) it gets the outside host's absolute URI: served at /HOST/PATH.
			String host = ex.getRequestURI().getHost();
			String p = (host == null ? "" : "/" + host) + ex.getRequestURI().getPath();
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, List<String>> q = query(raw);
			requests.add(p + (raw == null ? "" : "?" + raw));
			if (p.matches("/mfd\\.newsreader\\.example/app/\\w+/handshake\\.json")) json(ex, handshake());
			else if (p.equals("/mfd.newsreader.example/extraparams.json")) json(ex, obj("country", "RU"));
			else if (p.equals("/api/articles.json")) {
				Thread.sleep(delay);
				json(ex, articles(q));
			}
			else if (p.equals("/feed/items.json")) json(ex, feed(q));
			else if (p.startsWith("/img/")) send(ex, 200, "image/png", png(p, q));
			else if (p.startsWith("/media/")) send(ex, 200, "video/mp4", Files.readAllBytes(media.resolve(p.substring(7))));
			else if (p.matches("/social/\\w+/(signin|post|share)")) social(ex, p.split("/"), q);
			else if (p.startsWith("/push/")) push(ex, p.substring(6));
			else if (p.startsWith("/banner/") || p.startsWith("/ad.adriver.ru/")) banner(ex, p, raw, q);
			else if (p.equals("/geo.example/geo.json")) json(ex, obj("region", region(one(q, "position"))));
			else if (p.equals("/tinyurl.com/api-create.php")) text(ex, "text/plain", shorten(one(q, "url")));
			else if (p.startsWith("/s/") && links.containsKey(base + p)) {
				ex.getResponseHeaders().set("Location", links.get(base + p));
				ex.sendResponseHeaders(302, -1);
				ex.close();
			}
			else if (p.matches("/instagram\\.com/p/[^/]+/embed/?")) instagram(ex, p.split("/")[3]);
			else if (p.matches("/twitter\\.com/[^/]+/status/\\d+")) tweet(ex, p.split("/")[4]);
			else if (p.startsWith("/comments/")) json(ex, comment(p.substring(10), raw, q));
			else if (p.startsWith("/news/")) news(ex, p.substring(6).replace(".html", ""));
			else text(ex, 404, "not found");
		} catch (Exception e) {
			e.printStackTrace();
			text(ex, 500, String.valueOf(e));
		}
	}

	JsonObject handshake() {
		JsonObject h = data.getAsJsonObject("handshake").deepCopy();
		h.addProperty("datetime", String.valueOf(started + edits));
		JsonObject s = new JsonObject();
		s.addProperty("articles", base + "/api/articles.json");
		s.addProperty("enclosures", base + "/img/");
		s.addProperty("push-in", base + "/push/in");
		s.addProperty("push-out", base + "/push/out");
		h.add("sources", s);
		return h;
	}

	/** First load, gethead (newer than head/since), gettail (older than tail, not after till), limit/offset, id[] and q. */
	JsonObject articles(Map<String, List<String>> q) {
		List<String> cats = q.getOrDefault("category[]", Collections.emptyList()), ids = q.get("id[]");
		String mode = one(q, "mode"), s = one(q, "q");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : articles) {
			if (ids != null ? !ids.contains(a.get("id").getAsString()) : !cats.isEmpty() && Collections.disjoint(cats, strings(a.getAsJsonArray("categories")))) continue;
			if (s != null && !(a.get("title").getAsString() + " " + a.get("description").getAsString() + " " + a.get("fulltext").getAsString()).toLowerCase().contains(s.toLowerCase())) continue;
			if ("gethead".equals(mode) && pub(a) <= num(q, "head", num(q, "since", 0))) continue;
			if ("gettail".equals(mode) && (pub(a) >= num(q, "tail", Double.MAX_VALUE) || pub(a) > num(q, "till", Double.MAX_VALUE))) continue;
			list.add(a);
		}
		int off = Math.min((int) num(q, "offset", 0), list.size());
		int end = Math.min(off + (int) num(q, "limit", ids != null || s != null ? list.size() : PAGE), list.size());
		JsonObject r = obj("has_more_items", String.valueOf(end < list.size()));
		if (s == null) r.addProperty("updated_ut", String.valueOf(System.currentTimeMillis() / 1000));
		if (end > off) r.add("articles", gson.toJsonTree(list.subList(off, end)));
		return r;
	}

	/** ru.ixviria CustomFeed: the articles of category "feed" (limit/offset as above), each as id/title/description/link/pub_date/image. */
	JsonObject feed(Map<String, List<String>> q) {
		q.put("category[]", q.getOrDefault("feed", Collections.emptyList()));
		JsonObject r = articles(q), f = obj("has_more_items", r.get("has_more_items").getAsString());
		JsonArray items = new JsonArray();
		if (r.has("articles"))
			for (JsonElement e : r.getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject(), i = new JsonObject();
				for (String k : new String[] { "id", "title", "description", "link", "pub_date" })
					i.add(k, a.get(k));
				if (a.has("enclosure"))
					i.addProperty("image", base + "/img/" + a.getAsJsonArray("enclosure").get(0).getAsJsonObject().get("id").getAsString() + "_640x480.png");
				items.add(i);
			}
		f.add("items", items);
		return f;
	}

	/** A solid PNG; the size is the first WxH in the path (or w/h parameters), the colour follows the path before it. */
	byte[] png(String p, Map<String, List<String>> q) throws IOException {
		int w = 640, h = 480;
		String key = p;
		Matcher m = SIZE.matcher(p);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
			key = p.substring(0, m.start());
		}
		w = Math.max(1, Math.min(2000, (int) num(q, "w", w)));
		h = Math.max(1, Math.min(2000, (int) num(q, "h", h)));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Images are solid fills rather than pictures: the hue comes from the low 16 bits of the
		// hash of the path before its first WxH, so every size of the same image shares one
		// colour.
		g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	void push(HttpExchange ex, String kind) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> rec = new LinkedHashMap<>();
		for (String kv : decodePush(body).split("&"))
			if (kv.indexOf('=') > 0) rec.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		rec.put("kind", kind);
		rec.put("body", new String(body, StandardCharsets.UTF_8));
		pushes.add(rec);
		text(ex, "text/plain", "OK");
	}

	/** The posted push body (DataArticle.encrypt_push: Base64 of AES-128 ECB with zero padding) as its form text. */
	static String decodePush(byte[] body) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DataArticle.PUSH_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		byte[] b = c.doFinal(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim()));
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) n--;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	/** Slot XML (read by element text), banner body (attributes), event and click pings. */
	void banner(HttpExchange ex, String p, String raw, Map<String, List<String>> q) throws IOException {
		adHits.add(p + (raw == null ? "" : "?" + raw));
		String place = one(q, "place");
		if (p.equals("/banner/slot")) {
			// Every place gets a banner here, never an empty slot; the ad id is the place name's
			// hash mod 1000 made non-negative, so one place keeps the same id across requests.
			String id = String.valueOf(Math.abs(place.hashCode() % 1000));
			text(ex, "text/xml", "<ad><ar_comppath>" + base + "/banner/body/</ar_comppath><ar_name>" + place + ".xml</ar_name><ar_zero_comppath>"
					+ base + "/img/banner/</ar_zero_comppath><ar_ntype>1</ar_ntype><ar_bid>" + id + "</ar_bid><ar_sid>1</ar_sid><ar_bt>52</ar_bt><ar_adid>"
					+ id + "</ar_adid><ar_netid>1</ar_netid><ar_rnd>" + one(q, "rnd") + "</ar_rnd><ar_sliceid>" + place + "</ar_sliceid></ad>");
		} else if (p.startsWith("/banner/body/")) {
			place = p.substring(13).replace(".xml", "");
			String pics = place.equals("bottom")
					? "<small_picture name=\"bottom_small_640x100.png\" event_id=\"small_show\"/><big_picture name=\"bottom_big_640x960.png\" event_id=\"big_show\"/>"
							+ "<phone link=\"tel:+74950000000\" button=\"Позвонить\" event_id=\"bottom_call\"/><mail link=\"ads@example.org\" button=\"Написать\" event_id=\"bottom_mail\"/>"
							+ "<maps address=\"Москва, Тверская улица, 1\" button=\"На карте\" event_id=\"bottom_maps\"/><video link=\"" + base + "/media/v1072.mp4\" button=\"Видео\" event_id=\"bottom_video\"/>"
					: "<launch_picture name=\"" + place + "_720x1280.png\" aspect=\"9:16\"/><launch_picture name=\"" + place + "_1280x720.png\" aspect=\"16:9\"/>"
							+ "<launch_banner period=\"3600\" count=\"5\" event_id=\"" + place + "_full\"/>";
			text(ex, "text/xml", "<banner is_stub=\"0\" event_id=\"" + place + "_show\">" + pics + "<web_link url=\"" + base
					+ "/news/index.html\" button=\"Подробнее\" event_id=\"" + place + "_web\"/></banner>");
		} else text(ex, "text/plain", "OK");
	}

	/** /social/{network}/signin answers the account name, /post records the form, /share shows the link. */
	void social(HttpExchange ex, String[] s, Map<String, List<String>> q) throws IOException {
		// Sign-in asks for no credentials and always answers 200 with a fixed account name built
		// from the network in the path, where a real network would authenticate the user first.
		if (s[3].equals("signin")) text(ex, 200, "Тестовый пользователь " + s[2]);
		else if (s[3].equals("post")) {
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("network", s[2]);
			query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach((k, v) -> rec.put(k, v.get(0)));
			socialPosts.add(rec);
			text(ex, 200, "OK");
		} else text(ex, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + s[2] + "</title></head><body><h1>Поделиться в " + s[2]
				+ "</h1><p><a href=\"" + one(q, "link") + "\">" + one(q, "link") + "</a></p></body></html>");
	}

	String region(String position) {
		String best = "null";
		double min = Double.MAX_VALUE;
		try {
			String[] ll = position.split(",");
			double lon = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
			for (JsonElement e : data.getAsJsonArray("regions")) {
				JsonObject r = e.getAsJsonObject();
				double d = Math.pow(r.get("lat").getAsDouble() - lat, 2) + Math.pow((r.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat)), 2);
				if (d < min) {
					min = d;
					best = r.get("name").getAsString();
				}
			}
		} catch (RuntimeException e) {
			return "null";
		}
		return best;
	}

	String shorten(String url) {
		synchronized (links) {
			for (Map.Entry<String, String> e : links.entrySet())
				if (e.getValue().equals(url)) return e.getKey();
			// Unlike the TinyURL service, which hands out tinyurl.com addresses, the short URL is
			// this server's own /s/ path numbered in base 36 by insertion count: the first link
			// gives /s/1 and the 36th gives /s/10. A long URL that is already stored gets its
			// earlier short URL back.
			String s = base + "/s/" + Integer.toString(links.size() + 1, 36);
			links.put(s, url);
			return s;
		}
	}

	void instagram(HttpExchange ex, String code) throws IOException {
		JsonObject post = data.getAsJsonObject("instagram").getAsJsonObject(code);
		if (post == null) {
			text(ex, 404, "not found");
			return;
		}
		String user = post.get("user").getAsString();
		JsonObject owner = obj("username", user);
		owner.addProperty("profile_pic_url", base + "/img/instagram/" + user + "/150x150.png");
		JsonObject media = new JsonObject();
		media.add("owner", owner);
		media.addProperty("display_src", base + "/img/instagram/" + code + "/640x640.png");
		media.addProperty("is_video", post.has("video_url"));
		if (post.has("video_url")) media.add("video_url", post.get("video_url"));
		JsonObject props = new JsonObject(), embed = new JsonObject(), entry = new JsonObject(), shared = new JsonObject();
		props.add("media", media);
		embed.add("props", props);
		entry.add("ReactComponent", array(embed));
		embed = new JsonObject();
		embed.add("media", media);
		entry.add("Embed", array(embed));
		shared.add("entry_data", entry);
		text(ex, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + user + "</title></head><body>\n"
				+ "<script type=\"text/javascript\">window._sharedData = " + gson.toJson(shared) + "</script>\n</body></html>");
	}

	void tweet(HttpExchange ex, String id) throws IOException {
		JsonObject t = data.getAsJsonObject("tweets").getAsJsonObject(id);
		if (t == null) {
			text(ex, 404, "not found");
			return;
		}
		String user = t.get("user").getAsString();
		text(ex, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body><div class=\"tweet\">"
				+ "<img class=\"avatar js-action-profile-avatar\" src=\"" + base + "/img/twitter/" + user + "/73x73.png\">"
				+ "<strong class=\"fullname js-action-profile-name show-popup-with-id\">" + t.get("name").getAsString() + "</strong>"
				+ "<p class=\"tweet-text\">" + t.get("text").getAsString() + "</p>"
				+ (t.has("photo") ? "<a class=\"media media-thumbnail twitter-timeline-link is-preview\" href=\"#\"><div><img src=\"" + base
						+ "/img/twitter/" + id + "/600x338.png\"></div></a>" : "")
				+ "</div></body></html>");
	}

	/** get_node?url= (the rest of the query is the url), add_comment, add_like (a toggle). */
	JsonObject comment(String op, String raw, Map<String, List<String>> q) {
		String url = op.equals("get_node") ? decode(raw.substring(raw.indexOf("url=") + 4)) : one(q, "url");
		synchronized (nodes) {
			JsonObject node = nodes.computeIfAbsent(url, u -> {
				JsonObject n = obj("url", u);
				n.add("comments", new JsonArray());
				n.add("likes", new JsonArray());
				return n;
			});
			String token = one(q, "token");
			if (!op.equals("get_node") && token != null) {
				Map<String, String> rec = new LinkedHashMap<>();
				q.forEach((k, v) -> rec.put(k, v.get(0)));
				rec.put("op", op);
				posts.add(rec);
				JsonObject c = obj("user_id", token);
				for (String k : new String[] { "q_type", "q_value" })
					if (q.containsKey(k)) c.addProperty(k, one(q, k));
				JsonArray likes = node.getAsJsonArray("likes");
				if (op.equals("add_comment")) {
					c.addProperty("user_name", "Читатель " + token);
					c.addProperty("user_photo", base + "/img/avatar/" + token + "/64x64.png");
					c.addProperty("id", String.valueOf(posts.size()));
					c.addProperty("text", one(q, "text"));
					if (q.containsKey("fortext")) c.addProperty("fortext", one(q, "fortext"));
					node.getAsJsonArray("comments").add(c);
				} else if (op.equals("add_like") && !likes.remove(c)) likes.add(c);
			}
			JsonObject r = node.deepCopy();
			for (String k : new String[] { "comments", "likes" })
				if (r.getAsJsonArray(k).size() == 0) r.remove(k);
			return r;
		}
	}

	void news(HttpExchange ex, String id) throws IOException {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		JsonObject a = articles.stream().filter(x -> x.get("id").getAsString().equals(id)).findFirst().orElse(null);
		if (a != null) b.append(a.get("title").getAsString()).append("</title></head><body><h1>").append(a.get("title").getAsString())
				.append("</h1>").append(a.get("fulltext").getAsString());
		else {
			b.append("Новости</title></head><body><h1>Новости</h1>");
			for (JsonObject x : articles)
				b.append("<p><a href=\"").append(x.get("link").getAsString()).append("\">").append(x.get("title").getAsString()).append("</a></p>");
		}
		text(ex, "text/html; charset=utf-8", b.append("</body></html>").toString());
	}

	static double pub(JsonObject a) {
		return Double.parseDouble(a.get("pub_date").getAsString());
	}

	static List<String> strings(JsonArray arr) {
		List<String> l = new ArrayList<>();
		if (arr != null) arr.forEach(e -> l.add(e.getAsString()));
		return l;
	}

	static JsonObject obj(String k, String v) {
		JsonObject o = new JsonObject();
		o.addProperty(k, v);
		return o;
	}

	static JsonArray array(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.computeIfAbsent(decode(kv.substring(0, i)), k -> new ArrayList<>()).add(decode(kv.substring(i + 1)));
			}
		return q;
	}

	static String one(Map<String, List<String>> q, String k) {
		return q.containsKey(k) ? q.get(k).get(0) : null;
	}

	static double num(Map<String, List<String>> q, String k, double def) {
		try {
			return Double.parseDouble(one(q, k));
		} catch (RuntimeException e) {
			return def;
		}
	}

	void json(HttpExchange ex, JsonObject o) throws IOException {
		text(ex, "application/json; charset=utf-8", gson.toJson(o));
	}

	static void text(HttpExchange ex, String type, String s) throws IOException {
		send(ex, 200, type, s.getBytes(StandardCharsets.UTF_8));
	}

	static void text(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
