package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import trackerserver.TrackerServer;

/** The grouped device list in the left drawer and the device search, on the Google and on the Baidu map. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceListJobsTest extends ServerJobs {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> mapTypes() {
		return Arrays.asList(new Object[] {"google"}, new Object[] {"baidu"});
	}

	private final String mapType;

	public DeviceListJobsTest(String mapType) {
		this.mapType = mapType;
	}

	/** First launch: through the tutorial to AppLogin, logs in, and picks the map type on the map-type settings screen. */
	static void loginOnMap(ServerJobs jobs, String usr, String pwd, String mapType) throws Exception {
		AppHost host = jobs.host;
		jobs.login(usr, pwd);
		if ("baidu".equals(mapType)) {
			openDrawer(host);
			host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
			host.tap("app_setting_items_map_type_layout");
			host.tap("app_setting_items_map_type_baidu_layout");
			host.tap("app_setting_items_button_exit");
			host.frames(400);
		}
		assertEquals("baidu".equals(mapType), host.view("app_main_baidu_maps_view").isShown());
	}

	static void openDrawer(AppHost host) throws Exception {
		host.tap("app_main_btn_title_left");
		host.frames(400);
		assertTrue(drawer(host).isDrawerOpen(Gravity.START));
	}

	static DrawerLayout drawer(AppHost host) {
		return (DrawerLayout) host.view("drawer_layout");
	}

	static String title(AppHost host) {
		return ((TextView) host.view("app_main_textView_title_centre")).getText().toString();
	}

	/** How often the server has had this request. */
	static int count(TrackerServer server, String request) {
		synchronized (server) {
			return java.util.Collections.frequency(server.requests, request);
		}
	}

	/** Waits until the server has had this request n times (the app's worker threads), then lets the app handle the reply. */
	static void await(AppHost host, TrackerServer server, String request, int n) throws Exception {
		for (int i = 0; i < 100 && count(server, request) < n; i++)
			Thread.sleep(50);
		host.settle();
	}

	private static final String LIST = "getDevAll.php?uid=alice%40tracker.example", DOG = "tracking.php?did=358899050000022";

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void drawerListsTheGroupsRefreshesAndATapMonitorsTheDevice() throws Exception {
		loginOnMap(this, "alice@tracker.example", "alice1234", mapType);
		openDrawer(host);
		host.tap("app_dev_list_fragment_tutorial_image_view");	// first open: the tutorial over the list
		String list = host.text();
		assertTrue(list, list.contains("Family | [1/2] | 01 | Bike | 358899050000021 | Online | 02 | Dog collar | 358899050000022 | Offline | Work | [0/1]"));
		assertFalse(list, list.contains("000000000000000"));	// the all-zero "_empty" entry is dropped

		// A pull on the list and the refresh button each ask for the list again (the legacy QyjQueryGps).
		assertEquals(1, count(server, LIST));	// at login
		server.device("358899050000022").put("name", "Dog tag");	// renamed meanwhile
		host.drag("app_dev_list_pull_to_refresh_expandable_list_view", 300);
		await(host, server, LIST, 2);
		assertTrue(host.text().contains("02 | Dog tag | 358899050000022"));
		host.tap("app_dev_list_refresh");
		await(host, server, LIST, 3);
		assertEquals(3, count(server, LIST));
		assertEquals(str(R.string.str_app_main_device_list_refresh_succeed), ShadowToast.getTextOfLatestToast());

		host.tapRow("Dog tag");
		host.frames(400);
		assertFalse(drawer(host).isDrawerOpen(Gravity.START));
		assertEquals("Dog tag", title(host));
		host.waitFor(1000);
		assertTrue(count(server, DOG) > 0);

		// No reply: a tip, and the list stays.
		server.stop();
		openDrawer(host);
		host.tap("app_dev_list_refresh");
		Thread.sleep(1500);
		host.settle();
		assertEquals(str(R.string.str_app_main_device_list_refresh_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(host.text().contains("Dog tag"));
	}

	@Test
	public void searchFiltersByNameOrImeiAndATapMonitorsTheDevice() throws Exception {
		loginOnMap(this, "alice@tracker.example", "alice1234", mapType);
		openDrawer(host);
		host.tap("app_dev_list_linear_layout_my_ll_rl_sub_arrow_iv");
		host.type("app_device_search_edit", "50000023");
		assertTrue(host.text().contains("Old van | IMEI: 358899050000023  (Work)"));
		host.type("app_device_search_edit", "0000000000");	// the all-zero entry is never listed
		assertTrue(host.view("app_device_search_empty").isShown());
		host.type("app_device_search_edit", "COLL");
		String found = host.text();
		assertTrue(found, found.contains("Dog collar | IMEI: 358899050000022  (Family)"));
		assertFalse(found, found.contains("IMEI: 358899050000021"));	// not Bike

		host.tapRow("Dog collar");
		host.frames(400);
		assertFalse(drawer(host).isDrawerOpen(Gravity.START));
		assertEquals("Dog collar", title(host));
		host.waitFor(1000);
		assertTrue(count(server, DOG) > 0);
	}
}
