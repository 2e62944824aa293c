package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.Tencent;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QQ sign-in, binding it to an account, my account. */
@RunWith(RobolectricTestRunner.class)
public class OpenLoginJobsTest extends ServerJobs {
	/** From the first launch to AppLogin, then the QQ button; the Tencent sign-in waits for the user. */
	private void tapQq() throws Exception {
		tutorial();
		host.tap("relativelayout_usr_sub_act_btn_connect_qq");
	}

	private void qqLogin(String openId, String nickname) throws Exception {
		tapQq();
		assertTrue(Tencent.completeLogin(openId, nickname, "http://pic.example/" + openId + ".png"));
		host.settle();
	}

	private void bind(String usr, String pwd) throws Exception {
		host.type("app_input_account_ed_account", usr);
		host.type("app_input_account_ed_password", pwd);
		host.tap("app_input_account_button_bind");
	}

	/** The fields of the last request to this endpoint. */
	private JSONObject lastRequest(String name) {
		for (int i = server.requests.size() - 1; i >= 0; i--) {
			String r = server.requests.get(i);
			if (r.startsWith(name + "?")) {
				JSONObject f = new JSONObject();
				for (String kv : r.substring(name.length() + 1).split("&"))
					f.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
				return f;
			}
		}
		return null;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test public void qqSignInSendsTheOpenLoginAndAsksAnUnboundOneForAnAccount() throws Exception {
		qqLogin("QQ-1001", "Lily");

		JSONObject r1 = lastRequest("qmLogon.php");
		assertEquals("Q", r1.getString("type"));
		JSONObject open = JSON.parseObject(r1.getString("open"));
		assertEquals("QQ-1001", open.getString("id"));
		assertEquals("Lily", open.getString("name"));
		assertEquals("http://pic.example/QQ-1001.png", open.getString("pic"));
		assertTrue(host.top() instanceof AppInputAccount);
		assertTrue(host.text(), host.text().contains("[ Lily ]"));
	}

	@Test public void qqSignInCancelledOrFailedShowsATip() throws Exception {
		tapQq();
		assertTrue(Tencent.cancelLogin());
		host.settle();
		assertTrue(host.text(), host.text().contains(str(R.string.str_login_qq_has_cancel)));

		host.back();
		host.tap("app_main_btn_title_left");	// not logged in: back to AppLogin
		host.tap("relativelayout_usr_sub_act_btn_connect_qq");
		assertTrue(Tencent.failLogin(100044, "bad sign"));
		host.settle();
		assertTrue(host.text(), host.text().contains(str(R.string.str_login_qq_error) + "[100044, bad sign]"));
		assertNull(lastRequest("qmLogon.php"));
	}

	@Test public void bindingTheSignInLogsInAsTheAccountWithItsDevices() throws Exception {
		qqLogin("QQ-2002", "Bob");
		bind("alice@tracker.example", "alice1234");

		JSONObject r15 = lastRequest("qmBindUser.php");
		assertEquals("alice@tracker.example", r15.getString("uid"));
		assertEquals("alice1234", r15.getString("pwd"));
		assertEquals("Q", r15.getString("type"));
		assertEquals("QQ-2002", JSON.parseObject(r15.getString("open")).getString("id"));
		assertEquals(str(R.string.str_app_main_bind_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals("QQ-2002", JSON.parseObject(lastRequest("qmLogon.php").getString("open")).getString("id"));
		assertEquals("alice@tracker.example", lastRequest("getDevAll.php").getString("uid"));
		assertTrue(host.top() instanceof AppMain);
		assertTrue(host.text(), host.text().startsWith("Bike"));

		// The next start logs in again through the stored sign-in.
		server.requests.clear();
		host.restart();
		assertEquals("Q", lastRequest("qmLogon.php").getString("type"));
		assertTrue(host.text(), host.text().startsWith("Bike"));
	}

	@Test public void bindingRefusedOrDeclined() throws Exception {
		qqLogin("QQ-3003", "Carol");
		bind("alice@tracker.example", "wrong-pass");
		assertEquals(str(R.string.str_app_main_bind_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof AppInputAccount);

		// A malformed e-mail is refused on the screen, before any request.
		int sent = server.requests.size();
		bind("alice", "alice1234");
		assertTrue(host.text(), host.text().contains(str(R.string.str_msgdlg_login_usr_invalid)));
		assertEquals(sent, server.requests.size());
		host.back();

		// "Log in with another account" goes to AppLogin.
		assertTrue(host.tap("app_input_account_button_new_login") instanceof AppLogin);
	}

	private void emailLoginAndOpenMyAccount(String usr, String pwd) throws Exception {
		login(usr, pwd);
		host.tap("app_main_btn_title_left");
		host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_setting");
		host.tap("app_setting_items_my_account_layout");
	}

	private int badge() {
		ImageView v = (ImageView) host.view("app_setting_items_my_account_rl_login_type_icon_iv_ci");
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test public void myAccountShowsTheUserInfo() throws Exception {
		emailLoginAndOpenMyAccount("alice@tracker.example", "alice1234");

		assertTrue(host.top() instanceof AppSettingMyAccount);
		assertEquals("alice@tracker.example", lastRequest("qmGetUserInf.php").getString("uid"));
		String t = host.text();
		assertTrue(t, t.contains("Alice | ") && t.contains(str(R.string.str_account_auth_user)));
		assertTrue(t, t.contains("2024-05-20 09:30:00") && t.contains("13800000001"));
		assertEquals(R.drawable.login_type_icon_email, badge());
	}

	@Test public void myAccountBadgeOfAMobileSignInAndAnUnreachableServer() throws Exception {
		server.user("demo@tracker.example").put("type", "M");
		emailLoginAndOpenMyAccount("demo@tracker.example", "demo1234");
		assertEquals(R.drawable.login_type_icon_mobile, badge());

		server.stop();
		host.tap("app_setting_items_my_account_imageButton_right");
		assertTrue(host.text(), host.text().contains(str(R.string.str_msgdlg_account_invalid)));
	}
}
