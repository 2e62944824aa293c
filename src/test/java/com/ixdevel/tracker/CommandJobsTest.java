package com.ixdevel.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23-J32: the device commands of the Operate tab, against the stand-in server's qmControl.php. */
@RunWith(RobolectricTestRunner.class)
public class CommandJobsTest extends ServerJobs {
	private static final String CAR = "358899050000101";

	/** Logs in as carol, whose first device (Family car) is monitored, and opens its Operate tab. */
	private void carol() throws Exception {
		login("carol@tracker.example", "carol1234");
		operate();
	}

	/** Row i of the alarm screen: its switch, push and SMS boxes. */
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
	}
}
