package com.ixdevel.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evraRex.SvrRequestParams;
import com.google.android.gms.maps.SupportMapFragment;
import com.jalroLix.E2MxGeographic;
import com.jalroLix.E2lPoint;
import com.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device commands of the Operate tab, against the stand-in server's qmControl.php. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")	// a tall screen: the pick lists show all their rows
public class CommandJobsTest extends ServerJobs {
	private static final String CAR = "358899050000101";

	/** Logs in as carol, whose first device (Family car) is monitored, and opens its Operate tab. */
	private void carol() throws Exception {
		login("carol@tracker.example", "carol1234");
		operate();
	}

	/** The i-th row that the alarm screen shows: its switch, push and SMS boxes. */
	private static View alarmRow(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.alarm_linearlayout)).getChildAt(i);
	}

	private static boolean checked(View row, int id) {
		return ((CheckBox) row.findViewById(id)).isChecked();
	}

	private static SwitchView switchOf(View row) {
		return (SwitchView) ((LinearLayout) row.findViewById(R.id.my_switch)).getChildAt(0);
	}

	@Test public void alarmSwitchesSendTheSmsMaskAndPushFlagsAndANewQueryShowsThem() throws Exception {
		carol();
		Activity alarms = host.tapRow("Alarms");
		assertTrue(alarms instanceof AppMoreInfoTabOptAlarmAll);
		// Nine rows from the flags; every alarm pushes, none sends SMS (mask ffff).
		// Opened again within five minutes, it shows the kept reply and does not ask the device.
		host.back();
		int before = server.requests.size();
		alarms = host.tapRow("Alarms");
		assertFalse(server.requests.subList(before, server.requests.size()).toString().contains("par=WARNING"));
		View sos = alarmRow(alarms, 0), fall = alarmRow(alarms, 5);
		// Five minutes on, the kept reply is stale: the screen asks again.
		host.back();
		for (com.util.CmdEntity kept : ((AppContext) alarms.getApplication()).getListCmd())
			kept.setTime(kept.getTime() - 300001);
		before = server.requests.size();
		alarms = host.tapRow("Alarms");
		assertTrue(server.requests.subList(before, server.requests.size()).toString().contains("par=WARNING%3F"));
		sos = alarmRow(alarms, 0);
		fall = alarmRow(alarms, 5);
		assertEquals(9, ((ViewGroup) alarms.findViewById(R.id.alarm_linearlayout)).getChildCount());
		assertTrue(switchOf(sos).isChecked() && checked(sos, R.id.check_push) && !checked(sos, R.id.check_sms));

		// SOS by SMS only; the fall alarm off.
		host.tap("toggle_push_sms");
		host.tap("check_sms_txt");
		assertTrue(host.text(), host.text().contains("Turn on SMS alarms"));
		host.tapText("OK");
		host.tap("check_push_txt");
		switchOf(fall).performClick();
		host.tap("opt_sub_alarm_all_button_commit");
		assertTrue(host.text(), host.text().contains("Setting saved"));
		assertEquals("0,3fcc,0", server.device(CAR).getJSONObject("cmd").getString("WARNING"));
		JSONObject push = server.device(CAR).getJSONObject("push");
		assertEquals(0, push.getIntValue("sos"));
		assertEquals(0, push.getIntValue("fall"));
		assertEquals(1, push.getIntValue("speed"));
		host.tapText("OK");

		// Opened again, the screen asks the device anew and shows what it holds.
		host.back();
		before = server.requests.size();
		alarms = host.tapRow("Alarms");
		assertTrue(server.requests.subList(before, server.requests.size()).toString().contains("par=WARNING%3F"));
		sos = alarmRow(alarms, 0);
		fall = alarmRow(alarms, 5);
		assertTrue(switchOf(sos).isChecked() && !checked(sos, R.id.check_push) && checked(sos, R.id.check_sms));
		assertFalse(switchOf(fall).isChecked());
		assertTrue(switchOf(alarmRow(alarms, 6)).isChecked());
		// The device now pushes SOS and sends no SMS for it: a new query shows that row still on.
		server.device(CAR).getJSONObject("cmd").put("WARNING", "0,ffff,0");
		server.device(CAR).getJSONObject("push").put("sos", 1);
		host.tap("opt_sub_alarm_all_imageButton_right");
		assertTrue(switchOf(sos).isChecked() && checked(sos, R.id.check_push) && !checked(sos, R.id.check_sms));
	}

	/** On the alarm screen: taps the detail icon of the i-th row shown (with all nine: 3 motion, 6 speed, 8 fences). */
	private Activity detail(Activity alarms, int i) throws Exception {
		alarmRow(alarms, i).findViewById(R.id.setting_detail).performClick();
		return host.settle();
	}

	private String text(String idName) {
		return ((android.widget.TextView) host.view(idName)).getText().toString();
	}

	/** Taps the commit button: the screen says the setting is saved and the device holds the value; the tip is closed. */
	private void commit(String idName, String did, String key, String value) throws Exception {
		host.tap(idName);
		assertTrue(host.text(), host.text().contains("Setting saved"));
		assertEquals(value, cmd(did, key));
		host.tapText("OK");
	}

	private String cmd(String did, String key) {
		return server.device(did).getJSONObject("cmd").getString(key);
	}

	/**
	 * The motion and speed screens (a detail icon of the alarm screen): two values, each picked from a list, shown
	 * as the device holds them; set, then shown again by a new query.
	 */
	private void twoLists(int row, Class<?> screen, String up, String down, String newUp, String newDown, String key, String stored) throws Exception {
		carol();
		assertTrue(screen.isInstance(detail(host.tapRow("Alarms"), row)));
		assertEquals(up, text("alarm_up_val"));
		assertEquals(down, text("alarm_down_val"));
		host.tap("alarm_up_rl");
		host.tapRow(newUp);
		host.tap("alarm_down_rl");
		host.tapRow(newDown);
		commit("commit_alarm", CAR, key, stored);

		host.back();
		detail(host.top(), row);
		assertEquals(newUp, text("alarm_up_val"));
		assertEquals(newDown, text("alarm_down_val"));
	}

	@Test public void vibrationAlarmSetsSensitivityAndDurationAndANewQueryShowsThem() throws Exception {
		twoLists(3, AppMoreInfoTabOptAlarmMotion.class, "5 level", "3 min", "7 level", "20 min", "MOTION", "7,20");
		// Sensitivity off leaves the duration row unclickable.
		host.tap("alarm_up_rl");
		host.tapRow("Off");
		assertFalse(host.view("alarm_down_rl").isClickable());
	}

	@Test public void overSpeedAlarmSetsUpperAndLowerLimitsFromTheListsAndANewQueryShowsThem() throws Exception {
		twoLists(6, AppMoreInfoTabOptAlarmSpeed.class, "120 km/h", "Off", "90 km/h", "15 km/h", "SPEED", "15.0,90.0");
	}

	/** Swipes the list's row i (header not counted) to the left and taps the delete item of its menu. */
	private void swipeDelete(ListView list, int i) throws Exception {
		View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 200, y, 0));
		for (int k = 1; k <= 10; k++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 16, MotionEvent.ACTION_MOVE, x - 200 - 40 * k, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 600, y, 0));
		host.frames(400);
		list.dispatchTouchEvent(MotionEvent.obtain(t + 900, t + 900, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t + 900, t + 950, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
	}

	/** A stored fence "<alarm><shape>,lng,lat,radius": its centre as [lat, lng] and its radius. */
	private static double[] fence(String stored) {
		String[] f = stored.split(",");
		return new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[1]), Double.parseDouble(f[3])};
	}

	@Test public void geofenceIsCreatedOnTheGoogleMapListedWithItsNameAndDeletedAfterAConfirmation() throws Exception {
		carol();
		Activity zone = detail(host.tapRow("Alarms"), 8);
		assertTrue(zone instanceof SafetyZone);
		ListView list = (ListView) host.view("safety_list");
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());

		// The add button opens the editor for the first free slot; a tap on the map puts the centre there.
		ViewGroup root = (ViewGroup) list.getParent();
		root.getChildAt(root.getChildCount() - 1).performClick();
		Activity edit = host.settle();
		assertTrue(edit instanceof AppFenceNew);
		host.type("app_fence_new_name", "School");
		((SupportMapFragment) ((AppFenceNew) edit).getSupportFragmentManager().findFragmentById(R.id.app_fence_new_google_map))
				.getMap().performClick(new com.google.android.gms.maps.model.LatLng(22.5500, 114.0600));
		host.tapAt("app_fence_new_radius_bar", 0.2f);
		String radius = text("app_fence_new_radius_txt");
		host.tap("app_fence_new_button_save");
		// The device keeps the centre in WGS-84, the Google map shows it in its own frame.
		double[] sent = fence(cmd(CAR, "FENCE1"));
		assertTrue(cmd(CAR, "FENCE1"), cmd(CAR, "FENCE1").startsWith("OR,"));
		E2lPoint shown = E2MxGeographic.mx_wgs2gcj(new E2lPoint(sent[0], sent[1]));
		assertEquals(22.5500, shown.m_dLat, 1e-4);
		assertEquals(114.0600, shown.m_dLng, 1e-4);
		assertEquals("Radius: " + (int) sent[2] + "m", radius);
		assertTrue(host.top() instanceof SafetyZone);
		assertTrue(host.text(), host.text().contains("School | "));

		// Opened again, the screen asks the device; the name comes from the phone.
		host.back();
		detail(host.top(), 8);
		assertTrue(host.text(), host.text().contains("School | ") && host.text().contains(radius));
		swipeDelete((ListView) host.view("safety_list"), 0);
		assertTrue(host.text(), host.text().contains("Delete this fence?"));
		host.tapText("OK");
		assertTrue(host.text(), host.text().contains("Fence deleted"));
		assertEquals("NONE", cmd(CAR, "FENCE1"));
		host.tapText("OK");
		assertFalse(host.text(), host.text().contains("School"));
	}

	@Test public void geofenceIsEditedOnTheBaiduMapWithItsCentreKept() throws Exception {
		server.device(CAR).put("cmd", JSONObject.parseObject("{\"WARNING\": \"0,ffff,0\", \"FENCE2\": \"IR,114.05,22.54,800\"}"));
		DeviceListJobsTest.loginOnMap(this, "carol@tracker.example", "carol1234", "baidu");
		operate();
		detail(host.tapRow("Alarms"), 8);
		assertTrue(host.text(), host.text().contains("Fence | ") && host.text().contains("Radius: 800m"));

		assertTrue(host.tapRow("Fence") instanceof AppFenceNew);
		assertEquals("Radius: 800m", text("app_fence_new_radius_txt"));
		host.type("app_fence_new_name", "Park");
		host.tapAt("app_fence_new_radius_bar", 0.5f);
		host.tap("app_fence_new_button_save");
		double[] sent = fence(cmd(CAR, "FENCE2"));
		assertTrue(cmd(CAR, "FENCE2"), cmd(CAR, "FENCE2").startsWith("IR,"));
		assertEquals(22.54, sent[0], 1e-4);
		assertEquals(114.05, sent[1], 1e-4);
		assertNotEquals(800, (int) sent[2]);
		assertTrue(host.text(), host.text().contains("Park | ") && host.text().contains("Radius: " + (int) sent[2] + "m"));
	}

	private boolean checked(String idName) {
		return ((android.widget.RadioButton) host.view(idName)).isChecked();
	}

	@Test public void sosNumbersAreReplacedInTheirSlotsAndANewQueryShowsThem() throws Exception {
		carol();
		assertTrue(host.tapRow("SOS number") instanceof AppMoreInfoTabOptSosNum);
		assertEquals("", text("app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01"));
		host.type("app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01", "13800000011");
		host.type("app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_03", "13800000013");
		commit("app_more_info_tab_opt_sub_sos_num_button_commit", CAR, "SOS", "13800000011,,13800000013");

		host.back();
		host.tapRow("SOS number");
		assertEquals("13800000011", text("app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_01"));
		assertEquals("", text("app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_02"));
		assertEquals("13800000013", text("app_more_info_tab_opt_sub_sos_num_sv_ll_rl_et_03"));
	}

	@Test public void centreNumberIsSetThenDeletedAndANewQueryShowsIt() throws Exception {
		carol();
		assertTrue(host.tapRow("Master number") instanceof AppMoreInfoTabOptMasterNum);
		host.type("app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01", "13900000001");
		commit("app_more_info_tab_opt_sub_master_num_button_commit", CAR, "CENTER", "13900000001");

		host.back();
		host.tapRow("Master number");
		assertEquals("13900000001", text("app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01"));
		// An empty field deletes the number.
		host.type("app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01", "");
		commit("app_more_info_tab_opt_sub_master_num_button_commit", CAR, "CENTER", "");
	}

	@Test public void relayIsCutAndRestoredWithExactlyOneOptionChosen() throws Exception {
		carol();
		assertTrue(host.tapRow("Cut off power") instanceof AppMoreInfoTabOptCutLink);
		host.tap("opt_sub_alarm_button_confirm_commit_cut_link");
		assertTrue(host.text(), host.text().contains("Setting failed: wrong parameter"));
		host.tapText("OK");
		host.tap("app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut");
		commit("opt_sub_alarm_button_confirm_commit_cut_link", CAR, "RELAY", "1");
		host.tap("app_fragment_info_tab_opt_cut_link_sv_ll_rl_link");
		commit("opt_sub_alarm_button_confirm_commit_cut_link", CAR, "RELAY", "0");
	}

	@Test public void listenInNumberIsSentOnlyWhenLongerThanSixCharacters() throws Exception {
		carol();
		assertTrue(host.tapRow("Listen in") instanceof AppMoreInfoTabOptListen);
		host.type("app_more_info_tab_opt_sub_listen_sv_ll_rl_et", "123456");
		int before = server.requests.size();
		host.tap("app_more_info_tab_opt_sub_listen_button_commit");
		assertTrue(host.text(), host.text().contains("Setting failed: wrong parameter"));
		assertEquals(before, server.requests.size());
		host.tapText("OK");
		host.type("app_more_info_tab_opt_sub_listen_sv_ll_rl_et", "13700000001");
		commit("app_more_info_tab_opt_sub_listen_button_commit", CAR, "LISTEN", "13700000001");
	}

	/**
	 * A screen of radio buttons: opens the Operate row, where the device's value is checked, checks another, commits,
	 * and opens the row again: its new query shows the stored value checked.
	 */
	private void radios(String row, Class<?> screen, String prefix, String was, String choose, String query, String key, String stored) throws Exception {
		carol();
		assertTrue(screen.isInstance(host.tapRow(row)));
		assertTrue(checked(prefix + "model_" + was));
		host.tap(prefix + "model_" + choose);
		host.tap(prefix + "button_commit");
		assertTrue(host.text(), host.text().contains("Setting saved"));
		assertEquals(stored, cmd(CAR, key));
		host.tapText("OK");

		host.back();
		int before = server.requests.size();
		host.tapRow(row);
		assertTrue(sent(before, query));
		assertTrue(checked(prefix + "model_" + choose));
	}

	@Test public void reportIntervalIsSetAndANewQueryShowsIt() throws Exception {
		radios("Timer", AppMoreInfoTabOptFrequency.class, "opt_sub_frequency_", "60", "10", "TIMER?", "TIMER", "10,180");
	}

	@Test public void powerSavingModeIsSetAndANewQueryShowsIt() throws Exception {
		radios("Working mode", AppMoreInfoTabOptPowerSave.class, "opt_sub_power_save_", "0", "2", "SAVING?", "SAVING", "2");
	}

	/** Whether the server had this command for the device since request number from. */
	private boolean sent(int from, String par) throws Exception {
		return server.requests.subList(from, server.requests.size()).toString().contains("par=" + java.net.URLEncoder.encode(par, "UTF-8"));
	}

	@Test public void protocolOneScreensSendTheirSetsWithThePasswordThatMyselfGives() throws Exception {
		String boat = "358899050000102";
		login("carol@tracker.example", "carol1234");
		pick("Boat");
		operate();
		Activity alarms = host.tapRow("Alarms");
		int from = server.requests.size();
		// The first MYSELF reaches no command server; the retry asks again.
		String control = SvrRequestParams.URL_SEND_CMD_PHP;
		SvrRequestParams.URL_SEND_CMD_PHP = control.replace("qmControl", "gone");
		host.tap("opt_sub_alarm_all_button_commit");
		assertTrue(host.text(), host.text().contains("Request timed out"));
		SvrRequestParams.URL_SEND_CMD_PHP = control;
		host.tapText("Retry");
		assertTrue(sent(from, "MYSELF") && sent(from, "WARNING,654321,0"));
		assertTrue(host.text(), host.text().contains("Setting saved"));
		host.tapText("OK");

		detail(alarms, 3);
		host.tap("alarm_up_rl");
		host.tapRow("4 level");
		commit("commit_alarm", boat, "MOTION", "4,3");
		host.back();

		detail(alarms, 4);	// Boat's fifth row: speed
		host.tap("alarm_up_rl");
		host.tapRow("100 km/h");
		commit("commit_alarm", boat, "SPEED", "0.0,100.0");
		host.back();
		host.back();

		host.tapRow("Working mode");
		host.tap("opt_sub_power_save_model_3");
		commit("opt_sub_power_save_button_commit", boat, "SAVING", "3");
		host.back();

		host.tapRow("Listen in");
		host.type("app_more_info_tab_opt_sub_listen_sv_ll_rl_et", "13700000002");
		commit("app_more_info_tab_opt_sub_listen_button_commit", boat, "LISTEN", "13700000002");
		host.back();

		host.tapRow("Master number");
		host.type("app_more_info_tab_opt_sub_master_num_sv_ll_rl_et_01", "13900000002");
		commit("app_more_info_tab_opt_sub_master_num_button_commit", boat, "MANAGER1", "13900000002");
		host.back();

		host.tapRow("Cut off power");
		host.tap("app_fragment_info_tab_opt_cut_link_sv_ll_rl_cut");
		commit("opt_sub_alarm_button_confirm_commit_cut_link", boat, "RELAY", "1");
	}

	@Test public void operateListFollowsProtocolAndModelAndRefusesOnlineItemsWhileOffline() throws Exception {
		login("carol@tracker.example", "carol1234");
		pick("Boat");
		operate();
		// Protocol 1: no SOS numbers and no report interval.
		assertTrue(host.text(), host.text().contains("Alarms | Working mode | Listen in | Master number | Cut off power | Info"));
		host.back();
		pick("Kid watch");
		operate();
		assertTrue(host.text(), host.text().contains("Alarms | SOS number | Device number | Working mode | Timer switch | Remote shutdown | Pedometer | Info"));
		host.back();
		pick("Parked van");
		operate();
		int before = server.requests.size();
		host.tapRow("Alarms");
		assertTrue(host.top() instanceof AppMoreInfoTab);
		assertTrue(host.text(), host.text().contains("The device is offline."));
		assertFalse(server.requests.subList(before, server.requests.size()).toString().contains("qmControl"));
	}

	@Test public void dealerGetsTheScriptItemsAndTheDeviceItemsOnlyWithFullRights() throws Exception {
		login("dealer@tracker.example", "dealer1234");
		operate();
		assertTrue(host.text(), host.text().contains("Alarms | SOS number | Working mode | Master number | Cut off power | Timer | Device status | Firmware | Info"));
		host.back();
		pick("Fleet two");
		operate();
		assertTrue(host.text(), host.text().contains("Operate | Device status | Firmware | Info"));
	}
}
