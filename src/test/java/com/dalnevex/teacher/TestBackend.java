/*
 * Works as a JUnit rule. Before each test it clears the CommonPrefs singleton, starts a StubServer
 * from the data directory, publishes its base URL in the gwx.server system property and, if asked,
 * logs in. After the test it stops the server. waitFor runs queued main-looper work until a
 * condition holds, and call, login and useAccount build on it to run HTTP tasks to completion.
 */
package com.dalnevex.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.prefs.CommonPrefs;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * Tests' link to the stand-in backend: as a rule, a fresh server (fresh seed state) on a free loopback port for
 * each test, the app pointed at it; and a way to wait for HTTP tasks under Robolectric's paused main looper.
 */
public final class TestBackend extends ExternalResource {

	public static final String TEACHER_PHONE = "13800000001";
	public static final String TEACHER_PASSWORD = "123456";

	/**
	 * Chosen by the factory method; decides whether before() logs the seeded teacher in.
	 */
	private final boolean login;
	/** This test's backend. */
	public StubServer server;

	private TestBackend(boolean login) {
		this.login = login;
	}

	/** A fresh backend for each test; nobody logged in. */
	public static TestBackend fresh() {
		return new TestBackend(false);
	}

	/** A fresh backend for each test, the seeded teacher logged in. */
	public static TestBackend loggedIn() {
		return new TestBackend(true);
	}

	@Override
	protected void before() throws Exception {
		// The server has to be running and the prefs reset before the login request can succeed.
		server = start();
		if (login) {
			loginSeededTeacher();
		}
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Starts a new backend from stubs/server/data and points the app at it. */
	public static StubServer start() throws Exception {
		resetPrefsSingleton();
		StubServer server = new StubServer(new File("stubs/server/data"));
		// Port 0 asks for any free port, so the URL is published only after the server has
		// started.
		server.start(0);
		System.setProperty("gwx.server", server.baseUrl());
		return server;
	}

	/** CommonPrefs keeps the first test's Context; each test's application gets its own. */
	private static void resetPrefsSingleton() throws Exception {
		Field f = CommonPrefs.class.getDeclaredField("mPrefs");
		f.setAccessible(true);
		// Nulling the static field makes the next access rebuild prefs from the current
		// application. Reloading the user cache stops an earlier test's user from carrying over.
		f.set(null, null);
		GwxApp.resetUserCacheFromPrefs();
	}

	/** Idles the main looper until cond holds (HTTP tasks post back to it); fails after 10 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Sets a 10,000 ms wall-clock deadline. Each round runs the looper's pending tasks, then
		// sleeps 10 ms so background HTTP work can post its result.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			main.idle();
			Thread.sleep(10);
		}
		// A last idle runs work that was posted together with the result, and it also runs when
		// the condition held from the start.
		main.idle();
	}

	/** Runs the task against the backend; returns the whole reply {status, msg, data}. */
	public static JSONObject call(HttpTask task) throws Exception {
		// A one-element array lets the lambda see the result. onTaskResponse passes the raw text
		// through unchanged, and onTaskSuccess stores it. If success never comes, waitFor fails
		// after 10 s.
		final String[] box = new String[1];
		task.setListener(new HttpTaskTextListener() {
			@Override
			public Object onTaskResponse(String text) {
				return text;
			}

			@Override
			public void onTaskSuccess(Object result) {
				box[0] = (String) result;
			}
		});
		task.execute();
		waitFor(() -> box[0] != null);
		return JSON.parseObject(box[0]);
	}

	/** The logged-in user's token. */
	public static String token() {
		return GwxApp.getUserCache().getOauthToken();
	}

	/** Saves the user as the app does after a login. */
	public static void useAccount(User user) {
		GwxApp.getCommonPrefs().saveUser(user);
		// The cache is reloaded from prefs so that token() and getUserCache reflect the saved
		// user.
		GwxApp.resetUserCacheFromPrefs();
	}

	/** Logs in through the backend the way LoginActivity does, and saves the user. */
	public static User login(String phone, String password) throws Exception {
		// The parsed reply is serialized back to a string because parseUserLogin takes text.
		String reply = call(UserHttpTaskFactory.getUserLogin(phone, password)).toJSONString();
		User user = UserJsonUtil.parseUserLogin(reply).getData();
		useAccount(user);
		return user;
	}

	public static User loginSeededTeacher() throws Exception {
		return login(TEACHER_PHONE, TEACHER_PASSWORD);
	}
}
