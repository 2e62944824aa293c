package com.ixdevel.tracker;

import android.app.Activity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import trackerserver.TrackerServer;

/**
 * The common ground of the job tests: a stand-in tracker server for each test, which the app's host setting
 * points at, and the host that runs the app; after the test the app is ended and the server stopped.
 */
public abstract class ServerJobs {
	protected TrackerServer server;
	protected final AppHost host = new AppHost();
	private final TimeZone zone = TimeZone.getDefault();

	/** Starts the server and points the app's host setting at it (before a subclass's own set-up). */
	@Before public void startServer() throws Exception {
		server = TrackerServer.start();
		((AppContext) RuntimeEnvironment.getApplication()).setStringVal4Key(AppContext.SPKEY_SVR_HOST, server.baseUrl());
	}

	/** Ends the app, stops the server and gives the phone back its time zone (after a subclass's own tear-down). */
	@After public void stopServer() {
		host.close();
		server.stop();
		TimeZone.setDefault(zone);
	}

	/** First launch: three taps through the tutorial; returns the top screen, AppLogin. */
	protected Activity tutorial() throws Exception {
		host.launch();
		for (int i = 0; i < 3; i++)
			host.tap("app_main_tutorial_image_view");
		return host.top();
	}

	/** On AppLogin: types the account and password and taps the login button; returns the top screen. */
	protected Activity submitLogin(String usr, String pwd) throws Exception {
		host.type("login_usr_input_account", usr);
		host.type("login_usr_password_input_val", pwd);
		return host.tap("login_button_act_login");
	}

	/** First launch: through the tutorial to AppLogin, and logs in there; returns the top screen. */
	protected Activity login(String usr, String pwd) throws Exception {
		tutorial();
		return submitLogin(usr, pwd);
	}

	/** On the map: opens the drawer, finds another device than the monitored one by its name with the search field and taps it; the map monitors it. */
	protected Activity pick(String name) throws Exception {
		DeviceListJobsTest.openDrawer(host);
		host.tap("app_dev_list_linear_layout_my_ll_rl_sub_arrow_iv");
		host.type("app_device_search_edit", name.toUpperCase());	// the search ignores case; the field then shows no row's text
		host.tapRow(name);
		return host.frames(400);
	}

	/** On the map: opens the monitored device's screen at its Operate tab, the list of command screens. */
	protected Activity operate() throws Exception {
		host.tap("app_main_btn_title_right");
		host.tap("operate_layout");
		return host.frames(400);	// the tab's page slides in
	}
}
