package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: automatic login, e-mail login, demo account, switch user, exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ServerJobs {
	private static final String ALICE = "alice@tracker.example";
	private static final String LOGIN_ALICE = "qmLogon.php?mrk=apk&pwd=alice1234&uid=alice%40tracker.example";

	/** First launch: through the tutorial to the login screen. */
	private void openLogin() throws Exception {
		assertTrue(tutorial() instanceof AppLogin);
	}

	/** Taps OK on the login screen and returns the tip it shows; the tip is closed. */
	private String loginTip(String usr, String passw) throws Exception {
		submitLogin(usr, passw);
		assertTrue(host.top() instanceof AppLogin);
		String tip = ((TextView) host.view("widget_custom_dialog_message")).getText().toString();
		host.tap("widget_custom_dialog_btn_positive");
		return tip;
	}

	private String edit(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	@Test public void loginWithEmailThenAColdStartLogsInByItselfWithTheStoredPassword() throws Exception {
		openLogin();
		submitLogin(ALICE, "alice1234");
		assertTrue(host.top() instanceof AppMain);
		assertEquals(LOGIN_ALICE, server.requests.get(0));
		assertTrue(host.text().contains("Bike"));

		server.requests.clear();
		assertTrue(host.restart() instanceof AppMain);
		assertEquals(LOGIN_ALICE, server.requests.get(0));
		// The device list follows the login; the downloads that the login starts may come between.
		assertTrue(server.requests.toString(), server.requests.contains("getDevAll.php?uid=alice%40tracker.example"));
		assertTrue(host.text().contains("Bike"));
	}

	@Test public void storedLoginThatTheServerRefusesShowsWhyAndOpensTheLogin() throws Exception {
		openLogin();
		submitLogin(ALICE, "alice1234");
		server.user(ALICE).put("pwd", "changed99");

		host.restart();
		assertTrue(host.text().endsWith("[dialog]Wrong password. | OK |"));
		assertTrue(host.tap("widget_custom_dialog_btn_positive") instanceof AppLogin);
		assertEquals(ALICE, edit("login_usr_input_account"));
	}

	@Test public void loginChecksTheInputAndShowsTheServersReasons() throws Exception {
		openLogin();
		assertEquals("Please enter a valid e-mail.", loginTip("", "alice1234"));
		assertEquals("Please enter a valid e-mail.", loginTip("alice@tracker", "alice1234"));
		assertEquals("The password must be 6 to 16 characters.", loginTip(ALICE, ""));
		assertEquals("The password must be 6 to 16 characters.", loginTip(ALICE, "alice"));
		assertEquals("The password must be 6 to 16 characters.", loginTip(ALICE, "alice1234alice123"));
		assertTrue(server.requests.isEmpty());

		assertEquals("The account does not exist.", loginTip("bob@tracker.example", "alice1234"));
		assertEquals("Wrong password.", loginTip(ALICE, "alice12345"));
		server.user(ALICE).put("locked", true);
		assertEquals("The account is locked.", loginTip(ALICE, "alice1234"));
		assertEquals(3, server.requests.size());

		// A busy server (err 51000) gets the same login again.
		server.user(ALICE).put("locked", false);
		server.user(ALICE).put("busy", true);
		server.requests.clear();
		submitLogin(ALICE, "alice1234");
		assertTrue(host.top() instanceof AppMain);
		assertEquals(LOGIN_ALICE, server.requests.get(0));
		assertEquals(LOGIN_ALICE, server.requests.get(1));
	}

	@Test public void switchUserOpensTheLoginAndTheDemoButtonLogsInTheDemoAccount() throws Exception {
		openLogin();
		submitLogin(ALICE, "alice1234");
		host.tap("app_main_btn_title_left");
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		assertTrue(host.text().contains("Switch user"));
		assertTrue(host.tap("app_setting_items_refresh_new_usr_layout") instanceof AppLogin);
		assertEquals(ALICE, edit("login_usr_input_account"));
		assertEquals("alice1234", edit("login_usr_password_input_val"));

		// The demo account came with the config download after alice's login.
		server.requests.clear();
		assertEquals("Demo account", edit("login_button_act_trial"));
		assertTrue(host.tap("login_button_act_trial") instanceof AppMain);
		assertEquals("qmLogon.php?mrk=apk&pwd=demo1234&uid=demo%40tracker.example", server.requests.get(0));
		assertTrue(host.text().contains("Demo car"));
	}

	@Test public void exitFromTheDrawerOrBackTwiceWithinThreeSecondsClosesTheApp() throws Exception {
		openLogin();
		submitLogin(ALICE, "alice1234");
		host.tap("app_main_btn_title_left");
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_exit");
		assertNull(host.top());

		// The presses come straight from the key, as the 3 s count runs on the real clock.
		Activity main = host.restart();
		main.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3500);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		Thread.sleep(100);
		main.onBackPressed();
		assertNull(host.settle());
	}
}
