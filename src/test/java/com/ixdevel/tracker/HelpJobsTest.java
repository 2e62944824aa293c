package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Check for a new version and update, feedback, about and developer mode, crash report; the login dialog that nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest extends ServerJobs {
	private static final String ERIN = "erin@tracker.example", APK = "V1.1.apk";
	private GreenMail mail;

	@Before public void startMail() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mail = AppHost.startMail();
	}

	@After public void stopMail() {
		mail.stop();
	}

	private static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** A tip dialog over the screen, as host.text() shows it. */
	private static String tip(String text) {
		return "[dialog]" + str(R.string.tips_title) + " | " + text;
	}

	private int resId(String idName) {
		return shadowOf(((ImageView) host.view(idName)).getDrawable()).getCreatedFromResId();
	}

	private void openSettings() throws Exception {
		DeviceListJobsTest.openDrawer(host);
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
	}

	/** Waits for the APK download (which starts after a second) and the installer intent that follows it. */
	private Intent installer() throws Exception {
		for (int i = 0; i < 100 && host.foreign.isEmpty(); i++) {
			Thread.sleep(50);
			host.settle();
		}
		assertEquals(1, host.foreign.size());
		return host.foreign.remove(0);
	}

	@Test
	public void newerVersionShowsBadgesThenDownloadsChecksAndInstalls() throws Exception {
		login(ERIN, "erin1234");
		// After the device list: the offer, and the red badges on the title button and the drawer's settings button.
		assertTrue(host.text(), host.text().endsWith(tip(str(R.string.str_app_update_new_version, "1.1")) + " | Update | Cancel |"));
		host.tapText("Cancel");
		assertEquals(R.drawable.btn_title_list_new_tip, resId("app_main_btn_title_left"));
		DeviceListJobsTest.openDrawer(host);
		assertEquals(R.drawable.btn_setting_new_ind, resId("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting_icon"));
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		assertTrue(host.view("app_setting_items_version_id_new_img").isShown());

		// The version row offers it again; the download is checked against the MD5 and handed to the installer.
		host.tap("app_setting_items_version_layout");
		assertTrue(host.top() instanceof AppSettingItems);
		host.tapText("Update");
		Intent install = installer();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath(), apk.getPath().endsWith("/Keelin/update/V1.1.apk"));
		assertEquals(1, DeviceListJobsTest.count(server, APK));
		assertTrue(host.top() instanceof AppSettingItems);

		// A file that already matches is not fetched again; a damaged one is.
		host.tap("app_setting_items_version_layout");
		host.tapText("Update");
		assertEquals(apk.getPath(), installer().getData().getPath());
		assertEquals(1, DeviceListJobsTest.count(server, APK));
		byte[] good = Files.readAllBytes(apk.toPath());
		Files.write(apk.toPath(), "damaged".getBytes());
		host.tap("app_setting_items_version_layout");
		host.tapText("Update");
		installer();
		assertEquals(2, DeviceListJobsTest.count(server, APK));
		assertEquals(new String(good), new String(Files.readAllBytes(apk.toPath())));

		// The next start, with the storage permission already given, checks at once and shows the same badges.
		host.restart();
		host.tapText("Cancel");
		DeviceListJobsTest.openDrawer(host);
		assertEquals(R.drawable.btn_setting_new_ind, resId("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting_icon"));
	}

	/** Waits for AppUpdate's tip (its worker thread starts after a second). */
	private String updateTip() throws Exception {
		for (int i = 0; i < 100 && host.dialog() == null; i++) {
			Thread.sleep(50);
			host.settle();
		}
		return host.text();
	}

	@Test
	public void noStorageOrADownloadThatDoesNotMatchItsChecksumIsNotInstalled() throws Exception {
		server.user(ERIN).getJSONObject("apk").put("checksum", "0123456789abcdef0123456789abcdef");
		login(ERIN, "erin1234");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.tapText("Update");
		assertTrue(updateTip().contains(tip(str(R.string.str_msgdlg_indicate_no_sdcard))));
		host.tapText("OK");
		assertTrue(host.top() instanceof AppMain);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openSettings();
		host.tap("app_setting_items_version_layout");
		host.tapText("Update");
		assertTrue(updateTip().contains(tip(str(R.string.str_app_setting_about_update_file_error))));
		assertTrue(host.foreign.isEmpty());
	}

	@Test
	public void withoutANewerVersionNoBadgeAndTheVersionRowSaysSo() throws Exception {
		login("alice@tracker.example", "alice1234");
		assertEquals(null, host.dialog());
		openSettings();
		assertFalse(host.view("app_setting_items_version_id_new_img").isShown());
		host.tap("app_setting_items_version_layout");
		assertTrue(host.text(), host.text().contains(tip(str(R.string.no_version_update))));
	}

	@Test
	public void feedbackNeedsContentAndIsMailedWithContactAndVersion() throws Exception {
		login(ERIN, "erin1234");
		host.tapText("Cancel");
		openSettings();
		host.tap("app_setting_items_feedback_layout");
		host.tap("app_setting_items_feedback_submit_button");
		assertTrue(host.text(), host.text().contains(tip(str(R.string.str_msgdlg_more_item_feedback_request_content))));
		assertEquals(0, mail.getReceivedMessages().length);
		host.back();

		host.type("app_setting_items_feedback_content_edit", "The map is slow at night");
		// The contact picked from the phone's contacts: all the numbers of that person.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		host.tap("app_setting_items_feedback_button_add_contact");
		assertEquals(Intent.ACTION_PICK, host.foreign.remove(0).getAction());
		shadowOf(host.top()).callOnActivityResult(1316, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("13800000009;02100000009;", ((EditText) host.view("app_setting_items_feedback_contact_edit")).getText().toString());
		host.tap("app_setting_items_feedback_submit_button");
		assertEquals(str(R.string.str_app_main_in_send_success), ShadowToast.getTextOfLatestToast());
		// To the feedback box, then once more to it with a copy to the second box.
		assertTrue(mail.waitForIncomingEmail(5000, 3));
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(3, received.length);
		assertEquals("Freeback from android app[ V1.0 ]", received[0].getSubject());
		assertEquals("feedback@mail.example", received[0].getFrom()[0].toString());
		assertEquals("copy@mail.example", received[2].getRecipients(Message.RecipientType.CC)[0].toString());
		String body = GreenMailUtil.getBody(received[0]);
		assertTrue(body, body.contains("The map is slow at night") && body.contains("13800000009;02100000009;") && body.contains(ERIN));
	}

	/** The phone's contacts: person 7 has two numbers. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() {
			return true;
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
			MatrixCursor c = new MatrixCursor(new String[] {phones ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.Contacts._ID});
			if (!phones)
				c.addRow(new Object[] {uri.getLastPathSegment()});
			else if ("7".equals(args[0])) {
				c.addRow(new Object[] {"13800000009"});
				c.addRow(new Object[] {"02100000009"});
			}
			return c;
		}

		@Override public String getType(Uri uri) {
			return null;
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aboutShowsTheVersionAndFourQuickTapsTurnOnTheCommandConsole() throws Exception {
		login(ERIN, "erin1234");
		host.tapText("Cancel");
		openSettings();
		host.tap("app_setting_items_about_layout");
		assertTrue(host.text(), host.text().contains("V1.0"));
		// Three quick taps arm it, but the fourth comes after the 4 s: a new round begins.
		View version = host.view("app_setting_items_about_sub_app_version_val");
		for (int i = 0; i < 3; i++)
			version.performClick();
		Thread.sleep(4300);
		version.performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host.top()).getBoolean(AppSettingAbout.IS_DEVELOPER, false));
		for (int i = 0; i < 3; i++)
			version.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.top()).getBoolean(AppSettingAbout.IS_DEVELOPER, false));

		host.back();
		host.tap("app_setting_items_button_exit");
		operate();
		assertTrue(host.text(), host.text().contains("| " + str(R.string.str_app_fragment_info_tab_opt_cmd) + " |"));
	}

	@Test
	public void uncaughtExceptionIsMailedAsACrashReport() throws Exception {
		host.launch();
		Thread crash = new Thread(() -> { throw new IllegalStateException("broken on purpose"); }, "worker");
		crash.start();
		crash.join();
		host.settle();
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Crash from android app[ V1.0 ]", received[0].getSubject());
		String body = GreenMailUtil.getBody(received[0]);
		assertTrue(body, body.contains("thread = worker") && body.contains("java.lang.IllegalStateException: broken on purpose"));
	}

	@Test
	public void loginDialogStartedByIntentChecksAndHandsTheLoginOn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLoginDialog.class);
		intent.putExtra("loginUsr", "erin@tracker.example");
		Activity dialog = host.start(intent);
		assertTrue(host.text(), host.text().contains("erin@tracker.example"));
		host.type("login_usr_password_input_val", "erin");
		host.tap("login_button_act_login");
		assertTrue(host.text(), host.text().contains(tip(str(R.string.str_msgdlg_login_passw_invalid))));
		host.back();
		host.type("login_usr_password_input_val", "erin1234");
		host.tap("login_button_act_login");
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals(AppMain.class.getName(), result.getComponent().getClassName());
		assertEquals("erin1234", result.getStringExtra("loginPassW"));
	}
}
