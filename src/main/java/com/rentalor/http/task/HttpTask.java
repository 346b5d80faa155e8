package com.rentalor.http.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.AppInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个 HTTP POST 请求:表单字段(UTF-8 urlencoded),加入文件后改为 multipart/form-data。
 * execute() 后依次回调 onTaskPre(UI 线程)、onTaskResponse(工作线程)、onTaskSaveCache(工作线程)、
 * onTaskSuccess / onTaskFailed(UI 线程);abort() 后回调 onTaskAborted,之后不再有成功或失败回调。
 * 缓存模式(setReadCache(true))不访问网络,直接用该 url + 参数上次保存的返回文本。
 */
public class HttpTask {

	private static final String CACHE_PREFS_NAME = "http_task_cache";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String mUrl;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final List<FilePart> mFiles = new ArrayList<FilePart>();
	private boolean mReadCache;
	private volatile HttpTaskTextListener mListener;

	/** 当前这一次执行,未执行或已结束时为 null */
	private volatile Call mCall;

	public HttpTask(String url) {
		mUrl = url;
	}

	public HttpTask addParam(String name, Object value) {
		mParams.put(name, value == null ? "" : String.valueOf(value));
		return this;
	}

	public HttpTask addFile(String name, String fileName, byte[] data) {
		mFiles.add(new FilePart(name, fileName, data));
		return this;
	}

	public HttpTask setReadCache(boolean readCache) {
		mReadCache = readCache;
		return this;
	}

	public void setListener(HttpTaskTextListener l) {
		mListener = l;
	}

	/**
	 * 开始执行;正在执行时忽略。
	 */
	public void execute() {
		if (isRunning())
			return;
		final Call call = new Call(mListener);
		mCall = call;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (call.aborted)
					return;
				if (call.listener != null)
					call.listener.onTaskPre();
				if (call.aborted)
					return;
				Thread t = new Thread(call, "HttpTask");
				t.setDaemon(true);
				call.thread = t;
				t.start();
			}
		});
	}

	public boolean isRunning() {
		return mCall != null;
	}

	/**
	 * 取消正在执行的任务:断开连接,回调(当前 listener 的)onTaskAborted,之后不再回调成功或失败。
	 * 先 setListener(null) 再 abort() 则不回调。
	 */
	public void abort() {
		final Call call = mCall;
		if (call == null)
			return;
		call.aborted = true;
		mCall = null;
		call.disconnect();
		final HttpTaskTextListener l = mListener;
		if (l != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					l.onTaskAborted();
				}
			});
		}
	}

	/** 缓存的 key:url + 参数 */
	private String getCacheKey() {
		return mUrl + "?" + encodeParams();
	}

	private String encodeParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 总是支持的
		}
		return sb.toString();
	}

	private static SharedPreferences getCachePrefs() {
		Context context = AppInfoUtil.getContext();
		return context == null ? null : context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			postToMainLooper(r);
	}

	private static void postToMainLooper(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static final class FilePart {
		final String name;
		final String fileName;
		final byte[] data;

		FilePart(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	/**
	 * 一次执行,在工作线程中运行。
	 */
	private final class Call implements Runnable {
		final HttpTaskTextListener listener;
		volatile boolean aborted;
		volatile Thread thread;
		volatile HttpURLConnection conn;

		Call(HttpTaskTextListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			final Object result;
			try {
				if (mReadCache) {
					SharedPreferences sp = getCachePrefs();
					String text = sp == null ? null : sp.getString(getCacheKey(), null);
					result = listener == null ? null : listener.onTaskResponse(text);
				} else {
					String text = request();
					if (aborted)
						return;
					result = listener == null ? null : listener.onTaskResponse(text);
					if (!aborted && listener != null && listener.onTaskSaveCache(result)) {
						SharedPreferences sp = getCachePrefs();
						if (sp != null)
							sp.edit().putString(getCacheKey(), text).commit();
					}
				}
			} catch (StatusException e) {
				finish(false, null, e.status);
				return;
			} catch (Exception e) {
				finish(false, null, -1);
				return;
			}
			finish(true, result, 0);
		}

		private void finish(final boolean success, final Object result, final int failedCode) {
			if (aborted)
				return;
			postToMainLooper(new Runnable() {
				@Override
				public void run() {
					if (aborted)
						return;
					if (mCall == Call.this)
						mCall = null;
					if (listener == null)
						return;
					if (success)
						listener.onTaskSuccess(result);
					else
						listener.onTaskFailed(failedCode);
				}
			});
		}

		/** 断开连接(在另一个线程中,不在 UI 线程做网络操作),让阻塞中的工作线程结束 */
		void disconnect() {
			final HttpURLConnection c = conn;
			if (c != null) {
				new Thread("HttpTaskAbort") {
					@Override
					public void run() {
						try {
							c.disconnect();
						} catch (Exception e) {
						}
					}
				}.start();
			}
			Thread t = thread;
			if (t != null)
				t.interrupt();
		}

		private String request() throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(mUrl).openConnection();
			conn = c;
			if (aborted) {
				throw new IOException("aborted");
			}
			try {
				c.setConnectTimeout(CONNECT_TIMEOUT);
				c.setReadTimeout(READ_TIMEOUT);
				c.setUseCaches(false);
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				byte[] body;
				if (mFiles.isEmpty()) {
					body = encodeParams().getBytes("UTF-8");
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				} else {
					String boundary = "----HttpTask" + Long.toHexString(System.nanoTime());
					body = multipartBody(boundary);
					c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				}
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();

				int status = c.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK)
					throw new StatusException(status);
				return readText(c.getInputStream());
			} finally {
				c.disconnect();
				conn = null;
			}
		}
	}

	private byte[] multipartBody(String boundary) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			writeAscii(bos, "--" + boundary + "\r\n");
			bos.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
			bos.write(e.getValue().getBytes("UTF-8"));
			writeAscii(bos, "\r\n");
		}
		for (FilePart f : mFiles) {
			writeAscii(bos, "--" + boundary + "\r\n");
			bos.write(("Content-Disposition: form-data; name=\"" + f.name + "\"; filename=\"" + f.fileName + "\"\r\n")
					.getBytes("UTF-8"));
			writeAscii(bos, "Content-Type: application/octet-stream\r\n\r\n");
			if (f.data != null)
				bos.write(f.data);
			writeAscii(bos, "\r\n");
		}
		writeAscii(bos, "--" + boundary + "--\r\n");
		return bos.toByteArray();
	}

	private static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("ISO-8859-1"));
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static final class StatusException extends IOException {
		final int status;

		StatusException(int status) {
			super("HTTP " + status);
			this.status = status;
		}
	}
}
