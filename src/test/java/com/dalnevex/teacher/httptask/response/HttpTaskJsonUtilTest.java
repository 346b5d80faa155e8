/*
 * Checks how HttpTaskJsonUtil.getGwxResponseFromJson turns reply text into a GwxResponse, using
 * the NAME listener to read data. A success status gives the msg as info and the parsed name as
 * data. Any other status keeps its status and msg but leaves data null. A missing msg, empty or
 * null text, or data the listener throws on all mark the response as broken.
 */
package com.dalnevex.teacher.httptask.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskJsonUtilTest {

	/** Reads data.name; throws when it is missing. */
	private static final HttpTaskJsonUtil.OnParseDataFieldJsonListener<String> NAME =
			data -> new JSONObject(data).getString("name");

	/**
	 * Every case goes through this helper, so all of them share the same data listener.
	 */
	private static GwxResponse<String> parse(String text) {
		return HttpTaskJsonUtil.getGwxResponseFromJson(text, NAME);
	}

	@Test
	public void successParsesData() {
		GwxResponse<String> resp = parse("{\"status\":1,\"msg\":\"ok\",\"data\":{\"name\":\"张三\"}}");
		assertTrue(resp.isSuccess());
		assertEquals("ok", resp.getInfo());
		assertEquals("张三", resp.getData());
	}

	@Test
	public void failureKeepsStatusAndNoData() {
		GwxResponse<String> resp = parse("{\"status\":100002,\"msg\":\"请先登录\",\"data\":{\"name\":\"x\"}}");
		assertEquals(100002, resp.getStatus());
		assertEquals("请先登录", resp.getInfo());
		// The data here could be read, so the null shows the listener is not applied when the
		// status is not success.
		assertNull(resp.getData());
	}

	/** No msg, no text, or data the listener cannot read: the reply counts as broken. */
	@Test
	public void brokenReplies() {
		assertEquals(GwxResponse.STATUS_JSON_BROKEN, parse("{\"status\":700004,\"data\":{}}").getStatus());
		assertTrue(parse("").isJsonBroken());
		assertTrue(parse(null).isJsonBroken());
		GwxResponse<String> resp = parse("{\"status\":1,\"msg\":\"ok\",\"data\":{}}");
		assertTrue(resp.isJsonBroken());
		assertNull(resp.getData());
	}
}
