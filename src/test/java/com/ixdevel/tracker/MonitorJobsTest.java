package com.ixdevel.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Live monitoring, expiry reminders, downloads of scripts and settings. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest extends ServerJobs {
	private static final String BIKE = "358899050000021", DOG = "358899050000022";

	/** Lets real time pass: the app's timers and worker threads run on the wall clock. */
	private void realTime(long millis) throws Exception {
		Thread.sleep(millis);
		host.settle();
	}

	private GoogleMap googleMap() {
		return ((SupportMapFragment) ((AppMain) host.top()).getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view)).getMap();
	}

	/** The Google map's shown info window (the stand-in draws it over the map, outside the view tree). */
	private View infoWindow() throws Exception {
		Field f = GoogleMap.class.getDeclaredField("m_infoView");
		f.setAccessible(true);
		return (View) f.get(googleMap());
	}

	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + " | " : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The last fix of a device on the server, as GpsT (UTC) shown in the phone's time zone. */
	private String localTimeOfLastFix(String did) throws Exception {
		JSONArray track = server.device(did).getJSONArray("track");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long t = f.parse(track.getJSONObject(track.size() - 1).getString("GpsT")).getTime();
		f.setTimeZone(TimeZone.getDefault());
		return f.format(t);
	}

	private int polls(String did) {
		int n = 0;
		for (String r : server.requests)
			if (r.equals("tracking.php?did=" + did))
				n++;
		return n;
	}

	private static void assertNear(double lat, double lng, LatLng at) {
		assertEquals(lat, at.latitude, 1e-5);
		assertEquals(lng, at.longitude, 1e-5);
	}

	@Test public void monitorShowsTheLiveFixOnTheGoogleThenTheBaiduMapAtTheRefreshRate() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		server.config.put("refreshRate", 2);
		login("alice@tracker.example", "alice1234");
		realTime(1000);

		// English system with Play services: the Google map, the first device (Bike, a Wi-Fi fix 2 min ago, battery 15 %).
		assertTrue(host.text().startsWith("Bike"));
		assertTrue(polls(BIKE) >= 1);
		assertFalse(server.requests.toString().contains("action=lua"));
		View info = infoWindow();
		String pop = texts(info);
		assertTrue(pop, pop.contains("Online") && pop.contains("Wi-Fi") && pop.contains(localTimeOfLastFix(BIKE)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.bat_info).getVisibility());
		assertNear(31.2350, 121.4760, googleMap().getCameraPosition().target);

		// The user picks the Baidu map in the settings; monitoring goes on there.
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		host.tap("app_setting_items_map_type_layout");
		host.tap("app_setting_items_map_type_baidu_layout");
		host.tap("app_setting_items_button_exit");
		realTime(1000);
		int before = polls(BIKE);
		server.addFix(BIKE, 31.2400, 121.4800, 450, 9000, "A");
		realTime(4300);
		// Polled every 2 s, the rate that the config download set.
		int polled = polls(BIKE) - before;
		assertTrue("polls: " + polled, polled >= 2 && polled <= 3);
		String text = host.text();
		assertTrue(text, text.contains("Online") && text.contains("45.0 km/h") && text.contains(localTimeOfLastFix(BIKE)));
	}

	@Test public void monitorToastsNoDataAndDoesNotPollAnExpiredDevice() throws Exception {
		server.config.put("refreshRate", 2);
		server.device(BIKE).getJSONArray("track").clear();
		login("alice@tracker.example", "alice1234");
		realTime(1000);
		assertEquals("No position data", ShadowToast.getTextOfLatestToast());

		// Bike reports a fix, but its service lapses; the app is started again (automatic login).
		server.addFix(BIKE, 31.2400, 121.4800, 0, 0, "A");
		server.device(BIKE).put("end", 1);
		host.restart();
		int before = polls(BIKE);
		realTime(3000);
		assertEquals(before, polls(BIKE));
		assertEquals("The device service has expired. | ", texts(infoWindow()));
		assertNear(31.2400, 121.4800, googleMap().getCameraPosition().target);
	}

	@Test public void expiryReminderNotificationOpensTheListAndATapMonitorsThatDevice() throws Exception {
		login("alice@tracker.example", "alice1234");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		realTime(5500);

		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Service expiry reminder", shadowOf(posted.get(0)).getContentTitle().toString());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "expire.push").exists());

		posted.get(0).contentIntent.send();
		assertTrue(host.settle() instanceof ExpireRecord);
		String list = host.text();
		assertTrue(list, list.matches(".*Expired devices \\| Old van \\| Expired \\|.*Devices expiring soon \\| Dog collar \\| \\d+ days \\|.*"));

		assertTrue(host.tapRow("Dog collar") instanceof AppMain);
		realTime(1000);
		assertTrue(host.text().startsWith("Dog collar"));
		assertTrue(polls(DOG) >= 1);
		assertNear(31.2400, 121.4800, googleMap().getCameraPosition().target);
	}

	@Test public void loginDownloadsTheDealerScriptModelInfoConfigAndPlaybackThatTheScreensUse() throws Exception {
		server.user("alice@tracker.example").put("power", 3);
		server.config.put("refreshRate", 20);
		login("alice@tracker.example", "alice1234");

		String reqs = server.requests.toString();
		for (String item : new String[] {"lua", "modelInfo", "config", "playback"})
			assertTrue(reqs, reqs.contains("action.php?action=" + item + "&lang=en&version=0.0"));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		for (String name : new String[] {"lua.en.json", "modelInfo.en.json", "playback.en.json"})
			assertTrue(name, new File(files, name).exists());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertEquals(20, app.getIntVal4Key("refreshRate", 30));
		assertEquals("demo@tracker.example", app.getStringVal4Key("demoAccount", null));

		// The device screen shows the model's text (modelInfo) and the dealer's script command (lua).
		host.tap("app_main_btn_title_right");
		assertTrue(host.text().contains("K20: GPS and cell positioning, relay cut-off, SOS button."));
		host.tap("operate_layout");
		host.frames(400);
		assertTrue(host.text().contains("Device status"));

		// The next start asks with the stored versions.
		synchronized (server) {
			server.requests.clear();
		}
		host.restart();
		assertTrue(server.requests.toString().contains("action.php?action=lua&lang=en&version=1.0"));
	}
}
