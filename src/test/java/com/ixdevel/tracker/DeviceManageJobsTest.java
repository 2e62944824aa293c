package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvovia.EditOneLineDlg;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rename a device or move it to another group; add, rename and delete a group; add a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")	// a tall screen: the device lists show all their rows
public class DeviceManageJobsTest extends ServerJobs {
	private static final String BOB = "bobby@tracker.example";

	/** Logs in as Bob and opens AppDevManage from the drawer's button; returns what it shows. */
	private String manage() throws Exception {
		login(BOB, "bob12345");
		DeviceListJobsTest.openDrawer(host);
		assertTrue(host.tap("app_dev_list_linear_layout_below_sub_rl_sub_ll_buttom_bar_edit") instanceof AppDevManage);
		return host.text();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types the name into the one-line editor and taps its OK button. */
	private void enter(String name) throws Exception {
		host.type("dialogEdit", name);
		host.tap("dialogRightBtn");
	}

	/** The tip shows this text; OK closes it. */
	private void tip(String text) throws Exception {
		assertEquals(text, RegisterJobsTest.tipText());
		host.tap("widget_custom_dialog_btn_positive");
	}

	private long sent(String name) {
		synchronized (server) {
			return server.requests.stream().filter(r -> r.startsWith(name + "?")).count();
		}
	}

	/** The server's groups of Bob's, each with its devices. */
	private String groups() {
		StringBuilder sb = new StringBuilder();
		for (Object o : server.user(BOB).getJSONArray("groups"))
			sb.append(((JSONObject) o).getString("name")).append(((JSONObject) o).getJSONArray("devices")).append(' ');
		return sb.toString().trim();
	}

	private String field(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	@Test
	public void renameAndMoveADeviceThenTheDrawerShowsBoth() throws Exception {
		assertEquals("Manage devices | Home | [0/2] | Office | [0/1] | Back |", manage());
		host.tapRow("Home");
		assertTrue(host.tapRow("Blue van") instanceof AppDevOptMenuDlg);	// more than one group: the menu
		assertTrue(host.tap("app_dev_opt_menu_dlg_rl_ll_modify_rl") instanceof EditOneLineDlg);
		enter("");
		tip(str(R.string.str_app_manage_edit_dev_name_tip));
		assertEquals(0, sent("qmSetDevInf.php"));

		host.tapRow("Blue van");
		host.tap("app_dev_opt_menu_dlg_rl_ll_modify_rl");
		enter("Green van");
		assertEquals("Green van", server.device("358899050000092").getString("name"));
		assertTrue(host.text(), host.text().contains("02 | Green van | 358899050000092"));

		host.tapRow("Green van");
		host.tap("app_dev_opt_menu_dlg_rl_ll_move_rl");
		assertTrue(host.tapRow("Office") instanceof AppDevManage);
		assertEquals("Home[\"358899050000091\"] Office[\"358899050000093\",\"358899050000092\"]", groups());
		String list = host.text();
		assertTrue(list, list.contains("Home | [0/1] | 01 | Red car | 358899050000091 | Offline | Office | [0/2] |"));

		assertTrue(host.tap("app_dev_manage_button_exit") instanceof AppMain);
		host.tapRow("Office");
		list = host.text();
		assertTrue(list, list.contains("Home | [0/1] | 01 | Red car | 358899050000091 | Offline | Office | [0/2] | 01 | Scooter | 358899050000093 | Offline | 02 | Green van | 358899050000092 | Offline |"));
	}

	/** From AppDevManage: the group editor, past its first-open tutorial. */
	private void groupEditor() throws Exception {
		manage();
		assertTrue(host.tap("app_dev_manage_imageButton_left") instanceof AppDevManageGroup);
		host.tap("app_dev_manage_group_tutorial_image_view");
	}

	@Test
	public void addRenameAndDeleteAGroup() throws Exception {
		groupEditor();
		assertEquals("Edit group | Add group | Home | Office |", host.text());
		host.tap("app_dev_manage_group_sub_rl_ll_add_rl");
		enter("Garage");
		assertEquals("Edit group | Add group | Home | Office | Garage |", host.text());

		host.swipeRow("Garage", "swipe_item_right_sub_ll_left");	// the swipe uncovers rename and delete
		assertEquals("Garage", field("dialogEdit"));
		enter("Shed");
		assertEquals("Edit group | Add group | Home | Office | Shed |", host.text());	// and the buttons are hidden again

		host.swipeRow("Shed", "swipe_item_right_sub_ll_right");	// no confirmation
		assertEquals("Edit group | Add group | Home | Office |", host.text());
		assertEquals("Home[\"358899050000091\",\"358899050000092\"] Office[\"358899050000093\"]", groups());
		assertEquals(3, sent("qmSetJoin.php"));
	}

	@Test
	public void anEmptyGroupNameIsRefusedAndTheServersRefusalsTip() throws Exception {
		groupEditor();
		host.tap("app_dev_manage_group_sub_rl_ll_add_rl");
		enter("");
		tip(str(R.string.str_edit_one_line_title_edit_group_tip));
		assertEquals(0, sent("qmSetJoin.php"));

		host.tap("app_dev_manage_group_sub_rl_ll_add_rl");
		enter("Home");	// the name is taken
		tip(str(R.string.str_app_manage_group_name_add_failure));
		host.swipeRow("Office", "swipe_item_right_sub_ll_left");
		enter("Home");
		tip(str(R.string.str_app_manage_group_name_update_failure));
		host.swipeRow("Office", "swipe_item_right_sub_ll_right");	// it holds a device
		tip(str(R.string.str_app_manage_group_name_del_failure));
		assertEquals(3, sent("qmSetJoin.php"));
		assertEquals("Edit group | Add group | Home | Office |", host.text());
	}

	/** From AppDevManage: the screen that adds a device. */
	private void register() throws Exception {
		manage();
		assertTrue(host.tap("app_dev_manage_imageButton_right") instanceof AppDevRegister);
	}

	@Test
	public void addADeviceByItsQrCodeThenTheMapListsIt() throws Exception {
		register();
		assertTrue(host.tap("app_dev_register_imageButton_right") instanceof CaptureActivity);	// after the camera permission
		assertTrue(RegisterJobsTest.scanQrCode(host, "{\"imei\":\"358899050000095\",\"key\":\"A1B2C3\"}") instanceof AppDevRegister);
		assertEquals("358899050000095", field("app_new_dev_register_sub_ed_imei"));
		assertEquals("A1B2C3", field("app_new_dev_register_sub_ed_code"));

		assertTrue(host.tap("app_dev_register_button_submit") instanceof AppMain);	// every other screen closes
		assertEquals(str(R.string.str_usr_register_msg_success), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.characteristic_tips), RegisterJobsTest.tipText());
		assertTrue(host.text(), host.text().contains("Home | [0/3] | 01 | Red car | 358899050000091 | Offline | 02 | Blue van | 358899050000092 | Offline | 03 | New tracker | 358899050000095 |"));
		assertEquals("Home[\"358899050000091\",\"358899050000092\",\"358899050000095\"] Office[\"358899050000093\"]", groups());
	}

	@Test
	public void addADeviceChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
		register();
		String[][] cases = {
				{"35889905000009", "A1B2C3", str(R.string.str_dev_register_err_imei)},
				{"358899050000095", "A1B2C", str(R.string.str_dev_register_err_activate_code)},
				{"358899050000095", "A1B2C4", "The activation code is wrong."},
				{"358899050000021", "A1B2C3", "This device already belongs to an account."},
				{"358899050000099", "A1B2C3", str(R.string.error_unknown)}};	// an unknown device: err 2, which has no text of its own
		for (String[] c : cases) {
			host.type("app_new_dev_register_sub_ed_imei", c[0]);
			host.type("app_new_dev_register_sub_ed_code", c[1]);
			host.tap("app_dev_register_button_submit");
			tip(c[2]);
		}
		assertEquals(3, sent("qmRegDev.php"));
		assertTrue(host.top() instanceof AppDevRegister);
		assertEquals("Home[\"358899050000091\",\"358899050000092\"] Office[\"358899050000093\"]", groups());
	}
}
