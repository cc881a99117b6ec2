// Stand-in for the app's web server, which cannot be had here; runs on this machine (loopback).
// A small HTTP server (com.sun.net.httpserver) bound to 127.0.0.1 on a free port, keeping its data
// in memory, speaking the JSON protocol of the app's client (fridaybase.server.ApiFactory and
// fridaybase.data.AppData). Tests and the start example call start() and give the returned base
// URL to the app (PreferenceApp "serverurl"); they may first give it places, call log and
// contacts backups. The sister apps' tag and image sync are not served (501).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class LocalServer {

	private static final String[] SYNC_KEYS = {"Call", "Sms", "Image", "Song", "Note", "Calendar", "ActivityLog", "SystemEvent"};
	private static final Map<Integer, String> SNAP_KEYS = new HashMap<>();
	static {
		SNAP_KEYS.put(0, "Call");
		SNAP_KEYS.put(1, "Sms");
		SNAP_KEYS.put(2, "Song");
		SNAP_KEYS.put(3, "Note");
		SNAP_KEYS.put(4, "Image");
		SNAP_KEYS.put(15, "Calendar");
	}
	/** Places farther than this from the searcher are not found. */
	private static final double PLACE_RADIUS_KM = 50;

	/** One user: keyed by the SHA-256 of the e-mail, as the app names it. */
	private static final class User {
		String email;
		String name;
		/** The active device; null until the user signed up. */
		String uuid;
		final JSONObject settings = new JSONObject();
		final Map<String, JSONObject> blacklist = new LinkedHashMap<>();
		final Map<Long, JSONObject> tinyContacts = new LinkedHashMap<>();
		final Map<String, Long> last = new HashMap<>();
		final List<JSONObject> timeline = new ArrayList<>();
		final List<double[]> locations = new ArrayList<>();
		final List<JSONObject> calls = new ArrayList<>();
		final List<JSONObject> contacts = new ArrayList<>();
	}

	private static final class Reply {
		final int code;
		final JSONObject json;

		Reply(int code, JSONObject json) {
			this.code = code;
			this.json = json;
		}
	}

	private static HttpServer sServer;
	private static ExecutorService sExecutor;
	private static final Map<String, User> USERS = new HashMap<>();
	private static final Map<String, String> TOKENS = new HashMap<>();
	private static final List<JSONObject> PLACES = new ArrayList<>();
	private static final List<JSONObject> ERRORS = new ArrayList<>();

	private LocalServer() {
	}

	/** Starts the server (once) and returns its base URL, e.g. http://127.0.0.1:40123/api/. */
	public static synchronized String start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			sServer.createContext("/api/", LocalServer::handle);
			sExecutor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "LocalServer");
				t.setDaemon(true);
				return t;
			});
			sServer.setExecutor(sExecutor);
			// Started from a daemon thread, so the server's own dispatcher thread is a daemon too and
			// never keeps the JVM alive.
			Thread starter = new Thread(sServer::start, "LocalServer-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return getBaseUrl();
	}

	public static synchronized String getBaseUrl() {
		return sServer == null ? null : "http://127.0.0.1:" + sServer.getAddress().getPort() + "/api/";
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sExecutor.shutdownNow();
			sServer = null;
		}
	}

	/** Forgets all users, places and error reports. */
	public static synchronized void reset() {
		USERS.clear();
		TOKENS.clear();
		PLACES.clear();
		ERRORS.clear();
	}

	// ---- what a run gives the server first ----

	public static synchronized void addPlace(String name, String address, String phone, double latitude,
			double longitude, double rating) {
		JSONObject place = new JSONObject();
		try {
			place.put("venue_name", name);
			place.put("address", address);
			place.put("formated_number", phone);
			place.put("intnl_number", phone);
			place.put("rating", rating);
			place.put("latitude", latitude);
			place.put("longitude", longitude);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		PLACES.add(place);
	}

	/** A user who signed up earlier on another device, which is the account's active one. */
	public static synchronized void addUser(String email, String activeUuid) {
		User u = user(email);
		u.uuid = activeUuid;
		u.name = nameOf(email);
	}

	/** A call of the user's call log backup (type as the call log's: 1 in, 2 out, 3 missed). */
	public static synchronized void addCallLogBackup(String email, long timestamp, String phone, String name,
			long duration, int type) {
		addCall(user(email), timestamp, phone, name, duration, type);
	}

	public static synchronized void addContactBackup(String email, String name, String[] phones, String[] emails) {
		JSONObject contact = new JSONObject();
		try {
			contact.put("name", name);
			contact.put("phone", new JSONArray(java.util.Arrays.asList(phones)));
			contact.put("email", new JSONArray(java.util.Arrays.asList(emails)));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		user(email).contacts.add(contact);
	}

	// ---- what the server holds, for tests ----

	public static synchronized boolean hasUser(String email) {
		User u = USERS.get(sha256(email));
		return u != null && u.uuid != null;
	}

	public static synchronized String getActiveUuid(String email) {
		User u = USERS.get(sha256(email));
		return u == null ? null : u.uuid;
	}

	public static synchronized JSONArray getBlackList(String email) {
		return new JSONArray(user(email).blacklist.values());
	}

	public static synchronized JSONArray getTinyContacts(String email) {
		return new JSONArray(user(email).tinyContacts.values());
	}

	public static synchronized JSONArray getErrors() {
		return new JSONArray(ERRORS);
	}

	// ---- HTTP ----

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath().substring("/api/".length());
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			InputStream in = exchange.getRequestBody();
			if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(new ByteArrayInputStream(readAll(in)));
			}
			String body = new String(readAll(in), StandardCharsets.UTF_8);
			String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
			synchronized (LocalServer.class) {
				reply = route(exchange.getRequestMethod(), path, query, body, token);
			}
		} catch (JSONException e) {
			reply = status(400, "The request could not be read: " + e.getMessage());
		} catch (Exception e) {
			reply = status(500, "Server error: " + e);
		}
		if (reply.code == 204) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			byte[] bytes = reply.json.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(reply.code, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	private static Reply route(String method, String path, Map<String, String> q, String body, String token)
			throws JSONException {
		JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
		switch (path) {
		case "user/signup":
			return signUp(json);
		case "errors":
			ERRORS.add(json);
			return status(201, null);
		case "places":
			return places(q.get("name"), Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
		default:
			break;
		}
		User u = USERS.get(q.get("userid"));
		if (u == null || u.uuid == null)
			return status(404, "This account does not exist.");
		if (token == null || !q.get("userid").equals(TOKENS.get(token)))
			return status(401, "Please sign in again.");
		boolean active = u.uuid.equals(q.get("UUID"));
		switch (path) {
		case "user/uuid":
			u.uuid = json.getString("uuid");
			return reply(200, ok().put("uuid", u.uuid));
		case "sync/lastts":
			return reply(200, ok().put("last", lastJson(u)));
		case "blacklist":
			return reply(200, ok().put("blacklist", new JSONArray(u.blacklist.values())));
		case "dialer":
			return reply(200, ok().put("dialer", suggestions(u, Long.parseLong(q.getOrDefault("tz", "0")))));
		case "restore/calllog":
			List<JSONObject> calls = new ArrayList<>(u.calls);
			calls.sort(Comparator.comparingLong(c -> c.optLong("timestamp")));
			return reply(200, ok().put("result", new JSONArray(calls)));
		case "restore/contacts":
			return reply(200, ok().put("result", new JSONArray(u.contacts)));
		default:
			break;
		}
		// Changes come from the active device only.
		if (!active) {
			JSONObject mismatch = status(581, "Another device is the active one for this account.").json;
			return reply(581, mismatch.put("uuid", u.uuid));
		}
		switch (path) {
		case "user/delete":
			USERS.remove(q.get("userid"));
			TOKENS.values().removeIf(q.get("userid")::equals);
			return status(204, null);
		case "blacklist/push": {
			JSONArray list = new JSONArray(body);
			u.blacklist.clear();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				u.blacklist.put(item.getString("_ID"), item);
			}
			return reply(200, ok().put("count", u.blacklist.size()));
		}
		case "blacklist/delete": {
			JSONArray ids = json.getJSONArray("ids");
			for (int i = 0; i < ids.length(); i++)
				u.blacklist.remove(ids.getString(i));
			return reply(200, ok().put("count", u.blacklist.size()));
		}
		case "tinycontacts/push": {
			JSONArray list = new JSONArray(body);
			for (int i = 0; i < list.length(); i++) {
				JSONObject contact = list.getJSONObject(i);
				u.tinyContacts.put(contact.getLong("timestamp"), contact);
			}
			return reply(200, ok().put("count", u.tinyContacts.size()));
		}
		case "tinycontacts/delete": {
			JSONArray stamps = json.getJSONArray("timestamps");
			for (int i = 0; i < stamps.length(); i++)
				u.tinyContacts.remove(stamps.getLong(i));
			return reply(200, ok().put("count", u.tinyContacts.size()));
		}
		case "sync/push":
			push(u, new JSONObject(body));
			return reply(200, ok().put("last", lastJson(u)));
		default:
			return status(501, "Not served here.");
		}
	}

	// ---- the work ----

	private static Reply signUp(JSONObject json) throws JSONException {
		String email = json.optString("email", "");
		if (email.isEmpty() || json.optString("id_token", "").isEmpty() || json.optString("uuid", "").isEmpty())
			return status(400, "Sign-in needs an account, its token and the device.");
		User u = user(email);
		boolean created = u.uuid == null;
		if (created) {
			u.uuid = json.getString("uuid");
			u.name = nameOf(email);
		}
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, sha256(email));
		JSONObject record = new JSONObject().put("email", u.email).put("name", u.name).put("uuid", u.uuid);
		return reply(created ? 201 : 200, ok().put("user", record).put("token", token).put("settings", u.settings));
	}

	/** Timeline rows, locations, events and settings the device recorded since its last push. */
	private static void push(User u, JSONObject data) throws JSONException {
		JSONArray timeline = data.optJSONArray("timeline");
		for (int i = 0; timeline != null && i < timeline.length(); i++) {
			JSONObject row = timeline.getJSONObject(i);
			long ts = row.getLong("timestamp");
			String key = SNAP_KEYS.get(row.getInt("snap_type"));
			if (key != null)
				u.last.put(key, Math.max(ts, u.last.getOrDefault(key, 0L)));
			u.timeline.add(row);
			JSONObject call = row.getInt("snap_type") == 0 ? row.getJSONObject("object").optJSONObject("data") : null;
			if (call != null) {
				addCall(u, call.optLong("timestamp", ts), call.optString("phone", call.optString("number", "")),
						call.optString("name", null), call.optLong("duration", 0), call.optInt("type", 2));
			}
		}
		JSONArray locations = data.optJSONArray("location");
		for (int i = 0; locations != null && i < locations.length(); i++) {
			JSONObject l = locations.getJSONObject(i);
			u.locations.add(new double[]{l.getLong("timestamp"), l.getDouble("latitude"), l.getDouble("longitude")});
		}
		stamp(u, "SystemEvent", data.optJSONArray("systemevent"));
		stamp(u, "ActivityLog", data.optJSONArray("activity"));
		JSONObject settings = data.optJSONObject("settings");
		if (settings != null) {
			for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
				String key = it.next();
				u.settings.put(key, settings.get(key));
			}
		}
	}

	/**
	 * Whom the user calls when and where, from the user's calls (backup and pushed): per number
	 * called at least twice, its usual day and hour, its usual hour on any day, its usual day at
	 * any hour and, when the device's locations tell, its usual place; each with the share of the
	 * number's calls (percent) that fit it. Blocked numbers are left out.
	 */
	private static JSONArray suggestions(User u, long tzOffset) throws JSONException {
		Map<String, List<JSONObject>> byNumber = new LinkedHashMap<>();
		for (JSONObject call : u.calls) {
			String key = numberKey(call.optString("phone"));
			if (!key.isEmpty() && !isBlocked(u, key))
				byNumber.computeIfAbsent(key, k -> new ArrayList<>()).add(call);
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : byNumber.entrySet()) {
			List<JSONObject> calls = e.getValue();
			int n = calls.size();
			if (n < 2)
				continue;
			calls.sort(Comparator.comparingLong(c -> c.optLong("timestamp")));
			JSONObject latest = calls.get(n - 1);
			String name = null;
			for (JSONObject c : calls)
				if (!c.optString("name", "").isEmpty())
					name = c.optString("name");
			int[] dow = new int[n], hod = new int[n];
			for (int i = 0; i < n; i++) {
				ZonedDateTime t = Instant.ofEpochMilli(calls.get(i).optLong("timestamp") + tzOffset).atZone(ZoneOffset.UTC);
				dow[i] = t.getDayOfWeek().getValue() % 7;
				hod[i] = t.getHour();
			}
			int d = mode(dow), h = mode(hod);
			int both = 0, onHour = 0, onDay = 0;
			for (int i = 0; i < n; i++) {
				boolean hourFits = cyclicDistance(hod[i], h, 24) <= 3, dayFits = cyclicDistance(dow[i], d, 7) <= 1;
				both += hourFits && dayFits ? 1 : 0;
				onHour += hourFits ? 1 : 0;
				onDay += dayFits ? 1 : 0;
			}
			String number = latest.optString("phone");
			rows.put(row(number, name, e.getKey(), d, h, -1, -1, 100.0 * both / n));
			rows.put(row(number, name, e.getKey(), -1, h, -1, -1, 100.0 * onHour / n));
			rows.put(row(number, name, e.getKey(), d, -1, -1, -1, 100.0 * onDay / n));
			// The usual place: the locations recorded within half an hour of the calls, by ~1 km cell.
			Map<String, List<double[]>> cells = new HashMap<>();
			for (JSONObject c : calls) {
				double[] at = locationAt(u, c.optLong("timestamp"));
				if (at != null)
					cells.computeIfAbsent(Math.round(at[1] * 100) + ":" + Math.round(at[2] * 100), k -> new ArrayList<>()).add(at);
			}
			List<double[]> best = null;
			for (List<double[]> cell : cells.values())
				if (best == null || cell.size() > best.size())
					best = cell;
			if (best != null) {
				double lat = 0, lng = 0;
				for (double[] p : best) {
					lat += p[1];
					lng += p[2];
				}
				rows.put(row(number, name, e.getKey(), -1, -1, lat / best.size(), lng / best.size(), 100.0 * best.size() / n));
			}
		}
		return rows;
	}

	/** Places whose name holds the searched text, within reach, nearest first; code 213 for none. */
	private static Reply places(String name, double lat, double lng) throws JSONException {
		String text = name == null ? "" : name.trim().toLowerCase();
		List<JSONObject> found = new ArrayList<>();
		Map<JSONObject, Double> distance = new HashMap<>();
		for (JSONObject place : PLACES) {
			double km = distanceKm(lat, lng, place.getDouble("latitude"), place.getDouble("longitude"));
			if (!text.isEmpty() && place.getString("venue_name").toLowerCase().contains(text) && km <= PLACE_RADIUS_KM) {
				found.add(place);
				distance.put(place, km);
			}
		}
		found.sort(Comparator.comparingDouble(distance::get));
		JSONObject json = ok().put("result", new JSONArray(found));
		if (found.isEmpty())
			json.getJSONObject("status").put("code", 213);
		return reply(200, json);
	}

	// ---- helpers ----

	private static User user(String email) {
		String id = sha256(email);
		User u = USERS.get(id);
		if (u == null) {
			u = new User();
			u.email = email;
			USERS.put(id, u);
		}
		return u;
	}

	private static String nameOf(String email) {
		return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
	}

	private static void addCall(User u, long timestamp, String phone, String name, long duration, int type) {
		for (JSONObject c : u.calls)
			if (c.optLong("timestamp") == timestamp && c.optString("phone").equals(phone))
				return;
		try {
			u.calls.add(new JSONObject().put("timestamp", timestamp).put("phone", phone).put("name", name)
					.put("duration", duration).put("type", type));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void stamp(User u, String key, JSONArray rows) throws JSONException {
		for (int i = 0; rows != null && i < rows.length(); i++)
			u.last.put(key, Math.max(rows.getJSONObject(i).getLong("timestamp"), u.last.getOrDefault(key, 0L)));
	}

	private static JSONObject lastJson(User u) throws JSONException {
		JSONObject last = new JSONObject();
		for (String key : SYNC_KEYS)
			last.put(key, u.last.getOrDefault(key, 0L));
		return last;
	}

	private static boolean isBlocked(User u, String key) {
		for (JSONObject item : u.blacklist.values()) {
			String blocked = numberKey(item.optString("phone", ""));
			if (!blocked.isEmpty() && (blocked.endsWith(key) || key.endsWith(blocked)))
				return true;
		}
		return false;
	}

	/** The last ten digits of a number: one key for its national and international forms. */
	private static String numberKey(String number) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	private static double[] locationAt(User u, long ts) {
		double[] best = null;
		for (double[] l : u.locations)
			if (Math.abs(l[0] - ts) <= 30 * 60 * 1000L && (best == null || Math.abs(l[0] - ts) < Math.abs(best[0] - ts)))
				best = l;
		return best;
	}

	private static int mode(int[] values) {
		Map<Integer, Integer> counts = new HashMap<>();
		int best = values[0];
		for (int v : values) {
			counts.merge(v, 1, Integer::sum);
			if (counts.get(v) > counts.get(best))
				best = v;
		}
		return best;
	}

	private static int cyclicDistance(int a, int b, int cycle) {
		int d = Math.abs(a - b) % cycle;
		return Math.min(d, cycle - d);
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JSONObject row(String number, String name, String id, int dow, int hod, double lat, double lng,
			double accuracy) throws JSONException {
		return new JSONObject().put("number", number).put("name", name).put("friday_id", id).put("dow", dow)
				.put("hod", hod).put("latitude", lat).put("longitude", lng).put("accuracy", Math.round(accuracy));
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", new JSONObject().put("code", 200));
	}

	/** The answer with its code also as the status code, unless the status holds its own (213). */
	private static Reply reply(int code, JSONObject json) {
		JSONObject status = json.optJSONObject("status");
		if (status != null && status.optInt("code") == 200) {
			try {
				status.put("code", code);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return new Reply(code, json);
	}

	private static Reply status(int code, String message) {
		try {
			JSONObject status = new JSONObject().put("code", code);
			if (message != null)
				status.put("user_message", message);
			return new Reply(code, new JSONObject().put("status", status));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
