package com.ixdevel.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.evraRex.SvrRequestParams;
import com.util.AppUpdateTool;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Android system's part for the app under Robolectric: starts the launcher activity through the
 * launcher intent, runs the main looper, starts the activities the app asks for, hands results back and
 * gives window focus, as a device would. It also reads the screen (text, PNG) and takes a user's input.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	/** Starts the app in a new process: the server addresses and the update offer that an earlier run held in memory are gone. */
	public Activity launch() throws Exception {
		for (Class<?> c : new Class<?>[] {SvrRequestParams.class, AppUpdateTool.class})
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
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
		close();
		return launch();
	}

	/**
	 * Ends the app, as when its process is ended: every screen closes, the timers that they stop on pause with it,
	 * and the messages still queued for the app's handlers (a timer's tick posted just before) are gone.
	 */
	public void close() {
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			requestCodes.remove(requestCodes.size() - 1);
		}
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Set<Handler> handlers = new HashSet<Handler>();
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
				if (m.getTarget() != null && !m.getTarget().getClass().getName().matches("(android|com\\.android|org\\.robolectric)\\..*"))
					handlers.add(m.getTarget());
		}
		for (Handler h : handlers)
			h.removeCallbacksAndMessages(null);
	}

	/** Opens the screen that this intent names, as the system does for an intent that the app did not send. */
	public Activity start(Intent intent) throws Exception {
		open(intent, -1);
		return settle();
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
			boolean busy = !looper.isIdle() || httpInFlight();
			looper.idle();
			if (step() || busy)
				quietSince = System.currentTimeMillis();
			else
				Thread.sleep(10);
		}
		return top();
	}

	/** Whether a request of the app's HTTP client is still on its way, or its reply is being handled, or a background task, a mail, an APK download or the playback split (Lua, on a thread of its own) is under way. */
	private static boolean httpInFlight() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				if (e.getClassName().equals("com.loopj.android.http.AsyncHttpRequest") || e.getMethodName().equals("doInBackground")
						|| e.getClassName().equals("com.email.MultiMailsender")
						|| e.getClassName().equals("com.ixdevel.tracker.AppUpdate$downloadApkThread")
						|| e.getClassName().startsWith("org.luaj.") || e.getClassName().equals("com.util.trackerPlayback") || e.getClassName().equals("com.util.LuaParser"))
					return true;
		return false;
	}

	/** Starts an SMTP server on this machine at a free port, which takes any login, and points the app's SMTP setting at it. */
	public static GreenMail startMail() {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		((AppContext) RuntimeEnvironment.getApplication()).setStringVal4Key(AppContext.SPKEY_SMTP_HOST, "127.0.0.1:" + mail.getSmtp().getPort());
		return mail;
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
				// The answer ends the request, as the system's does, so the app may ask again.
				ReflectionHelpers.setField(stack.get(i).get(), "mHasCurrentPermissionsRequest", false);
				return true;
			}
			if (forResult != null && !own(forResult.intent)) {
				// Another app's screen (a map app, the market): this host has none; the test reads it.
				foreign.add(forResult.intent);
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
			if (started != null) {
				// Another app's screen (the package installer, the dialer): this host has none; the test reads it.
				foreign.add(started);
				return true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing()) {
				ActivityController<? extends Activity> ctl = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				boolean wasTop = i == stack.size();
				// Only a screen that is on top is paused; the screens under it were paused when it opened.
				if (a.isResumed())
					ctl.windowFocusChanged(false).pause();
				ctl.stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					if (requestCode >= 0) {
						ShadowActivity s = shadowOf(a);
						shadowOf(below.get()).callOnActivityResult(requestCode, s.getResultCode(), s.getResultIntent());
					}
					// A screen that is finishing too is not resumed on its way out.
					if (!below.get().isFinishing())
						below.resume().windowFocusChanged(true);
				}
				return true;
			}
		}
		return false;
	}

	/** Intents the app started for other apps' screens, which this host does not launch, oldest first. */
	public final List<Intent> foreign = new ArrayList<Intent>();

	private static boolean own(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return info != null && RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName);
	}

	/** Lets the clock run on while the screen draws a frame every 16 ms, so animations run by drawing (a drawer sliding) end. */
	public Activity frames(long millis) throws Exception {
		for (long t = 0; t < millis; t += 16) {
			View root = top().getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return settle();
	}

	/** Lets the clock run on, so timers and delayed messages fire. */
	public Activity waitFor(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return settle();
	}

	/** The newest dialog that is showing (one dismissed after it does not hide it). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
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

	/** Taps the view with this id name in the line that shows this text (the nearest view around the text that holds one, e.g. a row's detail icon). */
	public Activity tap(String idName, String text) throws Exception {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
		for (View line = shown(text); line != null; line = line.getParent() instanceof View ? (View) line.getParent() : null) {
			View v = line.findViewById(id);
			if (v != null && onScreen(v)) {
				v.performClick();
				return settle();
			}
		}
		throw new IllegalArgumentException("no view " + idName + " in the line of " + text);
	}

	/** Touches a field: it takes the input focus, as a finger on it would. */
	public Activity focus(String idName) throws Exception {
		view(idName).requestFocus();
		return settle();
	}

	/** The view that shows this text, in a showing dialog first, else in the top screen. */
	private View shown(String text) {
		Dialog d = dialog();
		View v = d == null ? null : withText(d.getWindow().getDecorView(), text);
		return v != null ? v : withText(top().getWindow().getDecorView(), text);
	}

	/** Taps the view that shows this text (a row with no id name). */
	public Activity tapText(String text) throws Exception {
		View v = shown(text);
		if (v == null)
			throw new IllegalArgumentException("no view shows " + text);
		v.performClick();
		return settle();
	}

	/** Touches the text as a finger would: the view that shows it or, when that takes no clicks, the nearest one around it that does (a list row). */
	public Activity press(String text) throws Exception {
		View v = shown(text);
		if (v == null)
			throw new IllegalArgumentException("no view shows " + text);
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		return settle();
	}

	/** Drags a finger from the middle of the view by dy pixels (down when positive) in ten moves and lifts it, e.g. a pull to refresh. */
	public Activity drag(String idName, float dy) throws Exception {
		return drag(idName, 0, dy);
	}

	/** Swipes a finger from right to left across the view, e.g. to the next page. */
	public Activity swipe(String idName) throws Exception {
		drag(idName, -view(idName).getWidth() * 0.4f, 0);
		return frames(600);
	}

	private Activity drag(String idName, float dx, float dy) throws Exception {
		View v = view(idName);
		return drag(v, v.getWidth() / 2f, v.getHeight() / 2f, dx, dy);
	}

	/** Puts a finger down on the view at (x, y), moves it by (dx, dy) in ten moves and lifts it. */
	private Activity drag(View v, float x, float y, float dx, float dy) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		return settle();
	}

	/** Puts a finger on the screen at this point (pixels of its PNG) and lifts it, e.g. a point on a map or a button with neither id nor text. */
	public Activity touch(float x, float y) throws Exception {
		return touch(top().getWindow().getDecorView(), x, y);
	}

	/** Puts a finger down on the view at (x, y) and lifts it. */
	private Activity touch(View v, float x, float y) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return settle();
	}

	/** Drags a finger on the screen from this point (pixels of its PNG) by (dx, dy), e.g. a swipe-menu row. */
	public Activity drag(float x, float y, float dx, float dy) throws Exception {
		drag(top().getWindow().getDecorView(), x, y, dx, dy);
		return frames(600);
	}

	/** Puts a finger down and lifts it at this fraction of the view's width, mid-height, e.g. a point on a seek bar. */
	public Activity tapAt(String idName, float fx) throws Exception {
		View v = view(idName);
		return touch(v, v.getWidth() * fx, v.getHeight() / 2f);
	}

	/** Taps the row of a list that shows this text (the list's item click). */
	public Activity tapRow(String text) throws Exception {
		View v = row(text);
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		return settle();
	}

	/** Holds a finger on the row of a list that shows this text (the list's item long click). */
	public Activity holdRow(String text) throws Exception {
		View v = row(text);
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		return settle();
	}

	/** The row that shows this text; a list that holds it out of sight is scrolled to it first, as a user would. */
	private View row(String text) throws Exception {
		View v = shown(text);
		Dialog d = dialog();
		for (AbsListView list : lists((d != null ? d.getWindow() : top().getWindow()).getDecorView(), new ArrayList<AbsListView>()))
			for (int p = list.getLastVisiblePosition(); v == null && p < list.getCount(); p = Math.max(p + 1, list.getLastVisiblePosition())) {
				list.setSelection(p);
				frames(50);
				v = shown(text);
			}
		while (v != null && !(v.getParent() instanceof AdapterView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		if (v == null)
			throw new IllegalArgumentException("no list row shows " + text);
		return v;
	}

	/**
	 * Swipes the list row that shows this text leftwards by half its width, as a finger would, in ten moves,
	 * then taps the view with this id name in that row (a button that the swipe uncovered).
	 */
	public Activity swipeRow(String text, String idName) throws Exception {
		View v = row(text);
		drag((View) v.getParent(), v.getLeft() + v.getWidth() * 0.9f, v.getTop() + v.getHeight() / 2f, -v.getWidth() * 0.5f, 0);
		View button = v.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName()));
		if (button == null || !button.isShown())
			throw new IllegalArgumentException("the row of " + text + " shows no " + idName);
		button.performClick();
		return settle();
	}

	private static List<AbsListView> lists(View v, List<AbsListView> found) {
		if (v instanceof AbsListView && onScreen(v))
			found.add((AbsListView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				lists(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	/**
	 * Whether a user sees the view, or reaches it by scrolling a scroll view: it and its parents are visible
	 * and no parent cuts it off (a pager's other pages). Robolectric lays some views out at no size (a web
	 * view, a floating window placed below the screen, which a device would move up), so those are not cut off.
	 */
	private static boolean onScreen(View v) {
		if (!v.isShown())
			return false;
		RectF r = new RectF(0, 0, v.getWidth(), v.getHeight());
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			View p = (View) c.getParent();
			r.offset(c.getX() - p.getScrollX(), c.getY() - p.getScrollY());
			if (p instanceof ScrollView)	// scrolled into sight
				r.offsetTo(r.left, 0);
			if (!r.isEmpty() && p.getWidth() > 0 && p.getHeight() > 0 && !r.intersect(0, 0, p.getWidth(), p.getHeight()))
				return false;
		}
		return true;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && onScreen(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The phone's last known GPS position, which the location stand-in reports every 5 s. */
	public static void phoneAt(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The user opens the newest notification in the status bar. */
	public Activity openNotification() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		Notification newest = shown.get(0);
		for (Notification n : shown)
			if (n.when >= newest.when)
				newest = n;
		newest.contentIntent.send();
		return settle();
	}

	/** Installs another app, with this label, whose screen takes shared text (ACTION_SEND of text/plain). */
	public static void installShareApp(String pkg, String label) throws Exception {
		ComponentName screen = new ComponentName(pkg, pkg + ".Share");
		ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
		info.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(screen, filter);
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
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null && onScreen(v))
			sb.append(Html.fromHtml(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data).toString().trim().replace('\n', ' ')).append(" | ");
		if (v instanceof TextView && onScreen(v)) {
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
