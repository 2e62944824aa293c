package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private final AppHost host = new AppHost();

	/** Ends the app, so that its screens no longer take the broadcasts of the tests that follow. */
	@After public void close() {
		host.close();
	}

	@Test
	public void firstLaunchShowsTheTutorialOnTheMapThenTheLogin() throws Exception {
		assertTrue(host.launch() instanceof AppMain);
		assertEquals(View.VISIBLE, host.view("app_main_tutorial_image_view").getVisibility());

		host.tap("app_main_tutorial_image_view");
		host.tap("app_main_tutorial_image_view");
		assertTrue(host.tap("app_main_tutorial_image_view") instanceof AppLogin);
	}
}
