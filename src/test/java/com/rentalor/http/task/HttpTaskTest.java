package com.rentalor.http.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.AppInfoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {

	private HttpServer mServer;
	private String mBase;
	private volatile String mLastBody;
	private volatile String mLastType;
	private volatile int mHits;
	private final CountDownLatch mSlowArrived = new CountDownLatch(1);
	private final CountDownLatch mSlowRelease = new CountDownLatch(1);

	@Before
	public void setUp() throws IOException {
		AppInfoUtil.init(RuntimeEnvironment.getApplication());
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/echo", new Reply(200, "hello 你好"));
		mServer.createContext("/fail", new Reply(500, "boom"));
		mServer.createContext("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				mSlowArrived.countDown();
				try {
					mSlowRelease.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				new Reply(200, "late").handle(ex);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mSlowRelease.countDown();
		mServer.stop(0);
	}

	@Test
	public void postSucceedsSavesCacheAndReadsIt() throws Exception {
		Recorder r = run(new HttpTask(mBase + "/echo").addParam("name", "张 三").addParam("n", 5)
				.addParam("empty", null), true);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", mLastType);
		assertEquals("name=张 三&n=5&empty=", URLDecoder.decode(mLastBody, "UTF-8"));
		assertEquals("[pre, response:hello 你好, save, success:R(hello 你好)]", r.events.toString());
		assertTrue(r.responseOffMain && r.uiOnMain);

		// 同一 url + 参数的缓存:不访问网络
		int hits = mHits;
		r = run(new HttpTask(mBase + "/echo").addParam("name", "张 三").addParam("n", 5).addParam("empty", null)
				.setReadCache(true), false);
		assertEquals(hits, mHits);
		assertEquals("[pre, response:hello 你好, success:R(hello 你好)]", r.events.toString());

		// 缓存未命中:onTaskResponse(null) 然后 onTaskSuccess
		r = run(new HttpTask(mBase + "/echo").addParam("name", "other").setReadCache(true), false);
		assertEquals(hits, mHits);
		assertEquals("[pre, response:null, success:R(null)]", r.events.toString());
	}

	@Test
	public void httpErrorAndIoErrorFail() throws Exception {
		assertEquals("[pre, failed:500]", run(new HttpTask(mBase + "/fail"), true).events.toString());
		ServerSocket dead = new ServerSocket(0);
		int port = dead.getLocalPort();
		dead.close();
		assertEquals("[pre, failed:-1]", run(new HttpTask("http://127.0.0.1:" + port + "/x"), true).events.toString());
	}

	@Test
	public void multipartCarriesFieldsAndFile() throws Exception {
		Recorder r = run(new HttpTask(mBase + "/echo").addParam("token", "t1")
				.addFile("image", "a.jpg", new byte[] { 'J', 'P', 'G', 0, (byte) 0xff }), false);
		assertEquals("[pre, response:hello 你好, success:R(hello 你好)]", r.events.toString());
		assertTrue(mLastType.startsWith("multipart/form-data; boundary="));
		String boundary = mLastType.substring(mLastType.indexOf('=') + 1);
		assertTrue(mLastBody.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\nt1\r\n"));
		assertTrue(mLastBody.contains("name=\"image\"; filename=\"a.jpg\""));
		assertTrue(mLastBody.contains("\r\n\r\nJPG\u0000\u00ff\r\n--" + boundary + "--\r\n"));
	}

	@Test
	public void abortStopsCallbacks() throws Exception {
		HttpTask task = new HttpTask(mBase + "/slow");
		Recorder r = new Recorder(false);
		task.setListener(r);
		task.execute();
		assertTrue(task.isRunning());
		assertTrue(mSlowArrived.await(10, TimeUnit.SECONDS));
		task.abort();
		assertFalse(task.isRunning());
		mSlowRelease.countDown();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[pre, aborted]", r.events.toString());
	}

	private Recorder run(HttpTask task, boolean save) throws InterruptedException {
		Recorder r = new Recorder(save);
		task.setListener(r);
		task.execute();
		long end = System.currentTimeMillis() + 10000;
		while (task.isRunning() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertFalse(task.isRunning());
		return r;
	}

	private static final class Recorder extends HttpTaskTextListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final boolean save;
		boolean responseOffMain = true;
		boolean uiOnMain = true;

		Recorder(boolean save) {
			this.save = save;
		}

		private void ui(String e) {
			uiOnMain &= Looper.myLooper() == Looper.getMainLooper();
			events.add(e);
		}

		@Override
		public void onTaskPre() {
			ui("pre");
		}

		@Override
		public Object onTaskResponse(String text) {
			responseOffMain &= Looper.myLooper() != Looper.getMainLooper();
			events.add("response:" + text);
			return "R(" + text + ")";
		}

		@Override
		public boolean onTaskSaveCache(Object result) {
			if (save)
				events.add("save");
			return save;
		}

		@Override
		public void onTaskSuccess(Object result) {
			ui("success:" + result);
		}

		@Override
		public void onTaskFailed(int failedCode) {
			ui("failed:" + failedCode);
		}

		@Override
		public void onTaskAborted() {
			ui("aborted");
		}
	}

	private final class Reply implements HttpHandler {
		private final int mStatus;
		private final String mText;

		Reply(int status, String text) {
			mStatus = status;
			mText = text;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			mHits++;
			mLastType = ex.getRequestHeaders().getFirst("Content-Type");
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			// ISO-8859-1 保留每个字节,multipart 的二进制部分也能按字符比较
			mLastBody = new String(bos.toByteArray(), "ISO-8859-1");
			byte[] out = mText.getBytes("UTF-8");
			ex.sendResponseHeaders(mStatus, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}
}
