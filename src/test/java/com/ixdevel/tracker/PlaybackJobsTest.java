package com.ixdevel.tracker;

import static org.junit.Assert.*;

import android.widget.SeekBar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.util.timeConversion;
import com.valmezo.WheelView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Playback of a device's track (duration menu, playback.php, the Lua split, segment list, play, pause, seek). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")	// a tall screen: the segment list shows all its rows
public class PlaybackJobsTest extends ServerJobs {
	private static final String DEMO_CAR = "358899050000011", BIKE = "358899050000021";

	@Before public void setUp() throws Exception {
		// The seed tracks go back a few hours and "today" starts at local midnight: play in a zone where it is noon now.
		long sinceNoon = (System.currentTimeMillis() - 12 * 3600000L) % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (sinceNoon > 43200000L ? 86400000L - sinceNoon : -sinceNoon), "noon"));
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The time the app shows for the n-th seed fix of a device. */
	private String fixTime(String did, int n) {
		return new timeConversion().parseSvrTime2Locale(server.device(did).getJSONArray("track").getJSONObject(n).getString("GpsT"));
	}

	/** Lets real time pass for the playback timer (a java.util.Timer), then runs what it posted. */
	private void play(long millis) throws Exception {
		Thread.sleep(millis);
		host.settle();
	}

	private void assertDialog(int msg) {
		String text = host.text();
		int i = text.indexOf("[dialog]");
		assertTrue(text, i >= 0 && text.substring(i).contains(str(msg)));
	}

	private int seek() {
		return ((SeekBar) host.view("app_map_func_control_sub_playback_seekBar")).getProgress();
	}

	@Test public void todayOnGoogleListsSegmentsPlaysPausesAndSeeks() throws Exception {
		login("demo@tracker.example", "demo1234");
		host.tap("app_map_btn_status_monitor");
		assertTrue(host.text().contains(str(R.string.today)));
		host.tapText(str(R.string.today));
		host.frames(600);

		String req = server.requests.get(server.requests.size() - 1);
		assertTrue(req, req.startsWith("playback.php?did=" + DEMO_CAR + "&et="));
		String text = host.text();
		assertTrue(text, text.contains(str(R.string.playback_all) + " 2 " + str(R.string.playback_section_all)));
		assertTrue(text, text.contains(fixTime(DEMO_CAR, 0) + " | " + fixTime(DEMO_CAR, 3)));
		assertTrue(text, text.contains(fixTime(DEMO_CAR, 4) + " | " + fixTime(DEMO_CAR, 7) + " |  15 min"));

		// The second segment plays to its end, the seek bar running along.
		host.tapRow(fixTime(DEMO_CAR, 4));
		assertTrue(host.text().contains(fixTime(DEMO_CAR, 4)));
		// The map fits that segment alone: its centre lies midway between the segment's first and last fixes.
		LatLng centre = ((SupportMapFragment) ((AppMain) host.top()).getSupportFragmentManager()
				.findFragmentById(R.id.app_main_google_maps_view)).getMap().getCameraPosition().target;
		assertEquals(22.552, centre.latitude, 0.0005);
		assertEquals(114.065, centre.longitude, 0.0005);
		host.waitFor(400);
		play(3500);
		assertTrue(host.text(), host.text().contains(fixTime(DEMO_CAR, 7)));
		assertEquals(100, seek());

		// Play again, pause: the marker stays; the seek bar moves it to the point at that place.
		host.tap("app_map_view_btn_my_location");
		host.waitFor(400);
		host.tap("app_map_view_btn_my_location");
		String paused = host.text();
		play(1500);
		assertEquals(paused, host.text());
		host.tapAt("app_map_func_control_sub_playback_seekBar", 0.8f);
		assertTrue(host.text(), host.text().contains(fixTime(DEMO_CAR, 6)));
		host.tap("app_map_btn_status_monitor");
		assertDialog(R.string.playback_select_speed_title);
		host.tapText(str(R.string.playback_speed_fast));
		assertNull(host.dialog());
	}

	@Test public void onePointSegmentsOpenTheLocationViewOnGoogleAndOnBaidu() throws Exception {
		login("alice@tracker.example", "alice1234");
		host.tap("app_map_btn_status_monitor");
		host.tapText(str(R.string.today));
		host.frames(600);
		assertTrue(host.tapRow(fixTime(BIKE, 2)) instanceof LocationViewGoogle);
		assertTrue(host.text().contains(str(R.string.str_app_main_function_playback)));
		assertTrue(server.requests.get(server.requests.size() - 1).startsWith("json?"));
		host.back();

		// The map-type screen switches to Baidu; the Bike plays back as points (pbtype 2), a one-point segment opens LocationViewBaidu.
		host.tap("app_main_btn_title_left");
		host.tap("app_main_btn_title_left");
		host.frames(600);
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		host.tap("app_setting_items_map_type_layout");
		host.tap("app_setting_items_map_type_baidu_layout");
		host.tap("app_setting_items_button_exit");
		host.tap("app_map_btn_status_monitor");
		host.tapText(str(R.string.today));
		host.frames(600);
		host.tapRow(fixTime(BIKE, 0));
		host.frames(400);	// the segment list slides out
		play(1800);
		assertTrue(host.text(), host.text().contains(fixTime(BIKE, 1)));
		host.tap("show_playback_split");
		host.frames(600);
		assertTrue(host.tapRow(fixTime(BIKE, 2)) instanceof LocationViewBaidu);
	}

	@Test public void noMovementDialogAndExpiredDevice() throws Exception {
		login("alice@tracker.example", "alice1234");
		host.tap("app_map_btn_status_monitor");
		host.tapText(str(R.string.day_before_yesterday));
		assertDialog(R.string.str_msgdlg_playback_static);
		host.tapText(str(R.string.str_msg_dlg_btn_ok));
		assertNull(host.dialog());
		assertFalse(host.text().contains(str(R.string.str_global_playback)));

		int sent = server.requests.size();
		host.tap("app_main_btn_title_left");
		host.frames(600);
		host.tapRow("Work");
		host.tapRow("Old van");
		host.tap("app_map_btn_status_monitor");
		assertDialog(R.string.str_msg_dlg_expire);
		for (String r : server.requests.subList(sent, server.requests.size()))
			assertFalse(r, r.startsWith("playback.php"));
	}

	private void pick(String row, int year, int month, int day, int hour) throws Exception {
		host.tap(row);
		((WheelView) host.view("playback_duration_picker_year")).setCurrentItem(year - 1990);
		((WheelView) host.view("playback_duration_picker_month")).setCurrentItem(month - 1);
		((WheelView) host.view("playback_duration_picker_day")).setCurrentItem(day - 1);
		((WheelView) host.view("playback_duration_picker_hour")).setCurrentItem(hour);
		((WheelView) host.view("playback_duration_picker_minute")).setCurrentItem(0);
		host.tapText(str(R.string.str_global_okey));
	}

	@Test public void customPeriodRefusesStartAfterEndAndMoreThan120Hours() throws Exception {
		login("demo@tracker.example", "demo1234");
		host.tap("app_map_btn_status_monitor");
		assertTrue(host.tapText(str(R.string.str_app_main_popup_list_menu_usr_define)) instanceof OptActPlayBackDurationSelector);
		pick("playback_duration_selector_sub_from_rl", 2025, 2, 2, 12);
		pick("playback_duration_selector_sub_to_rl", 2025, 1, 31, 12);
		host.tap("playback_duration_selector_btn");
		assertDialog(R.string.str_msgdlg_playback_set_duration_warning);
		host.back();
		pick("playback_duration_selector_sub_from_rl", 2025, 1, 26, 11);
		host.tap("playback_duration_selector_btn");
		assertDialog(R.string.str_msgdlg_playback_set_duration_too_long);
		host.back();

		// Across a month end: 31 Jan 12:00 to 2 Feb 12:00 is 48 h and goes out.
		pick("playback_duration_selector_sub_from_rl", 2025, 1, 31, 12);
		pick("playback_duration_selector_sub_to_rl", 2025, 2, 2, 12);
		assertTrue(host.tap("playback_duration_selector_btn") instanceof AppMain);
		timeConversion tc = new timeConversion();
		assertEquals("playback.php?did=" + DEMO_CAR + "&et=" + tc.parseLocaleTime2Uct("2025-02-02 12:00:00").replace(" ", "+").replace(":", "%3A")
				+ "&st=" + tc.parseLocaleTime2Uct("2025-01-31 12:00:00").replace(" ", "+").replace(":", "%3A"), server.requests.get(server.requests.size() - 1));
		assertDialog(R.string.str_msgdlg_playback_static);
	}
}
