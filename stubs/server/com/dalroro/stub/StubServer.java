/*
 * Stand-in for the servers the app talks to: app.example (the JSON API under /api/ and the
 * images and files its data names), sign.example:8080 (/hyt/appidSign.do), and the Weibo
 * authorize page and users/show.json on api.weibo.com that the Weibo SDK stand-in calls.
 * Clients reach it as their HTTP proxy, so requests carry absolute URLs and are dispatched on
 * host and path. Seed data: stubs/server/data/seed.json and stubs/server/data/files/; users,
 * sessions (x-sid), favourites, joins, feedback and installs are kept in memory.
 */
package com.dalroro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	private static final String DIR = "stubs/server/data/";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] FAVOR_TYPES = {"zhanlan", "huodong", "qiye", "zixun", "hangye"};
	private static final String[] FAVOR_LISTS = {"expos", "events", "companies", "news", null};

	private final HttpServer server;
	private JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // x-sid -> uid
	private final Map<String, Set<String>> favors = new HashMap<String, Set<String>>(); // uid -> type:id
	private final Map<String, Set<String>> joins = new HashMap<String, Set<String>>(); // uid -> e:id / a:id
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Set<String> installs = new HashSet<String>();
	private final Map<String, JSONObject> weiboTokens = new HashMap<String, JSONObject>();
	private int serial;

	/** Starts on 127.0.0.1 at the given port (0 = a free one). */
	public StubServer(int port) throws Exception {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The feedback received since the last reset: objects with appid, uid, content, time. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** Reloads the seed data (dates relative to today) and forgets every in-memory change. */
	public synchronized void reset() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()),
				StandardCharsets.UTF_8));
		for (String list : new String[] {"expos", "events"}) {
			for (JSONObject o : all(list)) {
				int start = o.getInt("_start");
				o.put("DateStart", day(start) + " 09:00:00");
				o.put("DateEnd", day(start + o.getInt("_days") - 1) + " 18:00:00");
			}
		}
		for (JSONObject n : all("news")) n.put("Created", day(n.getInt("_day")) + " 10:00:00");
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (JSONObject n : all("notices")) n.put("_time", now.plusMinutes(n.getInt("_min")).format(TIME));
		users.clear();
		for (JSONObject u : all("users")) {
			u.put("qr", "http://app.example/files/qr.png?uid=" + u.getString("ID"));
			users.put(u.getString("ID"), u);
		}
		sessions.clear();
		favors.clear();
		joins.clear();
		feedback.clear();
		installs.clear();
		weiboTokens.clear();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) host = ex.getRequestHeaders().getFirst("Host");
			if (host != null) host = host.replaceFirst(":\\d+$", "");
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			Map<String, String> p = new HashMap<String, String>();
			form(uri.getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(body, p);
			String path = uri.getRawPath();
			if ("sign.example".equals(host) && path.equals("/hyt/appidSign.do")) {
				sign(ex, body);
			} else if ("api.weibo.com".equals(host)) {
				weibo(ex, path, p);
			} else if ("app.example".equals(host) && path.startsWith("/api/")) {
				String rest = path.substring(5);
				int i = rest.indexOf('/');
				String name = i < 0 ? rest : rest.substring(0, i);
				String arg = i < 0 ? "" : URLDecoder.decode(rest.substring(i + 1), "UTF-8");
				String sid = ex.getRequestHeaders().getFirst("x-sid");
				String uid = sid == null ? null : sessions.get(sid);
				reply(ex, api(ex, name, arg, p, uid));
			} else if ("app.example".equals(host)) {
				String file = path.substring(path.lastIndexOf('/') + 1).replace("_thumb", "");
				File f = new File(DIR + "files/" + file);
				if (file.isEmpty() || !f.isFile()) send(ex, 404, null, null);
				else send(ex, 200, file.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8",
						Files.readAllBytes(f.toPath()));
			} else {
				send(ex, 404, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		}
	}

	/** An Integer is a bare status, a String plain text, a JSONObject or JSONArray JSON. */
	private void reply(HttpExchange ex, Object r) throws IOException {
		if (r == null) return; // already sent
		if (r instanceof Integer) send(ex, (Integer) r, null, null);
		else if (r instanceof String) send(ex, 200, "text/plain; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, null, null);
	}

	private Object api(HttpExchange ex, String name, String arg, Map<String, String> p, String uid) throws Exception {
		switch (name) {
		case "start": {
			String id = p.get("AppID");
			if (id == null || id.isEmpty() || id.equals("*")) id = "APP" + (++serial);
			installs.add(id);
			return new JSONObject().put("AppID", id);
		}
		case "getLatestApp": {
			JSONObject app = seed.getJSONObject("app");
			if (newer(app.getString("version"), p.get("softVersion"))) {
				return new JSONObject().put("code", 1).put("url", app.getString("url")).put("Tips", app.getString("Tips"));
			}
			return new JSONObject().put("code", 0);
		}
		case "login": {
			JSONObject u = userByEmail(p.get("Email"));
			if (u == null || !u.getString("Pass").equals(p.get("Pass"))) return "failure";
			signIn(ex, u.getString("ID"));
			return user(u);
		}
		case "getUser": {
			JSONObject u = users.get(arg);
			return u == null ? new JSONArray() : user(u);
		}
		case "userIsExist":
			return userByEmail(p.get("Email")) == null ? "ok" : "failure";
		case "register": {
			String email = p.get("Email"), pass = p.get("Pass");
			if (email == null || email.isEmpty() || pass == null || pass.isEmpty() || userByEmail(email) != null) return "failure";
			String id = String.valueOf(600 + (++serial));
			JSONObject u = new JSONObject().put("ID", id).put("Email", email).put("Pass", pass)
					.put("Name", opt(p, "Name")).put("UserSex", "1".equals(p.get("UserSex")) ? 1 : 0)
					.put("CompanyName", opt(p, "CompanyName")).put("CompanyTitle", opt(p, "CompanyTitle")).put("MP", "")
					.put("photo", "http://app.example/files/person.png").put("qr", "http://app.example/files/qr.png?uid=" + id);
			users.put(id, u);
			signIn(ex, id); // the app counts a new user as logged in
			return user(u);
		}
		case "getIndexRecommend":
		case "getHotExpo": {
			JSONArray a = new JSONArray();
			for (JSONObject e : expos()) if (live(e) && e.optInt("IsRecommend") == 1) a.put(expo(e, uid, false));
			return a;
		}
		case "getTradeCategory": {
			JSONArray a = new JSONArray();
			for (JSONObject t : all("trades")) {
				if (!arg.isEmpty() && !arg.equals(t.getString("ID"))) continue;
				JSONArray child = new JSONArray();
				for (JSONObject c : list(t.getJSONArray("child"))) child.put(trade(c));
				if (!arg.isEmpty()) return child;
				a.put(trade(t).put("child", child));
			}
			return a;
		}
		case "getCities": {
			JSONArray a = new JSONArray();
			for (JSONObject c : all("cities")) {
				int n = 0;
				for (JSONObject e : expos()) if (live(e) && inTrade(e, p.get("tradeid")) && e.getString("_city").equals(c.getString("ID"))) n++;
				a.put(copy(c).put("ExbitionNum", n));
			}
			return a;
		}
		case "getTimeDur": {
			Map<String, Integer> months = new LinkedHashMap<String, Integer>();
			for (JSONObject e : expos()) {
				if (!live(e) || !inTrade(e, p.get("tradeid"))) continue;
				String m = e.getString("DateStart").substring(0, 7);
				months.put(m, months.containsKey(m) ? months.get(m) + 1 : 1);
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Integer> m : months.entrySet()) {
				a.put(new JSONObject().put("Value", m.getKey()).put("Num", m.getValue()).put("order_seq", a.length())
						.put("Name", m.getKey().substring(0, 4) + "年" + m.getKey().substring(5) + "月"));
			}
			return a;
		}
		case "searchExpo": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject e : expos()) {
				if (live(e) && inTrade(e, p.get("tradeid")) && match(e.getString("_city"), p.get("cityid"))
						&& e.getString("DateStart").startsWith(opt(p, "date")) && e.getString("Name").contains(opt(p, "key"))) {
					found.add(expo(e, uid, false));
				}
			}
			return page(found, p);
		}
		case "getExpo": {
			JSONObject e = find("expos", p.get("id"));
			return e == null ? new JSONArray() : expo(e, uid, true);
		}
		case "Search": {
			String kw = opt(p, "kw"), type = opt(p, "type");
			JSONArray a = new JSONArray();
			if (type.equals("huodong")) {
				for (JSONObject o : all("events")) if (o.getString("Name").contains(kw)) a.put(event(o, uid, false));
			} else if (type.equals("qiye")) {
				for (JSONObject o : all("companies")) {
					if (!o.getString("CompanyName").contains(kw)) continue;
					List<JSONObject> parts = parts("_company", o.getString("ID"));
					a.put(company(o, parts.isEmpty() ? null : parts.get(0), uid, false));
				}
			} else if (type.equals("zixun")) {
				for (JSONObject o : news()) if (o.getString("Title").contains(kw)) a.put(news(o, uid, false));
			} else {
				for (JSONObject o : expos()) if (o.getString("Name").contains(kw)) a.put(expo(o, uid, false));
			}
			return a;
		}
		case "getActInExpo": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : all("events")) {
				if (a.getString("_expo").equals(arg) && match(String.valueOf(a.getInt("_cat")), p.get("type"))) found.add(event(a, uid, false));
			}
			return page(found, p);
		}
		case "getHistoryActivity": {
			JSONObject a = find("events", arg);
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (a != null) for (JSONObject o : earlier("events", a)) found.add(event(o, uid, false));
			return page(found, p);
		}
		case "getActivity": {
			JSONObject a = find("events", p.get("id"));
			return a == null ? new JSONArray() : event(a, uid, true);
		}
		case "getNews": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : news()) if (match(n.optString("BelongID"), p.get("belongid"))) found.add(news(n, uid, false));
			return page(found, p);
		}
		case "getNewsByID": {
			JSONObject n = find("news", arg);
			return n == null ? new JSONArray() : news(n, uid, true);
		}
		case "isJoinExpo":
		case "isJoinActivity":
			if (uid == null) return 401;
			return joinsOf(uid).contains((name.equals("isJoinExpo") ? "e:" : "a:") + arg) ? "1" : "0";
		case "joinExpo":
		case "joinActivity":
			return joinForm(ex, name.equals("joinExpo") ? "e" : "a", arg, opt(p, "url"), uid);
		case "joinSubmit": {
			String kind = opt(p, "type"), url = opt(p, "url"), who = sessions.get(opt(p, "sid"));
			boolean ok = who != null && find(kind.equals("e") ? "expos" : "events", p.get("id")) != null;
			if (ok) joinsOf(who).add(kind + ":" + p.get("id"));
			redirect(ex, url + (url.contains("?") ? "&" : "?") + "code=" + (ok ? 1 : 0));
			return null;
		}
		case "getJoinExpo":
		case "getJoinActivity": {
			if (uid == null) return 401;
			boolean expo = name.equals("getJoinExpo");
			JSONArray a = new JSONArray();
			for (String k : joinsOf(uid)) {
				if (k.startsWith(expo ? "e:" : "a:")) {
					JSONObject o = find(expo ? "expos" : "events", k.substring(2));
					a.put(expo ? expo(o, uid, false) : event(o, uid, false));
				}
			}
			return a;
		}
		case "setFavor": {
			if (uid == null) return 401;
			int t = favorType(p.get("type"));
			String id = opt(p, "id");
			if (t < 0 || (FAVOR_LISTS[t] == null ? findTrade(id) : find(FAVOR_LISTS[t], id)) == null) return "failure";
			Set<String> s = favorsOf(uid);
			if ("remove".equals(p.get("flag"))) s.remove(FAVOR_TYPES[t] + ":" + id);
			else s.add(FAVOR_TYPES[t] + ":" + id);
			return "ok";
		}
		case "getFavor": {
			if (uid == null) return 401;
			int t = favorType(p.get("type"));
			if (t < 0) return "failure";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String k : favorsOf(uid)) {
				if (!k.startsWith(FAVOR_TYPES[t] + ":")) continue;
				String id = k.substring(k.indexOf(':') + 1);
				switch (t) {
				case 0: found.add(expo(find("expos", id), uid, false)); break;
				case 1: found.add(event(find("events", id), uid, false)); break;
				case 2: found.add(company(find("companies", id), null, uid, false)); break;
				case 3: found.add(news(find("news", id), uid, false)); break;
				default: found.add(trade(findTrade(id)).put("typeOrder", found.size() + 1));
				}
			}
			return page(found, p);
		}
		case "getExpoProCat":
		case "getExpoVenueCode": {
			Map<String, Integer> cells = new LinkedHashMap<String, Integer>();
			for (JSONObject j : parts("_expo", arg)) {
				List<String> names = new ArrayList<String>();
				if (name.equals("getExpoVenueCode")) names.add(j.getString("_hall"));
				else for (int i = 0; i < j.getJSONArray("_tags").length(); i++) names.add(j.getJSONArray("_tags").getString(i));
				for (String n : names) cells.put(n, cells.containsKey(n) ? cells.get(n) + 1 : 1);
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Integer> c : cells.entrySet()) a.put(new JSONObject().put("name", c.getKey()).put("count", c.getValue()));
			return a;
		}
		case "getCompanies": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject j : parts("_expo", arg)) {
				JSONObject c = find("companies", j.getString("_company"));
				if (match(j.getString("_hall"), p.get("venue")) && (opt(p, "tag").isEmpty() || j.getJSONArray("_tags").toString().contains("\"" + p.get("tag") + "\""))
						&& c.getString("CompanyName").contains(opt(p, "key"))) {
					found.add(company(c, j, uid, false));
				}
			}
			return page(found, p);
		}
		case "getCompany": {
			JSONObject c = find("companies", p.get("compid"));
			return c == null ? new JSONArray() : company(c, part(c.getString("ID"), p.get("exhid")), uid, true);
		}
		case "getHistoryCompany": {
			JSONArray a = new JSONArray();
			for (JSONObject j : parts("_company", arg)) {
				JSONObject e = find("expos", j.getString("_expo"));
				a.put(new JSONObject().put("ID", e.getString("ID")).put("Name", e.getString("Name")).put("DateStart", e.getString("DateStart"))
						.put("DateEnd", e.getString("DateEnd")).put("Area", String.valueOf(j.getInt("Area"))).put("Booth", j.getString("Booth"))
						.put("VenuesCode", j.getString("_hall")));
			}
			return a;
		}
		case "getHistoryExpo": {
			JSONObject e = find("expos", arg);
			JSONArray a = new JSONArray();
			if (e != null) for (JSONObject o : earlier("expos", e)) a.put(expo(o, uid, false));
			return a;
		}
		case "getDetailByQR": {
			JSONObject q = seed.getJSONObject("qr").optJSONObject(arg);
			if (q == null) return new JSONArray();
			String t = q.getString("type");
			JSONObject r;
			if (t.equals("e")) r = expo(find("expos", q.getString("id")), uid, true);
			else if (t.equals("a")) r = event(find("events", q.getString("id")), uid, true);
			else r = company(find("companies", q.getString("id")), part(q.getString("id"), q.getString("exhid")), uid, true);
			return r.put("ResponseType", t);
		}
		case "feedback":
			feedback.add(new JSONObject().put("appid", opt(p, "appid")).put("uid", opt(p, "uid")).put("content", opt(p, "content"))
					.put("time", LocalDateTime.now().withNano(0).format(TIME)));
			return new JSONObject().put("code", 1);
		case "getNotifi": {
			JSONObject next = null;
			for (JSONObject n : all("notices")) {
				String t = n.getString("_time");
				if (t.compareTo(arg) > 0 && (next == null || t.compareTo(next.getString("_time")) < 0)) next = n;
			}
			if (next == null) {
				return new JSONObject().put("hasData", 0)
						.put("LastTime", arg.isEmpty() ? LocalDateTime.now().withNano(0).format(TIME) : arg);
			}
			return new JSONObject().put("hasData", 1).put("LastTime", next.getString("_time")).put("data", copy(next));
		}
		default:
			return 404;
		}
	}

	private void sign(HttpExchange ex, String body) throws Exception {
		JSONObject r = new JSONObject().put("code", 0);
		try {
			if (new JSONObject(body).optString("softwareName").length() > 0) r.put("code", 1).put("appid", "DAPP" + (++serial));
		} catch (Exception e) {
			// not JSON: code 0
		}
		reply(ex, r);
	}

	private void weibo(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		// Weibo's authorize page asks the user to sign in and approve before it redirects; this
		// stub redirects at once, always as the first seeded Weibo user, and does not check
		// client_id or redirect_uri.
		if (path.equals("/oauth2/authorize") && p.get("redirect_uri") != null) {
			JSONObject user = seed.getJSONArray("weiboUsers").getJSONObject(0);
			String token = "WB" + (++serial) + Long.toHexString(System.nanoTime());
			weiboTokens.put(token, user);
			redirect(ex, p.get("redirect_uri") + "#access_token=" + token + "&expires_in=86400&uid=" + user.getLong("id"));
		} else if (path.equals("/2/users/show.json") && weiboTokens.containsKey(opt(p, "access_token"))) {
			reply(ex, weiboTokens.get(p.get("access_token")));
		} else {
			// Every other Weibo path gets this same 400 reply in this stub, whereas Weibo serves
			// those endpoints.
			JSONObject err = new JSONObject().put("error", "21332:invalid_access_token").put("error_code", 21332).put("request", path);
			send(ex, 400, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The join form of a user: posts to joinSubmit with the session id, which redirects to url?code=1. */
	private Object joinForm(HttpExchange ex, String kind, String id, String url, String uid) throws Exception {
		if (uid == null) return 401;
		JSONObject o = find(kind.equals("e") ? "expos" : "events", id);
		if (o == null) return "failure";
		String sid = null;
		for (Map.Entry<String, String> s : sessions.entrySet()) if (s.getValue().equals(uid)) sid = s.getKey();
		JSONObject u = users.get(uid);
		String html = "<html><head><meta charset=\"utf-8\"/></head><body><h3>" + esc(o.getString("Name")) + "</h3>"
				+ "<form method=\"post\" action=\"http://app.example/api/joinSubmit\">"
				+ hidden("sid", sid) + hidden("type", kind) + hidden("id", id) + hidden("url", url)
				+ "<p>姓名 <input name=\"Name\" value=\"" + esc(u.optString("Name")) + "\"/></p>"
				+ "<p>单位 <input name=\"CompanyName\" value=\"" + esc(u.optString("CompanyName")) + "\"/></p>"
				+ "<input type=\"submit\" value=\"提交报名\"/></form></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		return null;
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\"/>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- beans as the client reads them

	private JSONObject expo(JSONObject e, String uid, boolean detail) throws Exception {
		JSONObject o = detail ? copy(e) : copy(e, "HotRecommend", "Picture", "Files");
		String id = e.getString("ID");
		return o.put("CompanyNum", parts("_expo", id).size()).put("ActivityNum", count("events", "_expo", id))
				.put("NewsCount", count("news", "BelongID", id)).put("HistoryCount", earlier("expos", e).size())
				.put("IsFavor", favored(uid, "zhanlan", id));
	}

	private JSONObject event(JSONObject a, String uid, boolean detail) throws Exception {
		JSONObject o = detail ? copy(a) : copy(a, "Picture", "Guests", "Files");
		String id = a.getString("ID");
		return o.put("NewsCount", count("news", "BelongID", id)).put("HistoryCount", earlier("events", a).size())
				.put("IsFavor", favored(uid, "huodong", id));
	}

	private JSONObject company(JSONObject c, JSONObject part, String uid, boolean detail) throws Exception {
		JSONObject o = copy(c);
		String id = c.getString("ID");
		o.put("InTimes", parts("_company", id).size()).put("NewsCount", count("news", "BelongID", id))
				.put("IsFavor", favored(uid, "qiye", id));
		if (part != null) {
			o.put("Booth", part.getString("Booth")).put("Area", part.getInt("Area")).put("IsRecommend", part.getInt("IsRecommend"))
					.put("ExhibitionID", part.getString("_expo")).put("ExhibitonName", find("expos", part.getString("_expo")).getString("Name"));
			if (detail) {
				for (String k : new String[] {"ExhibitionProducts", "HotProducts", "Photos"}) {
					if (part.has(k)) o.put(k, part.getJSONArray(k));
				}
			}
		}
		return o;
	}

	private JSONObject news(JSONObject n, String uid, boolean detail) throws Exception {
		JSONObject o = detail ? copy(n) : copy(n, "Content");
		return o.put("IsFavor", favored(uid, "zixun", n.getString("ID")));
	}

	private JSONObject trade(JSONObject t) throws Exception {
		JSONObject o = copy(t, "child");
		String id = t.getString("ID");
		int n = 0;
		String next = null;
		for (JSONObject e : expos()) {
			if (live(e) && inTrade(e, id)) {
				n++;
				if (next == null) next = e.getString("Name");
			}
		}
		return o.put("Num", n).put("ExpoName", next == null ? "" : next);
	}

	private static JSONObject user(JSONObject u) throws Exception {
		return copy(u, "Pass");
	}

	// ---- data helpers

	/** A copy without the server-only keys (starting with _) and the keys given. */
	private static JSONObject copy(JSONObject o, String... drop) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = c.keys(); it.hasNext();) keys.add(it.next());
		for (String k : keys) if (k.startsWith("_")) c.remove(k);
		for (String k : drop) c.remove(k);
		return c;
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private List<JSONObject> all(String name) throws Exception {
		return list(seed.optJSONArray(name));
	}

	/** Exhibitions by start date. */
	private List<JSONObject> expos() throws Exception {
		List<JSONObject> l = all("expos");
		l.sort(Comparator.comparingInt(e -> e.optInt("_start")));
		return l;
	}

	/** News, newest first. */
	private List<JSONObject> news() throws Exception {
		List<JSONObject> l = all("news");
		l.sort(Comparator.comparingInt(n -> -n.optInt("_day")));
		return l;
	}

	private JSONObject find(String name, String id) throws Exception {
		for (JSONObject o : all(name)) if (o.getString("ID").equals(id)) return o;
		return null;
	}

	private JSONObject findTrade(String id) throws Exception {
		for (JSONObject t : all("trades")) {
			if (t.getString("ID").equals(id)) return t;
			for (JSONObject c : list(t.getJSONArray("child"))) if (c.getString("ID").equals(id)) return c;
		}
		return null;
	}

	private int count(String name, String key, String id) throws Exception {
		int n = 0;
		for (JSONObject o : all(name)) if (o.optString(key).equals(id)) n++;
		return n;
	}

	/** Participations (company x exhibition) whose key (_company or _expo) is id. */
	private List<JSONObject> parts(String key, String id) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject j : all("joins")) if (j.getString(key).equals(id)) l.add(j);
		return l;
	}

	/** The participation of a company in an exhibition, or null. */
	private JSONObject part(String company, String expo) throws Exception {
		JSONObject part = null;
		for (JSONObject j : parts("_company", company)) if (j.getString("_expo").equals(expo)) part = j;
		return part;
	}

	/** Earlier editions: same _series, earlier start, latest first. */
	private List<JSONObject> earlier(String name, JSONObject x) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		String series = x.optString("_series");
		for (JSONObject o : all(name)) {
			if (!series.isEmpty() && series.equals(o.optString("_series")) && o.getInt("_start") < x.getInt("_start")) l.add(o);
		}
		l.sort(Comparator.comparingInt(o -> -o.optInt("_start")));
		return l;
	}

	/** Not yet ended. */
	private static boolean live(JSONObject e) {
		return e.optInt("_start") + e.optInt("_days") > 0;
	}

	/** The exhibition's trade is tradeId or one of its sub-trades; an empty tradeId matches all. */
	private boolean inTrade(JSONObject e, String tradeId) throws Exception {
		if (tradeId == null || tradeId.isEmpty() || e.getString("TradeID").equals(tradeId)) return true;
		JSONObject t = findTrade(tradeId);
		if (t == null || !t.has("child")) return false;
		for (JSONObject c : list(t.getJSONArray("child"))) if (c.getString("ID").equals(e.getString("TradeID"))) return true;
		return false;
	}

	private static boolean match(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	/** {"data":[...],"pagesize":n,"total":t} for page and pagesize (default 20). */
	private static JSONObject page(List<JSONObject> all, Map<String, String> p) throws Exception {
		int size = num(p.get("pagesize"), 20), page = Math.max(1, num(p.get("page"), 1));
		if (size < 1) size = 20;
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, all.size()); i++) data.put(all.get(i));
		return new JSONObject().put("data", data).put("pagesize", size).put("total", all.size());
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	/** True when version a is newer than b (dotted numbers). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d > 0;
		}
		return false;
	}

	/** Opens a session for uid and hands its id to the client in the x-sid header. */
	private void signIn(HttpExchange ex, String uid) {
		String sid = "S" + (++serial) + "-" + Long.toHexString(System.nanoTime());
		sessions.put(sid, uid);
		ex.getResponseHeaders().set("x-sid", sid);
	}

	private JSONObject userByEmail(String email) throws Exception {
		for (JSONObject u : users.values()) if (u.getString("Email").equalsIgnoreCase(email == null ? "" : email.trim())) return u;
		return null;
	}

	private Set<String> favorsOf(String uid) {
		return favors.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	private Set<String> joinsOf(String uid) {
		return joins.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	private int favored(String uid, String type, String id) {
		return uid != null && favorsOf(uid).contains(type + ":" + id) ? 1 : 0;
	}

	private static int favorType(String type) {
		for (int i = 0; i < FAVOR_TYPES.length; i++) if (FAVOR_TYPES[i].equals(type)) return i;
		return -1;
	}

	private static void form(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}
}
