package com.dalnevex.teacher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginHelperWorks() throws Exception {
		assertTrue(TestBackend.loginSeededTeacher().getOauthToken().length() > 0);
	}
}
