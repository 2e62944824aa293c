package com.ixdevel.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Vehicle type, vehicle check-up, push types per device, dealer commands, the raw command console and the command screens that only an intent opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest extends ServerJobs {
	private static final String TAXI = "358899050000104", CAR = "358899050000101";

	/** Logs in as carol, monitors the taxi (an OBD car) and opens its Operate tab. */
	private void taxi() throws Exception {
		login("carol@tracker.example", "carol1234");
		pick("Taxi");
		operate();
	}

	private int requests(String part) {
		int n = 0;
		for (String r : server.requests)
			n += r.contains(part) ? 1 : 0;
		return n;
	}

	/** Taps the Operate list's item with this name, scrolled into view (the Info tab may show the same word). */
	private Activity item(String name) throws Exception {
		ListView ops = (ListView) host.view("opt_item_list");
		for (int i = 0; i < ops.getCount(); i++) {
			ops.setSelection(i);
			host.frames(32);
			for (int c = 0; c < ops.getChildCount(); c++) {
				TextView t = (TextView) ops.getChildAt(c).findViewById(R.id.opt_list_item_txt);
				if (t != null && name.equals(t.getText().toString())) {
					int pos = ops.getFirstVisiblePosition() + c;
					ops.performItemClick(ops.getChildAt(c), pos, ops.getItemIdAtPosition(pos));
					return host.settle();
				}
			}
		}
		throw new IllegalArgumentException("no Operate item " + name);
	}

	private static boolean on(Activity a, int row) {
		return ((SwitchView) ((ViewGroup) a.findViewById(row)).getChildAt(0)).isChecked();
	}

	@Test public void vehicleTypeIsAskedChosenAndShownAgain() throws Exception {
		taxi();
		Activity type = host.tapRow("Car type");
		assertTrue(type instanceof AppMoreInfoTabOptCarType);
		assertEquals(1, requests("par=OBD%2C01%23"));
		assertEquals("No car type is set yet.", ShadowToast.getTextOfLatestToast());
		host.tap("opt_sub_car_type_title_button_commit");
		assertTrue(host.text(), host.text().endsWith("Please select a car type first. | OK |"));
		host.tapText("OK");
		host.tapRow("Car type 03");
		host.tap("opt_sub_car_type_title_button_commit");
		assertEquals("03", server.device(TAXI).getJSONObject("cmd").getString("OBD"));
		assertTrue(host.text(), host.text().endsWith("Setting saved | OK |"));
		host.tapText("OK");
		host.back();
		type = host.tapRow("Car type");
		GridView grid = (GridView) type.findViewById(R.id.opt_sub_car_type_sub_gridView);
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.assigned_car_type_item_assigned).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.assigned_car_type_item_assigned).getVisibility());
	}

	@Test public void checkUpListsTheFaultCodesByCategory() throws Exception {
		for (int i = 10; i < 40; i++)	// thirty network codes: their list scrolls and reuses its rows
			server.device(TAXI).getJSONObject("dtc").put("U01" + i, "Network fault " + i);
		taxi();
		Activity check = item("Car check");
		assertTrue(check instanceof AppMoreInfoTabOptExamination);
		assertEquals(1, requests("qmGetDTC.php?did=" + TAXI + "&lng=0"));
		assertTrue(host.text(), host.text().contains("P0301 | Cylinder 1 misfire detected | 2 | P0420 | Catalyst efficiency below threshold"));
		assertFalse(host.text().contains("C0035"));
		host.tap("app_examination_tab_1");
		assertTrue(host.text(), host.text().contains("C0035 | Left front wheel speed sensor circuit"));
		host.tap("app_examination_tab_2");
		assertTrue(host.text(), host.text().contains("No fault found"));
		host.tap("app_examination_tab_3");
		ListView list = (ListView) host.view("app_more_info_tab_opt_sub_examination_fragment_list");
		for (int i = 0; i < 30; i++)
			list.scrollListBy(list.getHeight() / 3);
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("30", ((TextView) last.findViewById(R.id.dev_scan_details_index_textView)).getText().toString());
	}

	@Test public void pushTypesForceOffWhatTheDeviceLacksAndAreSaved() throws Exception {
		taxi();
		Activity push = host.tapRow("Push alerts");
		assertTrue(push instanceof AppMoreInfoTabOptPush);
		// Every type pushes on the server; the taxi has no relay, fall or fence alarm, so those are off.
		assertTrue(on(push, R.id.opt_sub_push_type_sos_ll) && on(push, R.id.opt_sub_push_type_travel_ll));
		assertFalse(on(push, R.id.opt_sub_push_type_power_shut_ll) || on(push, R.id.opt_sub_push_type_fall_ll) || on(push, R.id.opt_sub_push_type_fence_ll));
		assertEquals(View.VISIBLE, push.findViewById(R.id.opt_sub_push_type_acc_on).getVisibility());
		((ViewGroup) push.findViewById(R.id.opt_sub_push_type_travel_ll)).getChildAt(0).performClick();
		host.tap("opt_sub_push_button_commit");
		assertTrue(host.text(), host.text().endsWith("Setting saved | OK |"));
		JSONObject flags = server.device(TAXI).getJSONObject("push");
		assertEquals(0, flags.getIntValue("travel"));
		assertEquals(0, flags.getIntValue("pw_shut"));
		assertEquals(1, flags.getIntValue("sos"));
		host.tapText("OK");
		host.tap("opt_sub_push_imageButton_right");
		assertFalse(on(push, R.id.opt_sub_push_type_travel_ll));
		assertTrue(on(push, R.id.opt_sub_push_type_acc_off_ll));
	}

	@Test public void dealerCommandRunsTheScriptOnTheDevicesReply() throws Exception {
		login("dealer@tracker.example", "dealer1234");
		assertEquals(1, requests("action=lua"));
		operate();
		assertTrue(host.text(), host.text().contains("Alarm"));	// Fleet one grants full rights: its device items too
		Activity cmd = host.tapRow("Device status");
		assertTrue(cmd instanceof AppMoreInfoDealerCmd);
		assertEquals(1, requests("par=STATUS%23"));
		String html = shadowOf((WebView) cmd.findViewById(R.id.show_info_web)).getLastLoadDataWithBaseURL().data;
		assertEquals("GPS: A<br>RELAY: 0<br>BAT: 100<br>SAVING: 0<br>", html);
		host.back();
		// A command with an alert goes out once the user confirms it.
		item("Firmware");
		assertTrue(host.text(), host.text().contains("[dialog]Tip | Ask the device for its firmware version?"));
		host.tapText("OK");
		cmd = host.top();
		html = shadowOf((WebView) cmd.findViewById(R.id.show_info_web)).getLastLoadDataWithBaseURL().data;
		assertEquals("SYSTEM: K20 V1.2.0<br>VERSION: V1.2.0<br>BUILD: 2024-06-01<br>", html);
		host.back();
		host.back();
		pick("Fleet two");
		operate();
		assertFalse(host.text(), host.text().contains("Alarm"));
		assertTrue(host.text(), host.text().contains("Device status"));
	}

	@Test public void rawConsoleShowsOnceDeveloperModeIsOnAndSendsAnyText() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isDeveloper", true).commit();
		login("carol@tracker.example", "carol1234");
		operate();
		assertTrue(item("Commands") instanceof AppMoreInfoTabOptCmd);
		host.tap("app_more_info_tab_opt_sub_cmd_button_send");
		assertTrue(host.text(), host.text().endsWith("Please enter the message text. | OK |"));
		host.tapText("OK");
		host.tap("app_items_imageButton_right");
		host.tapRow("STATUS?");
		host.tap("app_more_info_tab_opt_sub_cmd_button_send");
		assertEquals("GPS:A\nRELAY:0\nBAT:90\nSAVING:0", text("app_more_info_tab_opt_sub_cmd_response"));
		host.type("app_more_info_tab_opt_sub_cmd_content_edit", "TIMER,5#");
		host.tap("app_more_info_tab_opt_sub_cmd_button_send");
		assertEquals("Wrong parameter", text("app_more_info_tab_opt_sub_cmd_response"));
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** After carol's login: starts a command screen with an intent that names the device, as AppMoreInfoTab does. */
	private Activity start(Class<?> screen, String did, String protocol) throws Exception {
		login("carol@tracker.example", "carol1234");
		Intent i = new Intent(host.top(), screen);
		i.putExtra("devDid", did);
		i.putExtra("devProtocol", protocol);
		i.putExtra("modelId", "7");
		host.top().startActivity(i);
		return host.settle();
	}

	@Test public void languageScreenSetsTheDeviceLanguageAndReadsItBack() throws Exception {
		Activity lang = start(AppMoreInfoTabOptLanguage.class, CAR, "3");
		assertEquals(View.VISIBLE, lang.findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_img_lang_en).getVisibility());
		host.tap("app_more_info_tab_opt_sub_language_sv_ll_rl_zh");
		assertEquals(1, requests("par=LANG%2C1"));
		assertEquals("CN", server.device(CAR).getJSONObject("cmd").getString("LANG"));
		// The confirming query shows what the device now holds.
		assertEquals(View.VISIBLE, lang.findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_img_lang_zh).getVisibility());
		assertEquals(View.GONE, lang.findViewById(R.id.app_more_info_tab_opt_sub_language_sv_ll_rl_img_lang_en).getVisibility());
	}

	@Test public void versionScreenShowsTheFirmware() throws Exception {
		start(AppMoreInfoTabOptDevVersion.class, "358899050000102", "1");
		assertEquals(1, requests("par=VERSION%2C654321"));	// the password from MYSELF
		assertEquals("Ver: V1.2.0\nBuild: 2024-06-01", text("app_more_info_tab_opt_sub_version_tv_val").trim());
	}

	@Test public void smsScreenForwardsATextThroughTheDevice() throws Exception {
		start(AppMoreInfoTabOptSms.class, CAR, "3");
		host.type("app_more_info_tab_opt_sub_sms_number_edit", "13800000009");
		host.type("app_more_info_tab_opt_sub_sms_content_edit", "Back at six");
		host.tap("app_more_info_tab_opt_sub_sms_button_send");
		assertTrue(host.text(), host.text().endsWith("[dialog]Tip |  Sent | OK |"));
		assertEquals(1, requests("ord=8&par=FW%2C1-380-000-0009%2C%22Back+at+six%22"));
	}

	@Test public void tinyPowerSaveSetsTheReportTimer() throws Exception {
		Activity tiny = start(AppMoreInfoTabOptPowerSaveTiny.class, CAR, "3");
		host.tap("opt_sub_power_save_tiny_model_1");
		host.tap("opt_sub_power_save_tiny_button_commit");
		assertTrue(host.text(), host.text().endsWith("[dialog]Tip | Setting saved | OK |"));
		assertEquals("120,180", server.device(CAR).getJSONObject("cmd").getString("TIMER"));
		host.tapText("OK");
		host.tap("opt_sub_power_save_tiny_model_0");
		host.tap("opt_sub_power_save_tiny_imageButton_right");	// asks the device again
		assertEquals(R.id.opt_sub_power_save_tiny_model_1, ((android.widget.RadioGroup) tiny.findViewById(R.id.opt_sub_power_save_tiny_model_rg)).getCheckedRadioButtonId());
	}
}
