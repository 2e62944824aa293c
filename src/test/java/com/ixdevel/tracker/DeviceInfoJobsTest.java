package com.ixdevel.tracker;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.brivelio.ChartData4ObdLine;
import com.brivelio.ChartObdLine;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's Info tab, sharing its position, the OBD chart. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobsTest extends ServerJobs {
	private static final String CAR = "358899050000081";

	@After public void tearDown() {
		GeoCoder.PLACES.clear();
	}

	/** Lets real time pass: replies, geocoders and the dashboard's countdown run on the wall clock. */
	private void realTime(long millis) throws Exception {
		Thread.sleep(millis);
		host.settle();
	}

	private static void place(String name, double lat, double lng) {
		PoiInfo p = new PoiInfo();
		p.name = name;
		p.location = new LatLng(lat, lng);
		GeoCoder.PLACES.add(p);
	}

	/** Olga logs in; her first device, the OBD car in Shanghai, is monitored; she opens the device screen. */
	private AppMoreInfoTab carScreen() throws Exception {
		login("olga@tracker.example", "olga1234");
		realTime(1000);
		host.tap("app_main_btn_title_right");
		realTime(500);
		return (AppMoreInfoTab) host.top();
	}

	private int requests(String name) {
		int n = 0;
		for (String r : server.requests)
			if (r.startsWith(name + "?"))
				n++;
		return n;
	}

	/** The seconds until the dashboard asks again. */
	private int countdown() {
		return Integer.parseInt(host.text().replaceAll(".*Car check \\| (\\d+) \\|.*", "$1"));
	}

	@Test public void infoTabShowsTheCarWithAddressNearestPlacesAndTheObdDashboard() throws Exception {
		place("Far tower", 31.2600, 121.4737);
		place("Nanjing Road", 31.2350, 121.4780);
		place("People's Square", 31.2320, 121.4737);
		// The phone keeps another zone than the car (UTC+8): the dashboard's time is still the local time of the fix.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		carScreen();
		String text = host.text();
		assertTrue(text, text.contains("Olga car | IMEI | " + CAR));
		assertTrue(text, text.contains("Battery:  | 90% | ACC:  | ACC on"));
		// Inside China: the Baidu geocoder's address and the two nearest places, nearest first, with direction and distance.
		assertTrue(text, text.contains("Address:  | 31.230400, 121.473700 People's Square north about 177 m Nanjing Road north about 654 m |"));
		assertFalse(text, text.contains("Far tower"));
		assertTrue(text, text.contains("Model | K20 | Register time | 2025-06-01 | Expire time | " + server.device(CAR).getString("t_vld")));
		// The live dashboard of qmGetOBD, its time that of the last fix, and the countdown to the next query.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long fix = f.parse(server.device(CAR).getJSONArray("track").getJSONObject(0).getString("GpsT")).getTime();
		f.setTimeZone(TimeZone.getDefault());
		assertTrue(text, text.contains("Time | " + f.format(fix) + " | Engine speed | 1726.00  rpm | Vehicle speed | 42  km/h | Control module voltage | 13.80  V"
				+ " | Coolant temperature | 88  °C | Engine oil temperature | 95  °C | Fuel left | 45.5  L | Mileage | 12345  km"));
		int left = countdown();
		realTime(2000);
		assertTrue(host.text(), countdown() < left && left <= 30);
		assertEquals(View.VISIBLE, host.view("operate_layout").getVisibility());
		assertEquals(View.VISIBLE, host.view("chart_layout").getVisibility());
	}

	@Test public void infoTabOutsideChinaAsksTheGoogleGeocoderAndAnExpiredDeviceShowsItsExpiry() throws Exception {
		login("olga@tracker.example", "olga1234");
		DeviceListJobsTest.openDrawer(host);
		host.tapRow("Berlin van");
		realTime(1000);
		host.tap("app_main_btn_title_right");
		realTime(500);
		String text = host.text();
		assertTrue(text, text.contains("Address:  | 52.52, 13.405 |"));
		assertTrue(server.requests.toString().contains("json?"));
		assertFalse(text, text.contains("Car check"));
		assertEquals(View.GONE, host.view("chart_layout").getVisibility());

		host.back();
		host.tapRow("Old scooter");	// the drawer is still open
		host.tap("app_main_btn_title_right");
		text = host.text();
		assertTrue(text, text.contains("Old scooter | IMEI | 358899050000082 | Model | K20 | Register time | 2022-06-01 | Expire time | 2024-06-01"));
		assertTrue(text, text.endsWith("[dialog]The device service has expired. | OK |"));
		assertEquals(View.GONE, host.view("operate_layout").getVisibility());
		assertEquals(View.GONE, host.view("chart_layout").getVisibility());
	}

	@Test public void shareSendsTheAddressWithAGoogleMapsLinkOrABaiduLinkToTheChosenApp() throws Exception {
		place("People's Square", 31.2320, 121.4737);
		carScreen();
		host.tap("operate_layout");
		host.tap("app_items_imageButton_right");
		assertTrue(host.text(), host.text().endsWith("[dialog]No app to share with. | OK |"));
		host.back();

		AppHost.installShareApp("com.example.chat", "Chat");
		host.tap("app_items_imageButton_right");
		assertTrue(host.top() instanceof SharePopupList);
		host.tapRow("Chat");
		realTime(500);
		Intent sent = host.foreign.remove(0);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.chat", sent.getComponent().getPackageName());
		assertEquals("I am here: 31.2304, 121.4737\nhttp://maps.google.com/maps?q=31.2304,121.4737&t=m", sent.getStringExtra(Intent.EXTRA_TEXT));

		// On the Baidu map the address comes from the Baidu geocoder and the link from its share service.
		host.back();
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		host.tap("app_setting_items_map_type_layout");
		host.tap("app_setting_items_map_type_baidu_layout");
		host.tap("app_setting_items_button_exit");
		realTime(1000);
		host.tap("app_main_btn_title_right");
		host.tap("operate_layout");
		host.tap("app_items_imageButton_right");
		host.tapRow("Chat");
		realTime(500);
		String text = host.foreign.get(0).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("I am here: 31.230400, 121.473700 People's Square north about 177 m\n"
				+ "geo:31.230400,121.473700?q=31.230400,121.473700(I%20am%20here%3A%20) (shared from Tracker)", text);
	}

	@Test public void chartTabDrawsTheTripsOfTheLastWeekSummedPerDay() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		AppMoreInfoTab screen = carScreen();
		host.tap("chart_layout");
		assertTrue(server.requests.toString().contains("qmOBDNote.php?did=" + CAR));
		ChartData4ObdLine data = screen.m_dataObdLine;
		// The trips began at 1 to 4 o'clock UTC 3, 2 and 1 days ago: in Shanghai that is the morning of the same day.
		SimpleDateFormat day = new SimpleDateFormat("d/M");
		long today = System.currentTimeMillis() / 86400000L * 86400000L;
		assertEquals(Arrays.asList(day.format(today - 3 * 86400000L), day.format(today - 2 * 86400000L), day.format(today - 86400000L)), data.labels());
		assertEquals(Arrays.asList(30.0, 45.0, 12.5), data.mileages());
		assertEquals(2.4, data.fuel().get(0), 1e-9);
		assertEquals(8.0, data.fuel100Km().get(0), 1e-9);
		FrameLayout content = (FrameLayout) host.view("app_more_info_tab_chart_content");
		assertTrue(content.getChildAt(0) instanceof ChartObdLine);
		assertEquals(View.GONE, host.view("app_more_info_tab_chart_status").getVisibility());

		host.tap("app_more_info_tab_chart_mileage");
		assertTrue(host.view("app_more_info_tab_chart_mileage").isSelected());
		assertTrue(content.getChildAt(0) instanceof ChartObdLine);
		assertEquals(1, requests("qmOBDNote.php"));
	}
}
