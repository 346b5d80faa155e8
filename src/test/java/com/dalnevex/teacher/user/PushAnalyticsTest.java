package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.user.LoginActivity;
import com.dalnevex.teacher.bean.common.MiPushEntity;
import com.dalnevex.teacher.jsonutil.CommonJsonUtil;
import com.dalnevex.teacher.receiver.MiPushReceiver;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {

	@Test
	public void appRegistersForPushAndReceivesMessages() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("YOUR_MI_PUSH_APP_ID", MiPushClient.getRegisteredAppId());
		assertTrue(MiPushClient.getAllTopic(app).contains("all"));
		assertTrue(MiPushClient.getAllTopic(app).contains("version.1.0"));

		String content = "{\"type\":\"webview\",\"extend\":\"http://127.0.0.1/a\",\"title\":\"新活动\"}";
		assertTrue(MiPushClient.deliverMessage(app, "all", content));
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertTrue(shadowOf(app).getReceiversForIntent(sent).get(0) instanceof MiPushReceiver);
		shadowOf(Looper.getMainLooper()).idle(); // the receiver parses it and hands it on

		MiPushEntity e = CommonJsonUtil.parseMiPush(content);
		assertTrue(e.isTypeWebView());
		assertEquals("http://127.0.0.1/a", e.getExtend());
		assertEquals("新活动", e.getTitle());
		// a broken message still gives an entity, with no type
		assertFalse(CommonJsonUtil.parseMiPush("not json").isTypeWebView());
	}

	@Test
	public void eventsAndPagesReachAnalytics() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), MobclickAgent.getResumedPage());
		c.get().findViewById(R.id.tvReg).performClick();
		assertTrue(MobclickAgent.getEvents().contains("clickRegister"));
		c.pause();
		assertEquals(null, MobclickAgent.getResumedPage());
	}
}
