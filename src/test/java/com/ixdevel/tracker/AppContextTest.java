package com.ixdevel.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.util.loginUtil;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	@Test
	public void applicationStartsAndOpensItsDatabase() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertTrue(app.m_isGmsAct);

		loginUtil login = new loginUtil();
		login.setUsr("someone@example.com");
		login.activity(true);
		app.m_db.addLogin(login);
		assertEquals("someone@example.com", app.m_db.queryLastLogin("demo@example.com").getUsr());
	}
}
