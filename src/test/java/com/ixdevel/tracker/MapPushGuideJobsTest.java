package com.ixdevel.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Map type, push schedule, offline maps, introduction; the refresh-interval screen started by intent. */
@RunWith(RobolectricTestRunner.class)
public class MapPushGuideJobsTest extends ServerJobs {
	private static final String ALICE = "alice@tracker.example";

	/** From the map: the drawer, then its settings button; returns AppSettingItems. */
	private void settings() throws Exception {
		DeviceListJobsTest.openDrawer(host);
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		assertTrue(host.top() instanceof AppSettingItems);
	}

	private AppContext app() {
		return (AppContext) host.top().getApplication();
	}

	@Test public void theMapTypePickedInTheSettingsIsSavedAndTheMapSwitches() throws Exception {
		login(ALICE, "alice1234");
		// An English phone with Play services starts on the Google map.
		assertTrue(host.view("app_main_google_maps_view").isShown());
		settings();
		host.tap("app_setting_items_map_type_layout");
		assertEquals(View.VISIBLE, host.view("app_setting_items_map_type_google_img").getVisibility());
		host.tap("app_setting_items_map_type_baidu_layout");
		assertTrue(host.text(), host.text().contains("Map type | Baidu Map"));
		host.tap("app_setting_items_button_exit");
		assertTrue(host.view("app_main_baidu_maps_view").isShown());
		assertEquals(1, app().readUsrCfg(ALICE).m_mapType);

		// The next start keeps it.
		host.restart();
		assertTrue(host.view("app_main_baidu_maps_view").isShown());
		settings();
		host.tap("app_setting_items_map_type_layout");
		host.tap("app_setting_items_map_type_google_layout");
		host.tap("app_setting_items_button_exit");
		assertTrue(host.view("app_main_google_maps_view").isShown());
		assertEquals(2, app().readUsrCfg(ALICE).m_mapType);
	}

	@Test public void thePushScheduleIsStoredAndHandedToThePushServiceAtTheNextLogin() throws Exception {
		login(ALICE, "alice1234");
		assertEquals("1ff16a074eeb41637eb0964f6c9813f1", JPushInterface.getAlias());
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)), JPushInterface.getPushDays());
		settings();
		assertTrue(host.text().contains("Push alerts | On"));
		host.tap("app_setting_items_push_layout");

		// Enabled with no weekday: refused.
		for (int i = 0; i < 7; i++)
			((CheckBox) host.view("app_setting_push_week_" + i)).setChecked(false);
		host.tap("app_setting_push_button_save");
		assertNotNull(host.dialog());
		host.back();
		assertTrue(host.top() instanceof AppSettingPush);

		// Monday to Friday, 06:00 to 07:00.
		for (int i = 1; i <= 5; i++)
			host.tap("app_setting_push_week_" + i);
		host.tap("app_setting_push_hour_start");
		host.tapRow("06:00");
		host.tap("app_setting_push_hour_end");
		host.tapRow("07:00");
		host.tap("app_setting_push_button_save");
		assertTrue(host.top() instanceof AppSettingItems);
		assertEquals(0x111110, app().readUsrCfg(ALICE).pushSetting.m_iWeekBit);

		host.restart();
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5)), JPushInterface.getPushDays());
		assertArrayEquals(new int[] {6, 7}, JPushInterface.getPushHours());
		assertEquals("1ff16a074eeb41637eb0964f6c9813f1", JPushInterface.getAlias());

		// Disabled: the fixed alias, from the next login on.
		settings();
		host.tap("app_setting_items_push_layout");
		host.tap("app_setting_push_enable");
		assertEquals(View.GONE, host.view("app_setting_push_details_layout").getVisibility());
		host.tap("app_setting_push_button_save");
		assertTrue(host.text().contains("Push alerts | Off"));
		assertEquals("1ff16a074eeb41637eb0964f6c9813f1", JPushInterface.getAlias());
		host.restart();
		assertEquals("IXDEVEL_KEELIN", JPushInterface.getAlias());
	}

	private int titleImage() {
		return shadowOf(((ImageButton) host.view("app_main_btn_title_left")).getDrawable()).getCreatedFromResId();
	}

	@Test public void offlineCityMapsAreDownloadedUpdatedAndDeleted() throws Exception {
		login(ALICE, "alice1234");
		assertEquals(R.drawable.btn_title_list, titleImage());
		settings();
		assertEquals(View.GONE, host.view("app_setting_items_offline_map_new_img").getVisibility());
		host.tap("app_setting_items_offline_map_layout");

		// Nothing stored: the cities, popular ones and provinces.
		assertTrue(host.view("app_setting_offline_map_city_layout").isShown());
		String text = host.text();
		assertTrue(text, text.contains("Popular cities | Beijing | 42.0M | Shanghai | 38.0M") && text.contains("All cities | Beijing | 42.0M | Guangdong"));
		host.tapRow("Guangdong");
		host.press("Shenzhen");
		host.tap("app_setting_offline_map_tab_down");
		assertTrue(host.text(), host.text().contains("Shenzhen | 27.0M | Downloading"));
		host.waitFor(12 * MKOfflineMap.STEP_MS);
		assertTrue(host.text(), host.text().contains("Shenzhen | 27.0M | Up to date"));

		// The server publishes a newer Shenzhen: the badges of the settings and, from the next login, of the title button.
		MKOfflineMap.publishUpdate("Shenzhen");
		host.back();
		assertEquals(View.VISIBLE, host.view("app_setting_items_offline_map_new_img").getVisibility());
		host.restart();
		assertEquals(R.drawable.btn_title_list_new_tip, titleImage());
		settings();
		host.tap("app_setting_items_offline_map_layout");
		assertTrue(host.text(), host.text().contains("Shenzhen | 27.0M | Update available"));
		host.tap("local_map_download_list_city_info_all");
		host.tap("local_map_download_list_city_download");
		host.waitFor(12 * MKOfflineMap.STEP_MS);
		assertTrue(host.text(), host.text().contains("Shenzhen | 27.0M | Up to date"));

		host.tap("local_map_download_list_city_delete");
		assertEquals("City map deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(host.text(), host.text().contains("No offline map downloaded yet") && !host.text().contains("Shenzhen"));
	}

	@Test public void theIntroductionShowsFourPagesAndTheLastReturns() throws Exception {
		login(ALICE, "alice1234");
		settings();
		host.tap("app_setting_items_introduce_layout");
		assertTrue(host.top() instanceof AppGuide);
		for (int page = 2; page <= 4; page++)
			host.swipe("app_guide_pager");
		assertEquals(3, ((android.support.v4.view.ViewPager) host.view("app_guide_pager")).getCurrentItem());
		host.tap("button_entry_main");
		assertTrue(host.top() instanceof AppSettingItems);
	}

	@Test public void theRefreshIntervalScreenStartedByIntentStoresThePickedInterval() throws Exception {
		login(ALICE, "alice1234");
		host.top().startActivity(new Intent(host.top(), AppSettingInterval.class));
		host.settle();
		assertEquals(View.VISIBLE, host.view("app_setting_items_interval_sec_20_img").getVisibility());
		host.tap("app_setting_items_interval_sec_30_layout");
		assertTrue(host.top() instanceof AppMain);
		assertEquals(30, app().readUsrCfg(ALICE).timerDuration);
	}
}
