package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends ServerJobs {
	@Before
	public void setUp() throws Exception {
		tutorial();
	}

	private String field(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	/** The newest showing tip (message and OK); a choice sheet may lie over it. */
	static Dialog tip() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.widget_custom_dialog_message) != null)
				return shown.get(i);
		return null;
	}

	static String tipText() {
		return tip() == null ? null : ((TextView) tip().findViewById(R.id.widget_custom_dialog_message)).getText().toString();
	}

	private Activity ok() throws Exception {
		tip().findViewById(R.id.widget_custom_dialog_btn_positive).performClick();
		return host.settle();
	}

	private void fill(String account, String password, String confirm, String nick, String imei, String key) throws Exception {
		host.type("app_new_usr_register_sub_ed_account", account);
		host.type("app_new_usr_register_sub_ed_password", password);
		host.type("app_new_usr_register_sub_ed_verify_password", confirm);
		host.type("app_new_usr_register_sub_ed_name", nick);
		host.type("app_new_usr_register_sub_ed_imei", imei);
		host.type("app_new_usr_register_sub_ed_key", key);
	}

	/**
	 * On the scanner: the phone has a back camera, whose preview shows a frame of a QR code holding text (its
	 * luminance plane, white around black modules); returns the top screen after the scanner has read it.
	 */
	static Activity scanQrCode(AppHost host, String text) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CaptureActivity capture = (CaptureActivity) host.top();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_activity_preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		Field f = CaptureActivity.class.getDeclaredField("m_camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int qx = x - (size.width - qr.getWidth()) / 2, qy = y - (size.height - qr.getHeight()) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
				frame[y * size.width + x] = (byte) (dark ? 20 : 235);
			}
		shadowOf(camera).invokePreviewCallback(frame);
		return host.settle();
	}

	@Test
	public void registerNewUserWithTheDeviceQrCodeThenLoginIsFilled() throws Exception {
		assertTrue(host.tap("login_rl_ll_sub_register") instanceof AppUsrRegister);
		host.focus("app_new_usr_register_sub_ed_account");
		host.type("app_new_usr_register_sub_ed_account", "bob@tracker.example");
		host.focus("app_new_usr_register_sub_ed_password");
		assertTrue(server.requests.contains("yz.php?t=bob%40tracker.example"));
		assertNull(tip());
		host.type("app_new_usr_register_sub_ed_password", "bob12345");
		host.type("app_new_usr_register_sub_ed_verify_password", "bob12345");
		host.type("app_new_usr_register_sub_ed_name", "Bob");

		// The IMEI field offers scanning; the device has a back camera whose preview shows the box's QR code.
		host.focus("app_new_usr_register_sub_ed_imei");
		assertTrue(host.tapText(host.top().getString(R.string.str_imei_input_code)) instanceof CaptureActivity);
		assertTrue(scanQrCode(host, "{\"imei\":\"358899050000011\",\"key\":\"654321\"}") instanceof AppUsrRegister);
		assertEquals("358899050000011", field("app_new_usr_register_sub_ed_imei"));
		assertEquals("654321", field("app_new_usr_register_sub_ed_key"));

		host.tap("app_new_usr_register_button_submit");
		assertEquals("Registration succeeded", tipText());
		assertTrue(ok() instanceof AppLogin);
		assertEquals("bob@tracker.example", field("login_usr_input_account"));
		assertEquals("bob12345", field("login_usr_password_input_val"));
		assertEquals("Bob", server.user("bob@tracker.example").getString("uname"));
		assertEquals("bob12345", server.user("bob@tracker.example").getString("pwd"));
	}

	@Test
	public void registerChecksFieldsInOrderAndShowsServerErrors() throws Exception {
		host.tap("login_rl_ll_sub_register");
		host.focus("app_new_usr_register_sub_ed_account");
		host.type("app_new_usr_register_sub_ed_account", "alice@tracker.example");
		host.focus("app_new_usr_register_sub_ed_password");
		assertEquals("This e-mail is already registered.", tipText());
		ok();

		String[][] cases = {
				{"bob@tracker", "bob12345", "bob12345", "Bob", "358899050000011", "654321", "Please enter a valid e-mail."},
				{"bob@tracker.example", "bob12", "bob12", "Bob", "358899050000011", "654321", "The password must be 6 to 16 characters."},
				{"bob@tracker.example", "bob12345678901234", "bob12345678901234", "Bob", "358899050000011", "654321", "The password must be 6 to 16 characters."},
				{"bob@tracker.example", "12345678", "12345678", "Bob", "358899050000011", "654321", "The password cannot be all digits."},
				{"bob@tracker.example", "bob12345", "bob12346", "Bob", "358899050000011", "654321", "The two passwords are not the same."},
				{"bob@tracker.example", "bob12345", "bob12345", "Bob", "35889905000001", "654321", "The IMEI must be 15 digits."},
				{"bob@tracker.example", "bob12345", "bob12345", "Bob", "358899050000011", "65432", "The key must be 6 characters."},
				{"bob@tracker.example", "bob12345", "bob12345", "", "358899050000011", "654321", "Please enter a nickname."},
				// a device the server does not know: err 2, which has no string of its own
				{"bob@tracker.example", "bob12345", "bob12345", "Bob", "358899050000099", "654321", "Unknown error"},
				// a device registered in another region: err 52000 sends the registration to that region's host
				{"bob@tracker.example", "bob12345", "bob12345", "Bob", "358899050000031", "654321", "Registration succeeded"}};
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3], c[4], c[5]);
			host.tap("app_new_usr_register_button_submit");
			assertEquals(c[6], tipText());
			if (c[6].startsWith("The IMEI")) // the IMEI field takes the focus and offers scan or typing
				host.tapText(host.top().getString(R.string.str_imei_input_hand));
			if (!c[6].startsWith("Registration"))
				ok();
		}
		assertEquals(3, server.requests.stream().filter(r -> r.startsWith("qmRegUser.php?")).count());
		assertEquals("358899050000031", server.user("bob@tracker.example").getJSONArray("groups").getJSONObject(0).getJSONArray("devices").getString(0));
	}

	@Test
	public void forgotPasswordSendsTheResetMail() throws Exception {
		assertTrue(host.tap("login_rl_ll_sub_forget") instanceof AppForgotPassword);
		host.type("app_forgot_password_sub_ed_account", "alice@tracker.example");
		host.tap("app_forgot_password_button_submit");
		String sent = server.requests.stream().filter(r -> r.startsWith("qmGetPwd.php?")).findFirst().get();
		assertTrue(sent, sent.contains("uid=alice%40tracker.example") && sent.contains("em=alice%40tracker.example"));
		assertEquals("The mail was sent.\nPlease check your inbox to reset the password.", tipText());
	}

	@Test
	public void forgotPasswordRejectsABadOrUnknownEmail() throws Exception {
		host.tap("login_rl_ll_sub_forget");
		host.type("app_forgot_password_sub_ed_account", "alice@tracker");
		host.tap("app_forgot_password_button_submit");
		assertEquals("Please enter a valid e-mail.", tipText());
		ok();
		host.type("app_forgot_password_sub_ed_account", "nobody@tracker.example");
		host.tap("app_forgot_password_button_submit");
		assertEquals("Sending the mail failed.", tipText());
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("qmGetPwd.php?")).count());
	}
}
