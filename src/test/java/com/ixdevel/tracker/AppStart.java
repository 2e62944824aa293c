package com.ixdevel.tracker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import trackerserver.TrackerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as its host would (see README): launches the launcher activity,
 * then plays the user's steps given in -Dsteps, separated by ';' (the README lists them). It first starts
 * the stand-in tracker server and points the host setting at it. After the start and after each step it prints the
 * screen's text, a new toast and the intents sent to other apps, and writes target/screen-<n>.png. Not a test: surefire runs it only when asked for with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TrackerServer server = TrackerServer.start();
		((AppContext) RuntimeEnvironment.getApplication()).setStringVal4Key(AppContext.SPKEY_SVR_HOST, server.baseUrl());
		System.out.println("== stand-in tracker server at " + server.baseUrl());
		AppHost host = new AppHost();
		show(host, "start", host.launch(), 0);
		int n = 0;
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split(" ", 3);
			Activity top;
			switch (w[0]) {
			case "tap":
				top = host.tap(w[1]);
				break;
			case "text":
				top = host.tapText(step.trim().substring(5));
				break;
			case "row":
				top = host.tapRow(step.trim().substring(4));
				break;
			case "press":
				top = host.press(step.trim().substring(6));
				break;
			case "swipe":
				top = host.swipe(w[1]);
				break;
			case "type":
				top = host.type(w[1], w.length > 2 ? w[2] : "");
				break;
			case "focus":
				top = host.focus(w[1]);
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
				top = host.waitFor(Long.parseLong(w[1]) * 1000);
				break;
			case "restart":
				top = host.restart();
				break;
			case "phone":
				AppHost.phoneAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				top = host.waitFor(5000);
				break;
			case "qq":
				Tencent.completeLogin(w[1], w.length > 2 ? w[2] : w[1], "");
				top = host.settle();
				break;
			case "mapupdate":
				MKOfflineMap.publishUpdate(step.trim().substring(10));
				top = host.settle();
				break;
			default:
				continue;
			}
			show(host, step.trim(), top, ++n);
		}
	}

	private static int toasts = 0;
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
		String now = "alias " + JPushInterface.getAlias() + ", days " + JPushInterface.getPushDays() + ", hours " + Arrays.toString(JPushInterface.getPushHours());
		if (!now.equals(push))
			System.out.println("[push service] " + (push = now));
		for (Intent other : host.foreign)
			System.out.println("[to another app] " + other.toUri(0));
		host.foreign.clear();
	}
}
