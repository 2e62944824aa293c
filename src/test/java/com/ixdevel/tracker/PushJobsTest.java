package com.ixdevel.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.melvirex.PushViewBaidu;
import com.melvirex.PushViewGoogle;
import com.melvirex.pushHistoryList;
import com.melvirex.pushMsgDetails;
import com.taltarex.contxt;
import com.util.pushMsg;
import com.zalneren.DbManger;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Push receipt, the Notify tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")	// a tall screen: the Notify tab shows all its messages
public class PushJobsTest extends ServerJobs {
	private static final String OLGA = "olga@tracker.example";

	private static String utc(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/**
	 * The push service delivers a notification addressed to this alias, as the tracker server sends an alarm of
	 * Olga's account: the extras name the device, the UTC time and the position (WGS-84, none when lat is null).
	 */
	private boolean push(String alias, String text, String lat, String lng, long time) throws Exception {
		String extras = "{\"time\":\"" + utc(time) + "\",\"mt\":\"1\",\"dname\":\"Olga car\""
				+ (lat == null ? "" : ",\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"") + ",\"alias\":\"[\\\"" + OLGA + "\\\"]\"}";
		boolean delivered = JPushInterface.deliver(RuntimeEnvironment.getApplication(), alias, text, extras);
		host.settle();
		return delivered;
	}

	private static List<Notification> shown() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static List<pushMsg> stored() {
		DbManger db = new DbManger(RuntimeEnvironment.getApplication());
		List<pushMsg> msgs = db.queryMsg(OLGA);
		db.close();
		return msgs;
	}

	/** The local time that a screen shows for a UTC time. */
	private static String local(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time / 1000 * 1000));
	}

	@Test public void pushReachesOnlyTheRegisteredAliasIsStoredAndOpensTheScreenForItsPosition() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		login(OLGA, "olga1234");
		// The app registered the MD5 of the account as its alias; a push to another account's alias does not come.
		String alias = contxt.MD5(OLGA);
		assertEquals(alias, JPushInterface.getAlias());
		assertFalse(push(contxt.MD5("alice@tracker.example"), "SOS alarm", "31.2304", "121.4737", System.currentTimeMillis()));
		assertEquals(0, shown().size());

		// Inside China: the Baidu map.
		long t = System.currentTimeMillis() - 60000;
		assertTrue(push(alias, "SOS alarm", "31.2304", "121.4737", t));
		assertEquals("SOS alarm", shadowOf(shown().get(0)).getContentText().toString());
		assertEquals(1, stored().size());
		assertTrue(host.openNotification() instanceof PushViewBaidu);
		assertEquals("Alarm | Olga car | " + local(t) + " | SOS alarm |", host.text());
		host.back();

		// Outside China, with Play services: the Google map, the message in the marker's window.
		assertTrue(push(alias, "Speeding", "52.52", "13.405", t));
		assertTrue(host.openNotification() instanceof PushViewGoogle);
		Field map = PushViewGoogle.class.getDeclaredField("m_gMapView"), window = GoogleMap.class.getDeclaredField("m_infoView");
		map.setAccessible(true);
		window.setAccessible(true);
		View info = (View) window.get(map.get(host.top()));
		assertEquals("Speeding", ((TextView) info.findViewById(R.id.push_marker_popup_content_txt_val)).getText().toString());
		host.back();

		// No position: the plain message screen.
		assertTrue(push(alias, "Low battery", null, null, t));
		assertTrue(host.openNotification() instanceof pushMsgDetails);
		assertEquals("Alarm | Device | Olga car | Time | " + local(t) + " | Low battery |", host.text());
		host.back();

		// Opened means read; the list of the stored messages, started by intent, shows all three.
		for (pushMsg m : stored())
			assertEquals(pushMsg.STATUS_READED, m.m_iStatus);
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), pushHistoryList.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", 2).putExtra("loginUsr", OLGA));
		assertTrue(host.settle() instanceof pushHistoryList);
		assertEquals(3, ((ListView) host.view("push_history_list_listView")).getCount());
	}

	private int badge() {
		return shadowOf(host.view("notify").getBackground()).getCreatedFromResId();
	}

	/** The unread dot of the Notify tab's row that shows this text. */
	private View dot(String text) {
		ListView list = (ListView) host.top().findViewById(R.id.app_more_info_tab_push_pull_to_refresh_list_view).findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.push_history_item_content_textView);
			if (content != null && text.equals(content.getText().toString()))
				return list.getChildAt(i).findViewById(R.id.push_history_item_read_flag_LinearLayout);
		}
		throw new AssertionError("no row " + text + " in " + host.text());
	}

	@Test public void notifyTabListsTheMessagesNewestFirstOpensMarksDeletesAndClearsThem() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		login(OLGA, "olga1234");
		// The car's service ends in 20 days: 5 s after the list the expiry reminder is written.
		Thread.sleep(6000);
		host.settle();
		String alias = contxt.MD5(OLGA);
		long t = System.currentTimeMillis();
		push(alias, "SOS alarm", "31.2304", "121.4737", t - 600000);
		push(alias, "Low battery", null, null, t - 300000);
		host.tap("app_main_btn_title_right");
		host.tap("notify_layout");
		host.frames(400);
		String text = host.text();
		assertTrue(text, text.contains("| 1 | Service expiry reminder |"));
		assertTrue(text, text.contains("| 2 | Olga car | " + local(t - 300000) + " | Low battery | 3 | Olga car | " + local(t - 600000) + " | SOS alarm |"));
		assertEquals(View.VISIBLE, dot("Low battery").getVisibility());
		assertEquals(R.drawable.new_moreinfotab_notify_press, badge());

		// A tap opens the message and marks it read.
		assertTrue(host.tapRow("Low battery") instanceof pushMsgDetails);
		host.back();
		assertEquals(View.GONE, dot("Low battery").getVisibility());
		assertEquals(View.VISIBLE, dot("SOS alarm").getVisibility());
		assertTrue(host.tapRow("SOS alarm") instanceof PushViewBaidu);
		host.back();
		assertEquals(R.drawable.moreinfotab_notify_press, badge());
		assertTrue(host.tapRow("Service expiry reminder") instanceof ExpireRecord);
		host.back();

		// A push that comes while the tab is shown joins the list, unread.
		push(alias, "Power cut", null, null, t);
		assertTrue(host.text(), host.text().contains("| 2 | Olga car | " + local(t) + " | Power cut |"));
		assertEquals(R.drawable.new_moreinfotab_notify_press, badge());

		// Long press: delete one, then clear all (the reminder with them).
		host.holdRow("Power cut");
		host.tapText("Delete");
		assertEquals(2, stored().size());
		assertTrue(host.text(), host.text().contains("| 2 | Olga car | " + local(t - 300000) + " | Low battery |"));
		host.holdRow("Low battery");
		host.tapText("Clear all");
		assertNull(stored());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "expire.push").exists());
		text = host.text();
		assertTrue(text, text.contains("| None |") && !text.contains("Low battery") && !text.contains("Service expiry reminder"));
	}
}
