package com.ixdevel.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.evraRex.SvrRequestParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the Android system's part for the app under Robolectric: starts the launcher activity through the
 * launcher intent, runs the main looper, starts the activities the app asks for, hands results back and
 * gives window focus, as a device would. It also reads the screen (text, PNG) and takes a user's input.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	public Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launcher, -1);
		return settle();
	}

	/**
	 * Closes every screen and starts the app anew, as after its process was ended: the stored data stays,
	 * the server addresses held in memory are gone.
	 */
	public Activity restart() throws Exception {
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			requestCodes.remove(requestCodes.size() - 1);
		}
		for (Field f : SvrRequestParams.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		return launch();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).windowFocusChanged(false).pause();
		}
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent).setup();
		stack.add(ctl);
		requestCodes.add(requestCode);
		ctl.windowFocusChanged(true);
	}

	/**
	 * Runs the looper and does what the app asked for until nothing is left to do and the app's worker
	 * threads (HTTP replies, downloads) have been quiet for a moment; returns the top activity.
	 */
	public Activity settle() throws Exception {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 400) {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			boolean busy = !looper.isIdle();
			looper.idle();
			if (step() || busy)
				quietSince = System.currentTimeMillis();
			else
				Thread.sleep(10);
		}
		return top();
	}

	@SuppressWarnings("unchecked")
	private boolean step() throws Exception {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
			Robolectric.buildService(cls, service).create().startCommand(0, 1);
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ShadowActivity shadow = shadowOf(stack.get(i).get());
			ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
			Intent started = shadow.getNextStartedActivity();
			if (forResult != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
				// The user allows what the app asks for.
				String[] names = forResult.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
				int[] granted = new int[names.length];
				stack.get(i).get().onRequestPermissionsResult(forResult.requestCode, names, granted);
				return true;
			}
			if (forResult != null) {
				open(forResult.intent, forResult.requestCode);
				return true;
			}
			if (started != null && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0) != null) {
				open(started, -1);
				return true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing()) {
				ActivityController<? extends Activity> ctl = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				boolean wasTop = i == stack.size();
				ctl.windowFocusChanged(false).pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					if (requestCode >= 0) {
						ShadowActivity s = shadowOf(a);
						shadowOf(below.get()).callOnActivityResult(requestCode, s.getResultCode(), s.getResultIntent());
					}
					below.resume().windowFocusChanged(true);
				}
				return true;
			}
		}
		return false;
	}

	/** Lets the clock run on, so timers and delayed messages fire. */
	public Activity waitFor(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return settle();
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The view with this id name in a showing dialog, else in the top activity. */
	public View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0)
			id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
		Dialog d = dialog();
		View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
		return v != null ? v : top().getWindow().getDecorView().findViewById(id);
	}

	public Activity tap(String idName) throws Exception {
		View v = view(idName);
		if (v == null)
			throw new IllegalArgumentException("no view " + idName);
		v.performClick();
		return settle();
	}

	public Activity type(String idName, String text) throws Exception {
		((EditText) view(idName)).setText(text);
		return settle();
	}

	public Activity back() throws Exception {
		Dialog d = dialog();
		if (d != null)
			d.onBackPressed();
		else
			top().onBackPressed();
		return settle();
	}

	/** The texts the screen shows, top window last. */
	public String text() {
		StringBuilder sb = new StringBuilder();
		collect(top().getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null)
			collect(d.getWindow().getDecorView(), sb.append("[dialog]"));
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
				t = "(" + ((EditText) v).getHint() + ")";
			if (t.length() > 0)
				sb.append(t.toString().replace('\n', ' ')).append(" | ");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the top activity, and a showing dialog over it, into a PNG. */
	public void png(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
