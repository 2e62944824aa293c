// Stand-in for the device side of the tracker server: qmControl.php (R12) hands a command to the device and
// answers with its reply, qmGetPush.php and qmSetPush.php (R17, R18) keep the device's push flags. The devices
// cannot be had here, so each device's settings are kept in its "cmd" object (seed.json may preset any of them):
// upper-case keys named as the device names them in its replies (WARNING, MOTION, SPEED, FENCE1-8, SOS, CENTER,
// MANAGER1-4, RELAY, LISTEN, TIMER, SAVING, MTRACE, SURVIVE, SHUTDOWN, ALARM01-02, OBD, LANG, GMT, HBT, ...).
// A query is answered from them in the full form "<status>&<ord>&KEY:VALUE\n...", a set changes them and answers
// the text that the device sends back ("OK", "SET SOS OK", ...), and a bad parameter, an offline device or a
// device of another user gets the short form "<code>&!" (4, 1, 5). Protocol-1 devices answer MYSELF with the
// length-prefixed pairs that hold their password, and refuse a command whose password is wrong.
//
// The seed devices of carol@tracker.example / carol1234 (one group; the first is monitored after the login) and
// their Operate items:
//   358899050000101 Family car  protocol 3, model 7, online: alarm switches (all nine rows), cut relay, centre
//                               number, power saving, listen-in, SOS numbers, report interval
//   358899050000102 Boat        protocol 1 (password 654321), online: alarm switches, cut relay, master numbers,
//                               power saving, listen-in (no SOS numbers, no report interval)
//   358899050000103 Parked van  protocol 3, offline (last fix two days ago): the online-only items are refused
//   358899050000104 Taxi        protocol 3, OBD: vehicle check-up, vehicle type, push types
//   358899050000105 Kid watch   protocol 4, model 16 with k30 and pdm: SOS numbers, shutdown, timed power on/off,
//                               SIM number, GPS tracking mode, step counter
//   358899050000106 Live pack   protocol 3, model 15 with live: standby mode (and manager numbers, report interval)
// and of dealer@tracker.example / dealer1234 (power 3): 358899050000110 Fleet one (full rights, pms 31: the device
// items and the lua file's dealer commands) and 358899050000111 Fleet two (pms 1: the dealer commands only).
// The raw command console shows on every device once developer mode is on.
package trackerserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Map;

final class DeviceCommands {
	/** The settings a device starts with, where its seed sets none. */
	private static final String[][] DEFAULTS = {
		{"WARNING", "0"}, {"MOTION", "5,3"}, {"SPEED", "0.0,120.0"}, {"SOS", ",,"}, {"CENTER", ""},
		{"MANAGER1", ""}, {"MANAGER2", ""}, {"MANAGER3", ""}, {"MANAGER4", ""}, {"RELAY", "0"}, {"LISTEN", ""},
		{"TIMER", "60,180"}, {"SAVING", "0"}, {"MTRACE", "0"}, {"SURVIVE", "0,24"}, {"SHUTDOWN", "0"},
		{"ALARM01", "0,09:00,7F"}, {"ALARM02", "0,21:00,7F"}, {"OBD", "00"}, {"LANG", "EN"}, {"GMT", "E,8,0"},
		{"HBT", "5"}, {"SHIFT", "0,300"}, {"SERVER", "1,tracker.example,8841,0"}, {"PORT", "8841"},
		{"APN", "cmnet"}, {"DELAY", "10"}, {"PASSWORD", "123456"}, {"VERSION", "V1.2.0"}, {"BUILD", "2024-06-01"},
		{"STEPS", "0,0:00,0.00,0.00"}};
	private static final String[] PUSH = {"sos", "pw_shut", "bat_low", "motion", "crash", "fall", "speed", "shift", "fence", "travel", "accoff", "accon"};
	private static final String BAD = "4&!", TIMEOUT = "1&!", NO_RIGHT = "5&!";

	private DeviceCommands() {
	}

	/** The device's settings, with the defaults filled in the first time. */
	static JSONObject state(JSONObject d) {
		JSONObject s = d.getJSONObject("cmd");
		if (s == null) {
			s = new JSONObject(true);
			d.put("cmd", s);
		}
		for (String[] kv : DEFAULTS)
			if (!s.containsKey(kv[0]))
				s.put(kv[0], kv[1]);
		for (int i = 1; i <= 8; i++)
			if (!s.containsKey("FENCE" + i))
				s.put("FENCE" + i, "NONE");
		return s;
	}

	/** qmControl.php: uid, did, dtp (protocol), par (command text), ord (class id). */
	static String control(JSONObject user, JSONObject d, boolean online, Map<String, String> p) {
		if (!owns(user, d))
			return NO_RIGHT;
		JSONObject s = state(d);
		if (!online || "1".equals(s.getString("SHUTDOWN")))
			return TIMEOUT;
		String par = p.get("par") == null ? "" : p.get("par").trim();
		String ord = p.get("ord");
		boolean query = par.endsWith("?");
		if (par.endsWith("#") || query)
			par = par.substring(0, par.length() - 1);
		String[] a = par.split(",", -1);
		String name = a[0].toUpperCase();
		boolean hongyuan = "1".equals(d.getString("ptc"));
		if (hongyuan && a.length > 1 && needsPassword(name)) {
			// A protocol-1 device takes its password as the first parameter.
			if (!a[1].equals(s.getString("PASSWORD")))
				return BAD;
			String[] rest = new String[a.length - 1];
			rest[0] = a[0];
			System.arraycopy(a, 2, rest, 1, a.length - 2);
			a = rest;
		}
		String reply = query ? query(d, s, name, a) : set(d, s, name, a, hongyuan);
		if (reply == null)
			return BAD;
		if (reply.endsWith("&!"))
			return reply;
		if (hongyuan && ("MYSELF".equals(name) || "VERSION".equals(name)))
			reply = (char) reply.length() + reply;
		return "0&" + ord + "&" + reply;
	}

	private static boolean needsPassword(String name) {
		return Arrays.asList("WARNING", "MOTION", "SPEED", "RELAY", "LISTEN", "SAVING", "SHUTDOWN", "MANAGER", "VERSION", "FWD").contains(name);
	}

	/** Whether the device is in one of the user's groups. */
	private static boolean owns(JSONObject user, JSONObject d) {
		if (user == null || d == null)
			return false;
		for (Object g : user.getJSONArray("groups"))
			if (((JSONObject) g).getJSONArray("devices").contains(d.getString("did")))
				return true;
		return false;
	}

	private static String lines(JSONObject s, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(sb.length() == 0 ? "" : "\n").append(k).append(':').append(s.getString(k));
		return sb.toString();
	}

	/** A query "<NAME>?" (FENCE,0? for the fences): the settings in KEY:VALUE lines. */
	private static String query(JSONObject d, JSONObject s, String name, String[] a) {
		switch (name) {
		case "FENCE":
			return lines(s, "FENCE1", "FENCE2", "FENCE3", "FENCE4", "FENCE5", "FENCE6", "FENCE7", "FENCE8");
		case "ALARM":
			return lines(s, "ALARM01", "ALARM02");
		case "MTRACE":
			// MTRACE holds the time at which tracking ends; the reply gives the minutes left.
			long left = Math.max(0, (s.getLongValue("MTRACE") - System.currentTimeMillis()) / 60000);
			return "MTRACE:0,3," + left;
		case "PDM":
			// Today's steps: lines 6-9 are steps, time walked, distance (km) and energy (kcal).
			String[] v = s.getString("STEPS").split(",");
			return "PDM:" + d.getString("did") + "\nDATE:today\nMODE:1\nGOAL:8000\nUNIT:metric\nSTATE:1\nSTEP:" + v[0]
					+ "\nTIME:" + v[1] + "\nDIST:" + v[2] + "\nKCAL:" + v[3];
		case "STATUS":
			return "GPS:" + (d.getJSONArray("track").isEmpty() ? "V" : "A") + "\nRELAY:" + s.getString("RELAY") + "\nBAT:"
					+ (d.containsKey("ext") ? d.getJSONObject("ext").getString("bat") : "100") + "\nSAVING:" + s.getString("SAVING");
		case "VERSION":
			return lines(s, "VERSION", "BUILD");
		case "PARAM":
			return param(d, s);
		case "OBD":
		case "MYSELF":
			return null;
		default:
			return s.containsKey(name) && !"PASSWORD".equals(name) ? lines(s, name) : null;
		}
	}

	private static String param(JSONObject d, JSONObject s) {
		return "IMEI:" + d.getString("did") + "\nIP:" + s.getString("SERVER").split(",")[1] + ":" + s.getString("PORT") + "\n"
				+ lines(s, "APN", "TIMER", "CENTER", "SOS", "LANG", "GMT", "HBT", "DELAY");
	}

	private static boolean number(String n) {
		return n.matches("\\+?[0-9]{3,20}");
	}

	private static boolean digits(String n, int min, int max) {
		return n.matches("[0-9]{1,5}") && Integer.parseInt(n) >= min && Integer.parseInt(n) <= max;
	}

	/** A set (or a query with no "?": PARAM, VERSION, MYSELF, OBD,01): changes the settings, returns the device's text. */
	private static String set(JSONObject d, JSONObject s, String name, String[] a, boolean hongyuan) {
		int n = a.length - 1;
		switch (name) {
		case "MYSELF":
			return hongyuan ? "Password:" + s.getString("PASSWORD") + "\nVer:" + s.getString("VERSION") + "\nBuild:"
					+ s.getString("BUILD") + "\nApp:tracker\nImei:" + d.getString("did") + "\nModal:" + d.getString("mname") : null;
		case "PARAM":
			return n == 0 ? param(d, s) : null;
		case "VERSION":
			if (hongyuan)
				return "Ver:" + s.getString("VERSION") + "\nBuild:" + s.getString("BUILD");
			return n == 0 ? "SYSTEM:" + d.getString("mname") + " " + s.getString("VERSION") + "\n" + lines(s, "VERSION", "BUILD") : null;
		case "WARNING":
			// WARNING,<alarm mask> or WARNING,<alarm mask>,<SMS mask>, in hex; a device without an SMS mask keeps none.
			String[] w = s.getString("WARNING").split(",");
			if (n < 1 || n > 2 || !a[1].matches("[0-9a-fA-F]{1,4}") || n == 2 && (w.length < 3 || !a[2].matches("[0-9a-fA-F]{1,4}")))
				return null;
			w[0] = a[1];
			if (n == 2)
				w[1] = a[2];
			s.put("WARNING", String.join(",", w));
			return "OK";
		case "MOTION":
			return n == 2 && digits(a[1], 0, 9) && digits(a[2], 0, 600) ? put(s, "MOTION", a[1] + "," + a[2], "OK") : null;
		case "SPEED":
			return n == 2 && digits(a[1], 0, 300) && digits(a[2], 0, 300) ? put(s, "SPEED", a[1] + ".0," + a[2] + ".0", "OK") : null;
		case "FENCE":
			if (n < 1 || !digits(a[1], 1, 8))
				return null;
			if (n == 1)
				return put(s, "FENCE" + a[1], "NONE", "OK");
			return n == 5 && a[2].matches("[IOC]R") && a[3].matches("-?[0-9.]+") && a[4].matches("-?[0-9.]+") && digits(a[5], 100, 50000)
					? put(s, "FENCE" + a[1], a[2] + "," + a[3] + "," + a[4] + "," + a[5], "OK") : null;
		case "SOS":
			if (n == 4 && "D".equals(a[1]))
				return put(s, "SOS", ",,", "DEL SOS OK");
			for (int i = 2; i <= n; i++)
				if (!a[i].isEmpty() && !number(a[i]))
					return null;
			return n == 4 && "A".equals(a[1]) ? put(s, "SOS", a[2] + "," + a[3] + "," + a[4], "SET SOS OK") : null;
		case "CENTER":
			if (n == 1 && "D".equals(a[1]))
				return put(s, "CENTER", "", "DEL CENTER OK");
			return n == 2 && "A".equals(a[1]) && number(a[2]) ? put(s, "CENTER", a[2], "SET CENTER OK") : null;
		case "MANAGER":
			return n == 2 && digits(a[1], 1, 4) && (a[2].isEmpty() || number(a[2])) ? put(s, "MANAGER" + a[1], a[2], "Set Manager OK") : null;
		case "RELAY":
			return n == 1 && a[1].matches("[01]") ? put(s, "RELAY", a[1], "OK") : null;
		case "LISTEN":
			return n == 1 && number(a[1]) ? put(s, "LISTEN", a[1], "OK") : null;
		case "TIMER":
			// TIMER,<seconds between reports while moving>; the second value stays.
			return n == 1 && digits(a[1], 10, 3600) ? put(s, "TIMER", a[1] + "," + s.getString("TIMER").split(",")[1], "OK") : null;
		case "SAVING":
			return n == 1 && digits(a[1], 0, 3) ? put(s, "SAVING", a[1], "OK") : null;
		case "MTRACE":
			// mtrace,0,3,<minutes> tracks for that long, mtrace,0,3 stops; the standby forms (ord 18) answer "6&!".
			long end = n == 3 && digits(a[3], 1, 1440) ? System.currentTimeMillis() + Long.parseLong(a[3]) * 60000L : 0;
			if (n == 0 || n >= 2 && "2".equals(a[2]))
				return standby(s, "MTRACE", "" + end);
			return n >= 2 && "3".equals(a[2]) && (n == 2 || end > 0) ? put(s, "MTRACE", "" + end, "SET MTRACE OK") : null;
		case "SURVIVE":
			return n == 2 && digits(a[1], 0, 10) && digits(a[2], 1, 48) ? standby(s, "SURVIVE", a[1] + "," + a[2]) : null;
		case "SHUTDOWN":
			return n == 0 ? put(s, "SHUTDOWN", "1", "OK") : null;
		case "ALARM":
			// ALARM,<1 on|2 off>,<flag>,<H>:<M>,<days mask>
			return n == 4 && digits(a[1], 1, 2) && a[2].matches("[012]") && a[3].matches("\\d{1,2}:\\d{1,2}") && a[4].matches("7F|3E|41")
					? put(s, "ALARM0" + a[1], a[2] + "," + a[3] + "," + a[4], "OK") : null;
		case "OBD":
			// OBD,01 asks for the vehicle type, OBD,08,<tt>00 sets it (tt = the type's hex code).
			if (n == 1 && "01".equals(a[1]))
				return "OBD,01,00,00" + s.getString("OBD") + "00";
			return n == 2 && "08".equals(a[1]) && a[2].matches("[0-9a-f]{2}00") ? put(s, "OBD", a[2].substring(0, 2), "OBD,08,00," + a[2]) : null;
		case "LANG":
			return n == 1 && a[1].matches("[01]") ? put(s, "LANG", "0".equals(a[1]) ? "EN" : "CN", "SET LANG OK") : null;
		case "FW":
		case "FWD":
			return n >= 2 && number(a[1].replaceAll("[ ()-]", "")) ? "Forward OK" : null;	// the phone may format the number
		default:
			// A bare name with no parameters (STATUS# from a dealer script) is a query.
			return n == 0 ? query(d, s, name, a) : null;
		}
	}

	private static String put(JSONObject s, String key, String value, String reply) {
		s.put(key, value);
		return reply;
	}

	/** The standby commands (ord 18): the device takes them and the server answers "6&!". */
	private static String standby(JSONObject s, String key, String value) {
		s.put(key, value);
		return "6&!";
	}

	/** The device's push flags: every type on until the user sets them. */
	private static JSONObject push(JSONObject d) {
		JSONObject f = d.getJSONObject("push");
		if (f == null) {
			f = new JSONObject(true);
			for (String k : PUSH)
				f.put(k, 1);
			d.put("push", f);
		}
		return f;
	}

	/** qmGetPush.php: {"err":0,"push":{...}}; err 1 for a device that is not the user's. */
	static String getPush(JSONObject user, JSONObject d) {
		if (!owns(user, d))
			return "{\"err\":1}";
		JSONObject r = new JSONObject(true);
		r.put("err", 0);
		r.put("push", push(d));
		return r.toJSONString();
	}

	/** qmSetPush.php: json = the twelve flags, 1 or 0. */
	static String setPush(JSONObject user, JSONObject d, String json) {
		if (!owns(user, d) || json == null)
			return "{\"err\":1}";
		JSONObject in = JSON.parseObject(json), f = push(d);
		for (String k : PUSH)
			if (in.containsKey(k))
				f.put(k, in.getIntValue(k) == 1 ? 1 : 0);
		return "{\"err\":0}";
	}

	/** The device's fault codes, qmGetDTC.php: {"err":0,"size":n,"dtc":{"n_0":{"key":..,"dscr":..,"ctg":..},...}} from its seed "dtc" {code: description}. */
	static String faults(JSONObject d) {
		if (d == null)
			return "{\"err\":1}";
		JSONObject codes = d.containsKey("dtc") ? d.getJSONObject("dtc") : new JSONObject(), list = new JSONObject(true);
		for (String k : codes.keySet()) {
			JSONObject item = new JSONObject(true);
			item.put("key", k);
			item.put("dscr", codes.getString(k));
			item.put("ctg", k.substring(0, 1));
			list.put("n_" + list.size(), item);
		}
		JSONObject r = new JSONObject(true);
		r.put("err", 0);
		r.put("size", list.size());
		r.put("dtc", list);
		return r.toJSONString();
	}

	/**
	 * action.php for a device: app_getdevtelnum and app_setdevtelnum (the device's SIM number, "tel"), pedometer (the
	 * steps of the days from st to et, from the seed's "steps" {days ago: [steps, metres, seconds, calories]}, keyed by
	 * the device's local date); null for the other actions.
	 */
	static String action(JSONObject user, JSONObject d, Map<String, String> p) {
		JSONObject r = new JSONObject(true);
		switch (String.valueOf(p.get("action"))) {
		case "app_getdevtelnum":
			r.put("err_code", d == null ? "1" : "0");
			r.put("tel", d == null || d.getString("tel") == null ? "" : d.getString("tel"));
			return r.toJSONString();
		case "app_setdevtelnum":
			String tel = p.get("tel") == null ? "" : p.get("tel");
			boolean ok = owns(user, d) && (tel.isEmpty() || number(tel));
			if (ok)
				d.put("tel", tel);
			r.put("err_code", ok ? "0" : "1");
			return r.toJSONString();
		case "pedometer":
			if (d == null)
				return "";
			JSONObject days = new JSONObject(true), steps = d.containsKey("steps") ? d.getJSONObject("steps") : new JSONObject();
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			long st, et;
			try {
				st = f.parse(p.get("st")).getTime();
				et = f.parse(p.get("et")).getTime();
			} catch (Exception e) {
				return "";
			}
			// The device keeps its days in its own time zone (tz, quarter hours east of UTC).
			f.applyPattern("yyyy-MM-dd");
			f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
			long offset = d.getIntValue("tz") * 900000L;
			for (String ago : steps.keySet()) {
				long day = et - Long.parseLong(ago) * 86400000L;
				if (day < st)
					continue;
				com.alibaba.fastjson.JSONArray v = steps.getJSONArray(ago);
				JSONObject o = new JSONObject(true);
				o.put("t_step", v.getIntValue(0));
				o.put("t_dis", v.getIntValue(1));
				o.put("t_time", v.getIntValue(2));
				o.put("t_kl", v.getIntValue(3));
				days.put(f.format(day + offset), o);
			}
			r.put("data", days);
			return r.toJSONString();
		default:
			return null;
		}
	}
}
