package com.ixdevel.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.valmezo.WheelView;
import com.widget.SwitchView;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GPS tracking mode, standby, shutdown, timed power, SIM number and step counter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest extends ServerJobs {
	private static final String WATCH = "358899050000105";

	/** Logs in as carol, monitors the named device and opens its Operate tab. */
	private void carol(String device) throws Exception {
		login("carol@tracker.example", "carol1234");
		pick(device);
		operate();
	}

	private String cmd(String key) {
		return server.device(WATCH).getJSONObject("cmd").getString(key);
	}

	private int requests(String part) {
		int n = 0;
		for (String r : server.requests)
			n += r.contains(part) ? 1 : 0;
		return n;
	}

	private GoogleMap googleMap() {
		return ((SupportMapFragment) ((AppMain) host.top()).getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view)).getMap();
	}

	/** A field of the Google map stand-in: its shown info window (drawn over the map, outside the view tree) and the marker it belongs to. */
	private Object map(String field) throws Exception {
		Field f = GoogleMap.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(googleMap());
	}

	private String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	@Test public void gpsTrackingModeRunsForThePreferredMinutesAndTheMapPopupShowsWhatIsLeft() throws Exception {
		server.config.put("k30_time", 90);
		carol("Kid watch");
		Activity trace = host.tapRow("Working mode");
		assertTrue(trace instanceof AppDevTrace);
		assertEquals(View.VISIBLE, trace.findViewById(R.id.lbs_wifi_mode_select).getVisibility());
		assertTrue(host.text(), host.text().contains("GPS mode stays on for 1 h"));
		host.tap("gps_mode");
		host.tap("trace_button_commit");
		assertEquals(1, requests("par=mtrace%2C0%2C3%2C90%23"));
		assertTrue(host.text(), host.text().contains("[dialog]Tip | GPS mode is turned on."));
		host.tapText("Go and check");

		// Back on the map, whose next poll shows the pop-up with the minutes left.
		assertTrue(host.top() instanceof AppMain);
		Thread.sleep(1000);
		host.settle();
		View pop = (View) map("m_infoView");
		assertEquals(View.VISIBLE, pop.findViewById(R.id.map_overlay_popup_model_status).getVisibility());
		assertEquals("GPS mode (1h30min left)", text(pop, R.id.map_overlay_popup_track_txt_status_saving_mode));

		// A tap on the pop-up opens the mode screen, which asks before it restarts the GPS mode.
		Rect icon = ((Marker) map("m_infoMarker")).getScreenBounds(googleMap().getProjection(), host.top().getResources());
		googleMap().performClick(googleMap().getProjection().fromScreenLocation(new Point(icon.centerX(), icon.top - 4)));
		trace = host.settle();
		assertTrue(trace instanceof AppDevTrace);
		host.tap("trace_button_commit");
		assertTrue(host.text(), host.text().contains("[dialog]Tip | Restart GPS mode?"));
		host.tapText("Restart");
		assertEquals(2, requests("par=mtrace%2C0%2C3%2C90%23"));
		host.tapText("Stay here");
		host.tap("lbs_wifi_mode");
		host.tap("trace_button_commit");
		assertEquals("0", cmd("MTRACE"));
		assertTrue(host.text(), host.text().contains("GPS mode is turned off."));
	}

	@Test public void standbyModeNeedsASubOptionAndSendsItsPairOfCommands() throws Exception {
		carol("Live pack");
		assertTrue(host.tapRow("Standby mode") instanceof AppMoreInfoTabOptStandbyMode);
		host.tap("opt_sub_standby_mode_button_commit");
		assertEquals(0, requests("survive"));
		host.tap("opt_sub_standby_mode_emergency");
		host.tap("opt_sub_standby_mode_sub_emergency_gps_layout");
		host.tap("opt_sub_standby_mode_button_commit");
		assertTrue(host.text(), host.text().endsWith("[dialog]Tip | Setting saved | OK |"));
		assertEquals("0,24", server.device("358899050000106").getJSONObject("cmd").getString("SURVIVE"));
		assertEquals(1, requests("par=mtrace%2C0%2C2%2C360%23"));
	}

	@Test public void shutdownAfterItsConfirmationLeavesTheDeviceSilent() throws Exception {
		carol("Kid watch");
		assertTrue(host.tapRow("Remote shutdown") instanceof AppMoreInfoTabOptShutdown);
		host.tap("app_fragment_info_tab_opt_shutdown_sv_ll_rl");
		assertTrue(host.text(), host.text().contains("[dialog]Tip | Shut down the device?"));
		host.tapText("Shut down");
		assertEquals("1", cmd("SHUTDOWN"));
		assertTrue(host.text(), host.text().endsWith("Setting saved | OK |"));
		host.tapText("OK");
		// A shut-down device answers nothing more: the server times out.
		host.tap("app_fragment_info_tab_opt_shutdown_sv_ll_rl");
		host.tapText("Shut down");
		assertTrue(host.text(), host.text().contains(RuntimeEnvironment.getApplication().getString(R.string.str_app_fragment_info_tab_opt_tip_timeout)));
	}

	@Test public void timedPowerNeedsDifferentTimesAndKeepsTheWheelsPerDevice() throws Exception {
		carol("Kid watch");
		Activity timer = host.tapRow("Timer switch");
		assertTrue(timer instanceof AppMoreInfoTabOptTimerSwitch);
		SwitchView on = (SwitchView) ((android.view.ViewGroup) timer.findViewById(R.id.opt_sub_timer_swith_switch)).getChildAt(0);
		assertFalse(on.isChecked());
		on.performClick();
		host.settle();
		((WheelView) timer.findViewById(R.id.opt_working_hours_switch_on_wheelview_hour)).setCurrentItem(7);
		((WheelView) timer.findViewById(R.id.opt_working_hours_switch_off_wheelview_hour)).setCurrentItem(7);
		host.tap("opt_sub_working_hours_button_confirm_commit");
		assertTrue(host.text(), host.text().contains("The on time and off time cannot be the same."));
		host.tapText("OK");
		((WheelView) timer.findViewById(R.id.opt_working_hours_switch_off_wheelview_hour)).setCurrentItem(22);
		((WheelView) timer.findViewById(R.id.opt_working_hours_switch_off_wheelview_minute)).setCurrentItem(3);
		host.tap("opt_sub_working_hours_button_confirm_commit");
		assertTrue(host.text(), host.text().contains("Setting saved"));
		assertEquals("1,07:00,7F", cmd("ALARM01"));
		assertEquals("2,22:30,7F", cmd("ALARM02"));
		host.tapText("OK");
		host.back();
		assertEquals("07-00,22-30", RuntimeEnvironment.getApplication().getSharedPreferences("AppMoreInfoTabOptTimerSwitch", 0).getString(WATCH, null));

		// Opened again, it asks the device and shows its times.
		timer = host.tapRow("Timer switch");
		assertEquals(2, requests("par=ALARM%3F"));
		assertEquals(22, ((WheelView) timer.findViewById(R.id.opt_working_hours_switch_off_wheelview_hour)).getCurrentItem());
	}

	@Test public void simNumberIsReadSetAndCalled() throws Exception {
		carol("Kid watch");
		host.tapRow("Device number");
		assertTrue(host.top() instanceof AppMoreInfoTabOptTerminalNumber);
		assertTrue(host.text(), host.text().contains("13900000105 | ") && host.text().endsWith("Query done | OK |"));
		host.tapText("OK");
		host.type("app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et", "13911112222");
		host.tap("app_more_info_tab_opt_sub_terminal_number_button_commit");
		assertTrue(host.text(), host.text().endsWith("Setting saved | OK |"));
		assertEquals("13911112222", server.device(WATCH).getString("tel"));
		host.tapText("OK");
		host.tap("app_more_info_tab_opt_sub_terminal_number_call");
		assertTrue(host.text(), host.text().contains("Call the device number 13911112222 ?"));
		host.tapText("OK");
		Intent call = host.foreign.get(host.foreign.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911112222", call.getDataString());
		// Six characters or fewer count as no number: saving them clears the device's number.
		host.type("app_more_info_tab_opt_sub_terminal_number_sv_ll_rl_et", "12345");
		host.tap("app_more_info_tab_opt_sub_terminal_number_button_commit");
		assertEquals("", server.device(WATCH).getString("tel"));
	}

	@Test public void stepCounterShowsThePastDaysKeptOnThePhoneAndTodayFromTheDevice() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));	// the phone is where the watch is
		carol("Kid watch");
		Activity steps = host.tapRow("Pedometer");
		assertTrue(steps instanceof Pedometer4k30);
		String shown = host.text();
		assertTrue(shown, shown.contains("Today | 4210 | 2.95 km | 1 h5 min | 120 kcal"));
		assertTrue(shown, shown.contains("Yesterday | 6230 | 4.31 km | 1 h5 min | 15 kcal"));
		assertTrue(shown, shown.contains("Day before yesterday | 8120 | 5.62 km | 1 h26 min | 20 kcal"));
		host.back();
		// Opened again, the past days come from the phone's table; only today is asked.
		host.tapRow("Pedometer");
		assertEquals(1, requests("action=pedometer"));
		assertEquals(2, requests("par=pdm%3F"));
		assertEquals(shown, host.text());
	}
}
