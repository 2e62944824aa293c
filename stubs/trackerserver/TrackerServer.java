// Stand-in for the tracker server the app talks to (the real one commands devices and cannot be had here).
// It serves /data/sql/*.php and /data/action.php on 127.0.0.1 with the JDK's HTTP server, keeps users,
// groups, devices, positions and tracks in memory, seeded from seed.json beside this file, and answers
// every request from the request and that state. Baidu and Google coordinates are served alike.
package trackerserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TrackerServer {
	/** Where seed.json and the action.php files lie, relative to the project root. */
	public static final File DIR = new File("stubs/trackerserver");

	private final HttpServer server;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> openBindings = new HashMap<String, String>();
	/** Settings that the operator changed: they override those of config.json in the config download. */
	public final JSONObject config = new JSONObject(true);
	/** Every request as "name?field=value&...", in order. */
	public final List<String> requests = new ArrayList<String>();

	public static TrackerServer start() throws IOException {
		return new TrackerServer();
	}

	private TrackerServer() throws IOException {
		seed(JSON.parseObject(read("seed.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.createContext("/apk/", this::apkFile);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public JSONObject user(String uid) {
		return users.get(uid);
	}

	public JSONObject device(String did) {
		return devices.get(did);
	}

	/** The device reports a fix taken now: it is appended to its track [lat, lng, speed x10, heading x100, fix source]. */
	public synchronized void addFix(String did, double lat, double lng, int spd, int drct, String source) {
		JSONObject pt = new JSONObject(true);
		pt.put("GpsT", utc(System.currentTimeMillis()));
		pt.put("lat", lat);
		pt.put("lng", lng);
		pt.put("spd", spd);
		pt.put("drct", drct);
		pt.put("GpsS", source);
		devices.get(did).getJSONArray("track").add(pt);
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
	}

	private static String utc(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/** Track points are [minutes ago, lat, lng, speed x10, heading x100, fix source]; "+N" expiry is N days from now. */
	private void seed(JSONObject seed) {
		long now = System.currentTimeMillis();
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getString("uid"), u);
		}
		for (Map.Entry<String, Object> e : seed.getJSONObject("devices").entrySet()) {
			JSONObject d = (JSONObject) e.getValue();
			d.put("did", e.getKey());
			String vld = d.getString("t_vld");
			if (vld != null && vld.startsWith("+"))
				d.put("t_vld", utc(now + Long.parseLong(vld.substring(1)) * 86400000L).substring(0, 10));
			JSONArray points = new JSONArray();
			for (Object p : d.getJSONArray("track")) {
				JSONArray a = (JSONArray) p;
				JSONObject pt = new JSONObject(true);
				pt.put("GpsT", utc(now - a.getLongValue(0) * 60000L));
				pt.put("lat", a.getDoubleValue(1));
				pt.put("lng", a.getDoubleValue(2));
				pt.put("spd", a.getIntValue(3));
				pt.put("drct", a.getIntValue(4));
				pt.put("GpsS", a.getString(5));
				points.add(pt);
			}
			d.put("track", points);
			devices.put(e.getKey(), d);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = form(body);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			p.putAll(form(query));
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		// A host of another region is this server's base URL with the region's name after it.
		if (path.indexOf("/data/") > 0)
			p.put("region", path.substring(1, path.indexOf("/data/")));
		String reply;
		synchronized (this) {
			requests.add(name + "?" + body);
			reply = answer(name, p);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply.startsWith("404") ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String err(int code) {
		return "{\"err\":" + code + "}";
	}

	private String answer(String name, Map<String, String> p) throws IOException {
		switch (name) {
		case "qmLogon.php":
			return login(p);
		case "getDevAll.php":
			return deviceList(p.get("uid"));
		case "tracking.php":
			return position(p.get("did"));
		case "playback.php":
			return playback(p.get("did"), p.get("st"), p.get("et"));
		case "yz.php":
			return users.containsKey(p.get("t")) ? "1" : "0";
		case "qmRegUser.php":
			return register(p);
		case "qmGetPwd.php":
			return err(users.containsKey(p.get("uid")) && p.get("uid").equals(p.get("em")) ? 0 : 1);
		case "qmGetUserInf.php":
			return userInfo(p.get("uid"));
		case "qmBindUser.php":
			return bind(p);
		case "action.php":
			return action(p);
		case "qmRegDev.php":
			return addDevice(users.get(p.get("uid")), JSON.parseObject(p.get("json")));
		case "qmSetDevInf.php":
			return setDeviceInfo(users.get(p.get("uid")), p.get("did"), JSON.parseObject(p.get("json")));
		case "qmSetJoin.php":
			return setGroups(users.get(p.get("uid")), JSON.parseObject(p.get("json")));
		case "qmGetOBD.php":
			return obd(p.get("did"));
		case "qmOBDNote.php":
			return obdNotes(p.get("did"), p.get("st"), p.get("et"));
		case "qmControl.php":
			return DeviceCommands.control(users.get(p.get("uid")), devices.get(p.get("did")), online(p.get("did")), p);
		case "qmGetPush.php":
			return DeviceCommands.getPush(users.get(p.get("uid")), devices.get(p.get("did")));
		case "qmSetPush.php":
			return DeviceCommands.setPush(users.get(p.get("uid")), devices.get(p.get("did")), p.get("json"));
		case "qmGetDTC.php":
			return DeviceCommands.faults(devices.get(p.get("did")));
		case "json":	// the Google reverse geocoder (maps/api/geocode/json): the address is the coordinates themselves
			return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + p.get("latlng").replace(",", ", ") + "\"}]}";
		default:
			return "404.htm";
		}
	}

	private JSONObject loginReply(JSONObject u) {
		JSONObject r = new JSONObject(true);
		r.put("err", 0);
		r.put("enter", true);
		r.put("host", baseUrl());
		r.put("uid", u.getString("uid"));
		r.put("pwd", u.getString("pwd"));
		r.put("power", u.getIntValue("power"));
		r.put("bind", true);
		// An account opened through another sign-in (Q, S or M) tells its type; e-mail accounts have none.
		if (u.containsKey("type"))
			r.put("type", u.getString("type"));
		if (u.containsKey("apk"))
			r.put("apk", apk(u.getJSONObject("apk")));
		return r;
	}

	/** err 2: no such account, 3: wrong password, 4: account locked, 51000: busy, try again (a user flagged "busy" gets it once). */
	private String login(Map<String, String> p) {
		String open = p.get("open");
		if (open != null) {
			JSONObject o = JSON.parseObject(open);
			String openId = o.getString("id");
			String bound = openBindings.get(openId);
			JSONObject u = bound == null ? null : users.get(bound);
			if (u == null) {
				// An unbound sign-in gets an account of its own, named after its open id, with no devices.
				u = users.get(openId);
				if (u == null) {
					u = new JSONObject(true);
					u.put("uid", openId);
					u.put("pwd", "");
					u.put("uname", o.getString("name"));
					u.put("power", 1);
					u.put("groups", new JSONArray());
					users.put(openId, u);
				}
			}
			JSONObject r = loginReply(u);
			r.put("type", p.get("type"));
			r.put("openid", openId);
			r.put("name", o.getString("name"));
			r.put("pic", o.getString("pic"));
			r.put("bind", bound != null);
			return r.toJSONString();
		}
		JSONObject u = users.get(p.get("uid"));
		if (u == null)
			return "{\"err\":2,\"enter\":false}";
		if (u.remove("busy") != null)
			return "{\"err\":51000,\"enter\":false}";
		if (!u.getString("pwd").equals(p.get("pwd")))
			return "{\"err\":3,\"enter\":false}";
		if (u.getBooleanValue("locked"))
			return "{\"err\":4,\"enter\":false}";
		return loginReply(u).toJSONString();
	}

	private String bind(Map<String, String> p) {
		JSONObject u = users.get(p.get("uid"));
		if (u == null || !u.getString("pwd").equals(p.get("pwd")) || p.get("open") == null)
			return err(1);
		openBindings.put(JSON.parseObject(p.get("open")).getString("id"), u.getString("uid"));
		return err(0);
	}

	private String register(Map<String, String> p) {
		String uid = p.get("uid");
		JSONObject extras = JSON.parseObject(p.get("json"));
		if (uid == null || users.containsKey(uid))
			return err(1);
		if (!devices.containsKey(p.get("imei")))
			return err(2);
		// A device kept by another region's server is registered there: err 52000 names that host.
		String region = devices.get(p.get("imei")).getString("region");
		if (region != null && !region.equals(p.get("region")))
			return "{\"err\":52000,\"host\":\"" + baseUrl() + "/" + region + "\"}";
		JSONObject u = new JSONObject(true);
		u.put("uid", uid);
		u.put("pwd", extras.getString("pw"));
		u.put("uname", extras.getString("uname"));
		u.put("tel", extras.containsKey("tel") ? extras.getString("tel") : "");
		u.put("power", 1);
		u.put("logon", utc(System.currentTimeMillis()));
		JSONArray devs = new JSONArray();
		devs.add(p.get("imei"));
		JSONObject group = new JSONObject(true);
		group.put("name", "Default");
		group.put("devices", devs);
		JSONArray groups = new JSONArray();
		groups.add(group);
		u.put("groups", groups);
		users.put(uid, u);
		return err(0);
	}

	private String userInfo(String uid) {
		JSONObject u = users.get(uid);
		if (u == null)
			return err(1);
		JSONObject r = new JSONObject(true);
		r.put("err", 0);
		r.put("uid", uid);
		r.put("pw", u.getString("pwd"));
		r.put("uname", u.getString("uname"));
		r.put("power", u.getString("power"));
		r.put("tel", u.getString("tel"));
		r.put("logon", u.getString("logon"));
		return r.toJSONString();
	}

	private JSONObject last(JSONObject d) {
		JSONArray t = d.getJSONArray("track");
		return t.isEmpty() ? null : t.getJSONObject(t.size() - 1);
	}

	private String deviceList(String uid) {
		JSONObject u = users.get(uid);
		if (u == null)
			return "";
		JSONObject gList = new JSONObject(true);
		JSONArray groups = u.getJSONArray("groups");
		for (int g = 0; g < groups.size(); g++) {
			JSONObject group = groups.getJSONObject(g);
			JSONArray dids = group.getJSONArray("devices");
			JSONObject dList = new JSONObject(true);
			for (int i = 0; i < dids.size(); i++) {
				JSONObject d = devices.get(dids.getString(i));
				JSONObject out = new JSONObject(true);
				for (String k : new String[] {"did", "pms", "name", "ptc", "tz", "lang", "mdl", "mname", "t_lgn", "t_vld", "end", "ext"})
					if (d.containsKey(k))
						out.put(k, d.get(k));
				if (d.containsKey("mval"))
					out.put("mval", d.getJSONObject("mval").toJSONString());
				JSONObject pt = last(d);
				out.put("stt", pt != null && System.currentTimeMillis() - time(pt.getString("GpsT")) < 600000L ? "1" : "0");
				if (pt != null) {
					out.put("GpsT", pt.getString("GpsT"));
					out.put("GpsS", pt.getString("GpsS"));
					out.put("b_lat", pt.getString("lat"));
					out.put("b_lng", pt.getString("lng"));
					out.put("g_lat", pt.getString("lat"));
					out.put("g_lng", pt.getString("lng"));
					out.put("spd", pt.getString("spd"));
					out.put("drct", pt.getString("drct"));
				}
				dList.put("d_idx_" + i, out);
			}
			JSONObject gOut = new JSONObject(true);
			gOut.put("g_name", group.getString("name"));
			gOut.put("d_size", dids.size());
			gOut.put("d_list", dList);
			gList.put("g_idx_" + g, gOut);
		}
		JSONObject data = new JSONObject(true);
		data.put("g_size", groups.size());
		data.put("g_list", gList);
		JSONObject r = new JSONObject(true);
		r.put("data", data);
		return r.toJSONString();
	}

	private static long time(String utc) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(utc).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private String position(String did) {
		JSONObject d = devices.get(did);
		JSONObject pt = d == null ? null : last(d);
		if (pt == null)
			return "[]";
		JSONObject r = new JSONObject(true);
		r.put("sta", System.currentTimeMillis() - time(pt.getString("GpsT")) < 600000L ? "1" : "0");
		r.put("datetime", pt.getString("GpsT"));
		r.put("lasttime", pt.getString("GpsT"));
		r.put("state", pt.getString("GpsS"));
		r.put("speed", pt.getString("spd"));
		r.put("degree", pt.getString("drct"));
		r.put("acc", d.containsKey("acc") ? d.getString("acc") : "1");
		if (d.containsKey("ext"))
			r.put("bat", d.getJSONObject("ext").getString("bat"));
		for (String side : new String[] {"b", "g", "lbs_b", "lbs_g"}) {
			r.put(side + "lat", pt.getString("lat"));
			r.put(side + "lng", pt.getString("lng"));
		}
		return r.toJSONString();
	}

	private String playback(String did, String st, String et) {
		JSONObject d = devices.get(did);
		JSONArray data = new JSONArray();
		if (d != null) {
			long from = time(st), to = time(et);
			for (Object o : d.getJSONArray("track")) {
				JSONObject pt = (JSONObject) o;
				long t = time(pt.getString("GpsT"));
				if (t < from || t > to)
					continue;
				JSONObject row = new JSONObject(true);
				for (String k : new String[] {"b_lat", "g_lat", "lbs_blat", "lbs_glat"})
					row.put(k, pt.getDoubleValue("lat"));
				for (String k : new String[] {"b_lng", "g_lng", "lbs_blng", "lbs_glng"})
					row.put(k, pt.getDoubleValue("lng"));
				row.put("GpsT", pt.getString("GpsT"));
				row.put("GpsS", pt.getString("GpsS"));
				row.put("spd", pt.getIntValue("spd"));
				row.put("drct", pt.getIntValue("drct"));
				data.add(row);
			}
		}
		JSONObject r = new JSONObject(true);
		r.put("errorcode", "0");
		r.put("pbtype", d != null && d.containsKey("pbtype") ? d.getIntValue("pbtype") : 1);	// 1 line, 2 or 3 points
		r.put("data", data);
		return r.toJSONString();
	}

	/** action.php: the app files by version, stored beside this class as <action>.json or <action>.lua. */
	private String action(Map<String, String> p) throws IOException {
		String action = p.get("action");
		String device = DeviceCommands.action(users.get(p.get("uid")), devices.get(p.containsKey("imei") ? p.get("imei") : p.get("did")), p);
		if (device != null)
			return device;
		File json = new File(DIR, action + ".json"), lua = new File(DIR, action + ".lua");
		if (!json.exists() && !lua.exists())
			return "404.htm";
		float version = 1;	// every file is served as version 1
		float have = p.containsKey("version") ? Float.parseFloat(p.get("version")) : 0;
		JSONObject r = new JSONObject(true);
		r.put("update", have < version);
		if (have < version) {
			r.put("version", version);
			if (lua.exists())
				r.put("info", read(lua.getName()));
			else
				r.putAll(JSON.parseObject(read(json.getName())));
			if ("config".equals(action))
				r.getJSONObject("info").putAll(config);
		}
		return r.toJSONString();
	}

	/** The group of this user's that holds the device (or, with did null, is so named), else null. */
	private static JSONObject group(JSONObject u, String name, String did) {
		for (Object o : u.getJSONArray("groups")) {
			JSONObject g = (JSONObject) o;
			if (did == null ? g.getString("name").equals(name) : g.getJSONArray("devices").contains(did))
				return g;
		}
		return null;
	}

	/**
	 * qmRegDev: a device that waits, unowned, with its activation code joins the user's first group.
	 * err 1: no such account, 2: unknown device, 4: the device belongs to an account, 3: wrong activation code.
	 */
	private String addDevice(JSONObject u, JSONObject json) {
		JSONObject d = devices.get(json.getString("imei"));
		if (u == null)
			return err(1);
		if (d == null)
			return err(2);
		for (JSONObject owner : users.values())
			if (group(owner, null, d.getString("did")) != null)
				return err(4);
		if (!json.getString("code").equals(d.getString("code")))
			return err(3);
		if (u.getJSONArray("groups").isEmpty())
			u.getJSONArray("groups").add(JSON.parseObject("{\"name\":\"Default\",\"devices\":[]}"));
		u.getJSONArray("groups").getJSONObject(0).getJSONArray("devices").add(d.getString("did"));
		return err(0);
	}

	/** qmSetDevInf: renames a device of the user's. err 1: no such account, 2: not a device of the account. */
	private String setDeviceInfo(JSONObject u, String did, JSONObject json) {
		if (u == null)
			return err(1);
		if (group(u, null, did) == null)
			return err(2);
		devices.get(did).put("name", json.getString("dname"));
		return err(0);
	}

	/**
	 * qmSetJoin: moves devices between the user's groups, adds, renames and deletes groups.
	 * err 1: no such account, 2: not a device of the account, 5: unknown group, 6: the name is taken,
	 * 7: the group still holds devices, 8: unknown action.
	 */
	private String setGroups(JSONObject u, JSONObject json) {
		if (u == null)
			return err(1);
		JSONObject data = json.getJSONObject("data");
		switch (json.getString("action")) {
		case "moveDev": {
			JSONObject to = group(u, data.getString("new"), null);
			if (to == null)
				return err(5);
			for (Object o : data.getJSONObject("dev").values()) {
				JSONObject dev = (JSONObject) o;
				JSONObject from = group(u, null, dev.getString("did"));
				if (from == null)
					return err(2);
				if (!from.getString("name").equals(dev.getString("old")))
					return err(5);
				from.getJSONArray("devices").remove(dev.getString("did"));
				to.getJSONArray("devices").add(dev.getString("did"));
			}
			return err(0);
		}
		case "addGroup":
			for (Object o : data.getJSONObject("new").values()) {
				if (group(u, (String) o, null) != null)
					return err(6);
				JSONObject g = new JSONObject(true);
				g.put("name", o);
				g.put("devices", new JSONArray());
				u.getJSONArray("groups").add(g);
			}
			return err(0);
		case "renGroup":
			for (Object o : data.getJSONObject("grp").values()) {
				JSONObject names = (JSONObject) o;
				JSONObject g = group(u, names.getString("old"), null);
				if (g == null)
					return err(5);
				if (group(u, names.getString("new"), null) != null)
					return err(6);
				g.put("name", names.getString("new"));
			}
			return err(0);
		case "delGroup": {
			JSONObject g = group(u, data.getString("name"), null);
			if (g == null)
				return err(5);
			if (!g.getJSONArray("devices").isEmpty())
				return err(7);
			u.getJSONArray("groups").remove(g);
			return err(0);
		}
		default:
			return err(8);
		}
	}

	/** One OBD item: the PID byte and the value big-endian in the first n of the four data bytes A..D, as hex. */
	private static String obdItem(int pid, long value, int n) {
		return String.format("%02x%08x", pid, value << (8 * (4 - n)));
	}

	/**
	 * qmGetOBD: the device's latest OBD readings as a packet of hex text (length, index, the seconds of the last
	 * fix on the device's clock, which keeps its zone's time, then one item per reading) with the device's time
	 * zone in quarter hours; "" for a device with none.
	 */
	private String obd(String did) {
		JSONObject d = devices.get(did);
		JSONObject o = d == null ? null : d.getJSONObject("obd");
		JSONObject pt = o == null ? null : last(d);
		if (pt == null)
			return "";
		String body = String.format("%04x%08x", 1, time(pt.getString("GpsT")) / 1000 + d.getIntValue("tz") * 900L)
				+ obdItem(0x0C, o.getIntValue("rpm") * 4L, 2)
				+ obdItem(0x05, o.getIntValue("coolant") + 40, 1)
				+ obdItem(0x0D, o.getIntValue("speed"), 1)
				+ obdItem(0x42, Math.round(o.getDoubleValue("voltage") * 1000), 2)
				+ obdItem(0x5C, o.getIntValue("oilTemp") + 40, 1)
				+ obdItem(0x8B, Math.round(o.getDoubleValue("fuel") * 10) + 32768, 4)	// litres; below 32768 it would be percent
				+ obdItem(0x8A, o.getLongValue("mileage"), 4);
		JSONObject r = new JSONObject(true);
		r.put("pids", String.format("%04x", body.length() / 2) + body);
		r.put("tz", d.getIntValue("tz"));
		return r.toJSONString();
	}

	/**
	 * qmOBDNote: the trips of the device that ended between st and et (UTC), oldest first. A seeded trip is
	 * [days ago, UTC start "HH:mm", minutes, km, litres].
	 */
	private String obdNotes(String did, String st, String et) {
		JSONObject d = devices.get(did);
		JSONObject notes = new JSONObject(true);
		long today = System.currentTimeMillis() / 86400000L * 86400000L;
		for (Object o : d == null || !d.containsKey("trips") ? new JSONArray() : d.getJSONArray("trips")) {
			JSONArray t = (JSONArray) o;
			long start = today - t.getLongValue(0) * 86400000L + time("1970-01-01 " + t.getString(1) + ":00");
			long end = start + t.getLongValue(2) * 60000L;
			if (end < time(st) || end > time(et))
				continue;
			JSONObject n = new JSONObject(true);
			n.put("mil", t.getString(3));
			n.put("oil", t.getString(4));
			n.put("st", utc(start));
			n.put("et", utc(end));
			n.put("dt", utc(end));
			notes.put("n_" + notes.size(), n);
		}
		JSONObject r = new JSONObject(true);
		r.put("err", d == null ? 1 : 0);
		r.put("size", notes.size());
		r.put("note", notes);
		return r.toJSONString();
	}

	/** The package of a version, as this server serves it: any bytes will do, as long as the apk block gives their MD5. */
	private static byte[] apkBytes(String versionName) {
		return ("stand-in package of version " + versionName + "\n").repeat(200).getBytes(StandardCharsets.UTF_8);
	}

	/** The login reply's apk block: a user's "apk" entry (versionCode, versionName), with the download url and the MD5 of the package where it names none. */
	private JSONObject apk(JSONObject offer) {
		JSONObject r = new JSONObject(true);
		r.put("enter", true);
		r.put("package", "com.ixdevel.tracker");
		r.put("minSdkVersion", "9");
		r.putAll(offer);
		r.putIfAbsent("url", baseUrl() + "/apk/V" + offer.getString("versionName") + ".apk");
		try {
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(apkBytes(offer.getString("versionName"))))
				md5.append(String.format("%02x", b));
			r.putIfAbsent("checksum", md5.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	/** GET /apk/V<versionName>.apk: the package of that version. */
	private void apkFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(5);
		synchronized (this) {
			requests.add(name);
		}
		byte[] bytes = apkBytes(name.substring(1, name.length() - 4));
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Online: the device's last fix is under 10 minutes old. */
	private boolean online(String did) {
		JSONObject pt = devices.containsKey(did) ? last(devices.get(did)) : null;
		return pt != null && System.currentTimeMillis() - time(pt.getString("GpsT")) < 600000L;
	}
}
