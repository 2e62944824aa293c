package com.ixdevel.tracker;

import static com.ixdevel.tracker.DeviceListJobsTest.loginOnMap;
import static com.ixdevel.tracker.DeviceListJobsTest.openDrawer;
import static com.ixdevel.tracker.DeviceListJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone position, the device/phone toggle and navigation with a map app on the Google and on the Baidu map. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapToolsJobsTest extends ServerJobs {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> mapTypes() {
		return Arrays.asList(new Object[] {"google"}, new Object[] {"baidu"});
	}

	private final String mapType;

	public MapToolsJobsTest(String mapType) {
		this.mapType = mapType;
	}

	private GoogleMap googleMap() {
		return ((SupportMapFragment) ((AppMain) host.top()).getSupportFragmentManager().findFragmentById(R.id.app_main_google_maps_view)).getMap();
	}

	/** A finger tap on the shown map at this point. */
	private void tapMap(double lat, double lng) throws Exception {
		if ("google".equals(mapType)) {
			googleMap().performClick(new com.google.android.gms.maps.model.LatLng(lat, lng));
		} else {
			MapView v = (MapView) host.view("app_main_baidu_maps_view");
			Point p = v.getMap().getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(lat, lng));
			long t = android.os.SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		}
		host.settle();
	}

	/** The shown map's centre as "lat,lng" rounded to 3 decimals. */
	private String centre() {
		double lat, lng;
		if ("google".equals(mapType)) {
			lat = googleMap().getCameraPosition().target.latitude;
			lng = googleMap().getCameraPosition().target.longitude;
		} else {
			com.baidu.mapapi.model.LatLng c = ((MapView) host.view("app_main_baidu_maps_view")).getMap().getMapStatus().target;
			lat = c.latitude;
			lng = c.longitude;
		}
		return String.format(java.util.Locale.ROOT, "%.3f,%.3f", lat, lng);
	}

	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private void install(String packageName) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	private static final String DEVICE = "31.235,121.476";

	@Test
	public void myLocationButtonPansToThePhoneAndBackToTheDevice() throws Exception {
		AppHost.phoneAt(31.2290, 121.4690);
		loginOnMap(this, "alice@tracker.example", "alice1234", mapType);
		host.waitFor(1000);
		assertEquals("Bike", title(host));
		assertEquals(DEVICE, centre());

		host.tap("app_map_view_btn_my_location");
		assertEquals(str(R.string.str_app_main_title_my_position), title(host));
		// The location stand-in's fix, shown as it is on the Baidu map and in GCJ-02 on the Google map.
		assertEquals("google".equals(mapType) ? "31.223,121.463" : "31.229,121.469", centre());

		host.tap("app_map_view_btn_my_location");
		assertEquals("Bike", title(host));
		assertEquals(DEVICE, centre());
	}

	@Test
	public void zoomInIsDisabledAtTheClosestLevelAndZoomOutEnablesItAgain() throws Exception {
		loginOnMap(this, "alice@tracker.example", "alice1234", mapType);
		View in = host.view("app_map_view_bt_zoom_up");
		for (int i = 0; i < 30 && in.isEnabled(); i++)
			host.tap("app_map_view_bt_zoom_up");
		assertFalse(in.isEnabled());
		host.tap("app_map_view_bt_zoom_down");
		assertTrue(in.isEnabled());
	}

	@Test
	public void toggleWithoutAPhoneFixIsHarmlessAndAnExpiredDeviceIsRefused() throws Exception {
		loginOnMap(this, "alice@tracker.example", "alice1234", mapType);
		host.waitFor(1000);
		host.tap("app_map_view_btn_my_location");
		assertEquals(str(R.string.str_app_main_title_my_position), title(host));
		assertEquals(DEVICE, centre());
		// Taps on the device marker and on the map show info windows; with no phone marker nothing breaks.
		for (int i = 0; i < 2; i++)
			tapMap(31.235, 121.476);
		for (int i = 0; i < 2; i++)
			tapMap(31.20, 121.40);
		assertTrue(host.top() instanceof AppMain);

		openDrawer(host);
		host.tapRow("Work");
		host.tapRow("Old van");
		host.frames(400);
		host.tap("app_map_view_btn_my_location");
		assertTrue(host.text(), host.text().endsWith("[dialog]" + str(R.string.str_msg_dlg_expire) + " | OK |"));
		assertEquals("Old van", title(host));
	}

	@Test
	public void navigateOpensTheMarketOrARouteInTheInstalledMapApp() throws Exception {
		loginOnMap(this, "alice@tracker.example", "alice1234", mapType);
		host.waitFor(1000);
		// No known map app: one entry, which opens the market page of the shown map's app.
		host.tap("app_map_view_btn_navi");
		String market = "google".equals(mapType) ? "Google Map(Download)" : "百度地图（需下载）";
		assertTrue(host.text(), host.text().endsWith("[dialog]" + str(R.string.choose_app_navi) + " | " + market + " | Cancel |"));
		host.tapText(market);
		assertEquals("market://details?id=" + ("google".equals(mapType) ? "com.google.android.apps.maps" : "com.baidu.BaiduMap"),
				host.foreign.get(0).getDataString());

		install("com.baidu.BaiduMap");
		host.tap("app_map_view_btn_navi");
		assertTrue(host.text(), host.text().endsWith("| 百度地图 | Cancel |"));
		host.tapText("百度地图");	// no phone fix yet: no route
		assertEquals(1, host.foreign.size());

		AppHost.phoneAt(31.2290, 121.4690);
		host.waitFor(6000);
		host.tap("app_map_view_btn_navi");
		host.tapText("百度地图");
		android.content.Intent route = host.foreign.get(1);
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertTrue(route.getDataString(), route.getDataString().startsWith(
				"bdapp://map/direction?origin=latlng:31.229,121.469|name:我的位置&destination=latlng:31.235000610351562,121.47599792480469|"));
	}

	@Test
	public void mapTapsAndPhoneFixesBeforeAnyDeviceIsMonitoredDoNotCrash() throws Exception {
		AppHost.phoneAt(31.2290, 121.4690);
		server.user("demo@tracker.example").getJSONArray("groups").getJSONObject(0).getJSONArray("devices").clear();
		loginOnMap(this, "demo@tracker.example", "demo1234", mapType);
		host.waitFor(11000);	// two phone fixes
		for (int i = 0; i < 2; i++)
			tapMap(31.20, 121.40);
		double[] phone = "google".equals(mapType) ? new double[] {31.22286, 121.46252} : new double[] {31.229, 121.469};
		for (int i = 0; i < 2; i++)
			tapMap(phone[0], phone[1]);	// the phone marker
		host.tap("app_map_view_btn_my_location");
		host.tap("app_map_view_btn_navi");
		assertTrue(host.top() instanceof AppMain);
		assertEquals(str(R.string.app_name), title(host));
		assertEquals(null, host.dialog());
	}
}
