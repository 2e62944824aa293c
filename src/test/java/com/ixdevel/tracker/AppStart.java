package com.ixdevel.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.icegreen.greenmail.util.GreenMail;
import com.tencent.tauth.Tencent;

import cn.jpush.android.api.JPushInterface;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.Arrays;

import trackerserver.TrackerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as its host would (see README): launches the launcher activity,
 * then plays the user's steps given in -Dsteps, separated by ';' (the README lists them). It first starts
 * the stand-in tracker server and an SMTP server and points the host and SMTP settings at them. After the start and after each step it prints the
 * screen's text, a new toast, new mails and the intents sent to other apps, and writes target/screen-<n>.png. Not a test: surefire runs it only when asked for with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TrackerServer server = TrackerServer.start();
		((AppContext) RuntimeEnvironment.getApplication()).setStringVal4Key(AppContext.SPKEY_SVR_HOST, server.baseUrl());
		System.out.println("== stand-in tracker server at " + server.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mail = AppHost.startMail();
		System.out.println("== SMTP server (GreenMail) at 127.0.0.1:" + mail.getSmtp().getPort());
		AppHost host = new AppHost();
		show(host, "start", host.launch(), 0);
		int n = 0;
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split(" ", 3);
			Activity top;
			if (host.top() == null && !"restart".equals(w[0])) {
				System.out.println("== " + step.trim() + " -> not played: the app has ended");
				continue;
			}
			switch (w[0]) {
			case "tap":
				top = w.length > 2 ? host.tap(w[1], w[2]) : host.tap(w[1]);
				break;
			case "touch":
				top = host.touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				String[] d = step.trim().split(" ");
				top = host.drag(Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), Float.parseFloat(d[4]));
				break;
			case "text":
				top = host.tapText(step.trim().substring(5));
				break;
			case "row":
				top = host.tapRow(step.trim().substring(4));
				break;
			case "hold":
				top = host.holdRow(step.trim().substring(5));
				break;
			case "press":
				top = host.press(step.trim().substring(6));
				break;
			case "type":
				top = host.type(w[1], w.length > 2 ? w[2] : "");
				break;
			case "focus":
				top = host.focus(w[1]);
				break;
			case "swipe":
				top = w.length > 2 ? host.swipeRow(w[2], w[1]) : host.swipe(w[1]);
				break;
			case "pull":
				top = host.drag(w[1], 300);
				break;
			case "seek":
				top = host.tapAt(w[1], Float.parseFloat(w[2]));
				break;
			case "back":
				top = host.back();
				break;
			case "wait":
				// Real time passes too, second by second, for the app's threads that sleep.
				top = host.top();
				for (long s = 0; s < Long.parseLong(w[1]); s++) {
					Thread.sleep(1000);
					top = host.waitFor(1000);
				}
				break;
			case "restart":
				top = host.restart();
				break;
			case "phone":
				AppHost.phoneAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				top = host.waitFor(5000);
				break;
			case "place":
				PoiInfo place = new PoiInfo();
				place.location = new LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2].split(" ", 2)[0]));
				place.name = w[2].split(" ", 2)[1];
				GeoCoder.PLACES.add(place);
				continue;
			case "app":
				AppHost.installShareApp(w[1], w[2]);
				continue;
			case "push":
				String[] push = step.trim().substring(5 + w[1].length()).split("\\|", 2);
				JPushInterface.deliver(RuntimeEnvironment.getApplication(), w[1], push[0].trim(), push[1].trim());
				top = host.settle();
				break;
			case "open":
				top = host.openNotification();
				break;
			case "qq":
				Tencent.completeLogin(w[1], w.length > 2 ? w[2] : w[1], "");
				top = host.settle();
				break;
			case "crash":
				// An uncaught exception on a thread of the app: the crash handler reports it.
				Thread crash = new Thread(() -> { throw new IllegalStateException("crash step of the start class"); }, "crash");
				crash.start();
				crash.join();
				top = host.settle();
				break;
			case "mapupdate":
				MKOfflineMap.publishUpdate(step.trim().substring(10));
				top = host.settle();
				break;
			default:
				continue;
			}
			if (top == null)
				System.out.println("== " + step.trim() + " -> the app has ended (its last screen closed)");
			else
				show(host, step.trim(), top, ++n);
		}
	}

	private static int toasts = 0;
	private static final Set<String> mailIds = new HashSet<String>();
	private static GreenMail mail;
	private static String push = "";

	private static void show(AppHost host, String step, Activity top, int n) throws Exception {
		top = host.frames(400);
		File png = new File("target/screen-" + n + ".png");
		host.png(png);
		System.out.println("== " + step + " -> " + top.getClass().getSimpleName() + " (" + png + ")");
		System.out.println(host.text());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		for (MimeMessage m : mail.getReceivedMessages())
			if (mailIds.add(m.getMessageID()))	// once for all the boxes that the mail reached
				System.out.println("[mail] to " + InternetAddress.toString(m.getAllRecipients()) + ": " + m.getSubject());
		String now = "alias " + JPushInterface.getAlias() + ", days " + JPushInterface.getPushDays() + ", hours " + Arrays.toString(JPushInterface.getPushHours());
		if (!now.equals(push))
			System.out.println("[push service] " + (push = now));
		for (Intent other : host.foreign)
			System.out.println("[to another app] " + other.toUri(0));
		host.foreign.clear();
	}
}
