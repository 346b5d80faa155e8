package com.dalnevex.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.prefs.CommonPrefs;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * Tests' link to the stand-in backend: a fresh server (fresh seed state) on a free loopback port, the app
 * pointed at it, and a way to wait for HTTP tasks under Robolectric's paused main looper.
 */
public final class TestBackend {

	public static final String TEACHER_PHONE = "13800000001";
	public static final String TEACHER_PASSWORD = "123456";

	private TestBackend() {
	}

	/** Starts a new backend from stubs/server/data and points the app at it. Call in @Before. */
	public static StubServer start() throws Exception {
		resetPrefsSingleton();
		StubServer server = new StubServer(new File("stubs/server/data"));
		server.start(0);
		System.setProperty("gwx.server", server.baseUrl());
		return server;
	}

	/** CommonPrefs keeps the first test's Context; each test's application gets its own. */
	private static void resetPrefsSingleton() throws Exception {
		Field f = CommonPrefs.class.getDeclaredField("mPrefs");
		f.setAccessible(true);
		f.set(null, null);
		GwxApp.resetUserCacheFromPrefs();
	}

	/** Idles the main looper until cond holds (HTTP tasks post back to it); fails after 10 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			main.idle();
			Thread.sleep(10);
		}
		main.idle();
	}

	/** Logs the seeded teacher in through the backend the way LoginActivity does, and saves the user. */
	public static User loginSeededTeacher() throws Exception {
		final Object[] box = new Object[1];
		com.rentalor.http.task.HttpTask task = com.dalnevex.teacher.httptask.UserHttpTaskFactory.getUserLogin(TEACHER_PHONE, TEACHER_PASSWORD);
		task.setListener(new com.rentalor.http.task.listener.HttpTaskTextListener() {
			@Override
			public Object onTaskResponse(String text) {
				return com.dalnevex.teacher.jsonutil.UserJsonUtil.parseUserLogin(text);
			}

			@Override
			public void onTaskSuccess(Object result) {
				box[0] = result;
			}
		});
		task.execute();
		waitFor(() -> box[0] != null);
		User user = ((com.dalnevex.teacher.httptask.response.GwxResponse<User>) box[0]).getData();
		GwxApp.getCommonPrefs().saveUser(user);
		GwxApp.resetUserCacheFromPrefs();
		return user;
	}
}
