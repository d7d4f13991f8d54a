package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend servers (stubs/, not the real servers): the news server
 * (Urls.main), the share API (push.share-api.example) and the bind pages (push.service.example).
 * One HTTP server on 127.0.0.1; start() points http.proxyHost/http.proxyPort at it, so every fixed
 * host of the app reaches it. Each answer is computed from the request: paged lists of 25 items per
 * type, comments per article id, stored questions, pictures of an item, weibos, bindings and
 * shares, and small generated PNG images under /img/.
 */
public class StubServer {
	/** Items in each list type. */
	public static final int TOTAL = 25;
	/** Set by tests: "down" answers 503, "json" answers pages that are not JSON, "error" code 0. */
	public static String mode;
	/** Every request seen, as host + path + merged parameters. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	private static final Set<String> bound = new HashSet<String>();
	private static final Set<String> shared = new HashSet<String>();
	private static final List<String[]> asks = new ArrayList<String[]>();
	/** Comments posted to each weibo id, newest first, and the feedback texts. */
	private static final Map<String, List<String>> posted = new HashMap<String, List<String>>();
	private static final List<String> feedback = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	/** Starts the server once, clears its state and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException {
		mode = null;
		requests.clear();
		bound.clear();
		shared.clear();
		asks.clear();
		posted.clear();
		feedback.clear();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StubServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Marks a share key bound, as the bind page does. */
	public static synchronized void bind(String sname) {
		bound.add(sname);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() == null ? ex.getRequestHeaders().getFirst("Host") : uri.getHost();
		Map<String, String> p = new TreeMap<String, String>();
		parse(uri.getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
		requests.add(host + uri.getPath() + " " + p);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if ("down".equals(mode)) {
				status = 503;
				body = "down".getBytes();
			} else if (uri.getPath().startsWith("/img/")) {
				type = "image/png";
				body = png(uri.getPath());
			} else if ("json".equals(mode)) {
				body = "<html>维护中</html>".getBytes("UTF-8");
			} else if ("error".equals(mode)) {
				body = error("服务器错误").toString().getBytes("UTF-8");
			} else if (host.startsWith("push.service") && uri.getPath().endsWith("/bind_v2.php")) {
				// the bind page marks the key bound and sends the browser on to the account's wbid
				bound.add(p.get("sname"));
				String wbid = String.valueOf(Math.abs((p.get("sname") + p.get("uid")).hashCode()) % 100000);
				ex.getResponseHeaders().set("Location", "http://push.service.example/wb/bind_done.php?sname="
						+ p.get("sname") + "&wbid=" + wbid);
				status = 302;
				body = new byte[0];
			} else if (host.startsWith("push.service")) {
				type = "text/html; charset=utf-8";
				body = "<html>绑定成功</html>".getBytes("UTF-8");
			} else if (host.startsWith("push.share-api")) {
				body = share(p).toString().getBytes("UTF-8");
			} else {
				body = news(p).toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static int num(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The number at the end of an id such as "home-3", or -1. */
	private static int idNumber(String id) {
		Matcher m = Pattern.compile(".+-(\\d+)").matcher(id == null ? "" : id);
		return m.matches() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** Item n is dated n days ago, so only item 0 is from today. */
	private static String date(int n) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - n * 86400000L));
	}

	private static JSONObject error(String msg) throws Exception {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	/** Code 2: the share key is not bound. */
	private static JSONObject unbound() throws Exception {
		return new JSONObject().put("code", 2).put("msg", "未绑定");
	}

	private static JSONObject news(Map<String, String> p) throws Exception {
		String action = String.valueOf(p.get("action"));
		if (action.equals("home") || action.equals("list") || action.equals("drawlist")) {
			String type = p.get("type");
			int page = num(p, "page"), count = num(p, "count");
			JSONArray list = new JSONArray();
			for (int n = page * count; n < Math.min(TOTAL, (page + 1) * count); n++) {
				list.put(new JSONObject().put("gid", type + "-" + n).put("title", type + " 第" + (n + 1) + "条")
						.put("des", type + " 摘要 " + (n + 1)).put("adddate", date(n))
						.put("icon", "/img/" + type + "-" + n + ".png"));
			}
			JSONObject page0 = new JSONObject().put("def", (page + 1) * count >= TOTAL ? 1 : 0).put("list", list);
			// picture lists (drawlist) have no head: PicpicListFragment shows none
			if (page == 0 && !action.equals("drawlist")) {
				page0.put("head", new JSONArray().put(new JSONObject().put("id", type + "-head")
						.put("title", type + " 头条").put("des", type + " 头条摘要").put("icon", "/img/" + type + "-head.png")));
			}
			return page0;
		}
		if (action.equals("commentlist")) {
			int n = idNumber(p.get("id"));
			if (n < 0) {
				return error("文章不存在");
			}
			return comments(p.get("id"), n * 7 % 30, num(p, "offset"), num(p, "count"));
		}
		if (action.equals("ask")) {
			String content = p.get("ask_content");
			if (content == null || content.isEmpty()) {
				return error("问题不能为空");
			}
			for (String[] a : asks) {
				if (a[1].equals(content)) {
					return error("这个问题已经提过了");
				}
			}
			asks.add(0, new String[] { p.get("name"), content, date(0) });
			return new JSONObject().put("code", 1).put("msg", "提问成功");
		}
		if (action.equals("asklist")) {
			if (asks.isEmpty()) {
				return error("还没有人提问");
			}
			JSONArray list = new JSONArray();
			int offset = num(p, "offset");
			for (int i = offset; i < Math.min(asks.size(), offset + num(p, "count")); i++) {
				String[] a = asks.get(i);
				list.put(new JSONObject().put("name", a[0]).put("ask_content", a[1]).put("answer", "暂无回复")
						.put("adddate", a[2]));
			}
			return new JSONObject().put("code", 1).put("list", list);
		}
		if (action.equals("feedback")) {
			String content = p.get("content");
			if (content == null || content.isEmpty()) {
				return error("反馈内容不能为空");
			}
			feedback.add(content);
			return new JSONObject().put("code", 1).put("msg", "感谢您的反馈");
		}
		if (action.equals("pics")) {
			JSONArray list = new JSONArray();
			for (int k = 1; k <= 3; k++) {
				list.put(new JSONObject().put("pic", "/img/" + p.get("id") + "-p" + k + ".png"));
			}
			return new JSONObject().put("code", 1).put("list", list);
		}
		return error("未知操作");
	}

	/** The comments posted to id, then generated ones of id, from offset, at most count. */
	private static JSONObject comments(String id, int generated, int offset, int count) throws Exception {
		List<String> mine = posted.getOrDefault(id, List.of());
		int total = mine.size() + generated;
		JSONArray list = new JSONArray();
		for (int i = offset; i < Math.min(total, offset + count); i++) {
			int g = i - mine.size();
			list.put(g < 0 ? new JSONObject().put("name", "我").put("content", mine.get(i)).put("adddate", date(0))
					: new JSONObject().put("name", "网友" + (g + 1)).put("content", "第" + (g + 1) + "条评论：" + id)
							.put("adddate", date(g)));
		}
		return new JSONObject().put("code", 1).put("count", total).put("list", list);
	}

	private static JSONObject share(Map<String, String> p) throws Exception {
		String action = String.valueOf(p.get("action"));
		String sname = p.get("sname");
		JSONObject ok = new JSONObject().put("code", 1);
		if (action.equals("unbind")) {
			return bound.remove(sname) ? ok : unbound();
		}
		if (action.equals("share")) {
			String comment = p.get("comment");
			if (comment == null || comment.isEmpty()) {
				return error("分享内容不能为空");
			}
			if (!bound.contains(sname)) {
				return unbound();
			}
			return shared.add(sname + "\n" + comment) ? ok : new JSONObject().put("code", 3).put("msg", "已分享");
		}
		if (action.equals("comment") || action.equals("forward")) {
			String comment = p.get("comment");
			if (!bound.contains(sname)) {
				return unbound();
			}
			if (comment == null || comment.isEmpty()) {
				return error("内容不能为空");
			}
			if (action.equals("comment") || "1".equals(p.get("is_comment"))) {
				posted.computeIfAbsent(p.get("sid"), k -> new ArrayList<String>()).add(0, comment);
			}
			return ok.put("msg", action.equals("comment") ? "评论成功" : "转发成功");
		}
		if (action.equals("shorturl")) {
			String aid = p.get("aid");
			return aid == null || aid.isEmpty() ? new JSONObject().put("code", "0").put("msg", "缺少文章id")
					: new JSONObject().put("code", "1").put("shorturl", "http://t.dnb.example/" + aid);
		}
		if (action.equals("userinfo")) {
			String wbid = p.get("wbid");
			return bound.contains(sname) ? ok.put("name", sname + "用户" + wbid).put("wbid", wbid)
					.put("image", "http://push.share-api.example/img/u-" + wbid)
					: unbound();
		}
		if (action.equals("recommend")) {
			return ok.put("sug_type", p.get("sug_type"));
		}
		if (action.equals("timeline")) {
			JSONArray list = new JSONArray();
			int offset = num(p, "offset");
			for (int n = offset; n < Math.min(TOTAL, offset + num(p, "count")); n++) {
				list.put(new JSONObject().put("id", p.get("uid") + "-" + n).put("name", "官方微博")
						.put("text", "第" + (n + 1) + "条微博").put("adddate", date(n)));
			}
			return ok.put("list", list);
		}
		if (action.equals("show")) {
			String id = p.get("id");
			int n = idNumber(id);
			if (n < 0) {
				return error("微博不存在");
			}
			JSONObject weibo = new JSONObject().put("id", id).put("name", "官方微博").put("text", "第" + (n + 1) + "条微博")
					.put("pic", "http://push.share-api.example/img/wb-" + id + ".png")
					.put("retweeted_pic", "http://push.share-api.example/img/wb-" + id + "-rt.png");
			return comments(id, n * 3 % 10, num(p, "offset"), num(p, "count")).put("weibo", weibo);
		}
		return error("未知操作");
	}

	/** A small PNG whose colour follows from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
