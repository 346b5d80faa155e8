/*
 * Checks push-message handling and analytics hooks against a fresh backend. deliver builds a
 * pass-through JSON message, hands it to the push client under the "all" topic, and idles the main
 * looper so the receiver's work has finished before any assert. The first test registers for push
 * and then sends three message types, web page, course list and version update, checking which
 * screen each starts or which pref each changes. The second test follows the login screen's page
 * and event reports through resume, click and pause.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.RegCodeBrowserActivity;
import com.dalnevex.teacher.activity.course.CourseProgress;
import com.dalnevex.teacher.activity.user.LoginActivity;
import com.dalnevex.teacher.bean.common.MiPushEntity;
import com.dalnevex.teacher.jsonutil.CommonJsonUtil;
import com.dalnevex.teacher.receiver.MiPushReceiver;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {

	@Rule
	public final TestBackend backend = TestBackend.fresh();

	/** The push service hands a pass-through message to the app, whose receiver handles it on the main looper. */
	private static void deliver(String type, String extend, String title) {
		JSONObject m = new JSONObject();
		m.put("type", type);
		m.put("extend", extend);
		m.put("title", title);
		// The assert fails the test at once if the push client does not accept the message, rather
		// than later at a confusing screen check.
		assertTrue(MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), "all", m.toJSONString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appRegistersForPushAndEachMessageDoesWhatItsTypeSays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registration at app start must subscribe both the general topic and one named after the
		// app version.
		assertEquals("YOUR_MI_PUSH_APP_ID", MiPushClient.getRegisteredAppId());
		assertTrue(MiPushClient.getAllTopic(app).contains("all"));
		assertTrue(MiPushClient.getAllTopic(app).contains("version.1.0"));

		// 网页消息：在新任务里打开网页界面，加载该地址，标题栏显示消息标题
		String[][] pages = { { backend.server.baseUrl() + "/activity/invite?code=ZHANG2024", "邀请有礼" },
				{ backend.server.baseUrl() + "/activity/invite?code=zhang2024", "新活动" } };
		// Two pages whose codes differ only in letter case, each with its own title: every message
		// must start a fresh browser showing its own URL and title, not the previous one.
		for (String[] page : pages) {
			deliver(MiPushEntity.TYPE_WEBVIEW, page[0], page[1]);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(RegCodeBrowserActivity.class.getName(), started.getComponent().getClassName());
			// The receiver starts the page from outside any activity, and Android requires
			// FLAG_ACTIVITY_NEW_TASK for that.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			// The captured intent is replayed into a real activity so the loaded URL and visible
			// title can be checked.
			RegCodeBrowserActivity browser = Ui.open(RegCodeBrowserActivity.class, started);
			assertEquals(page[0], shadowOf((WebView) browser.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
			assertTrue(Ui.find(browser.getWindow().getDecorView(), page[1]) != null);
		}

		// 课程消息：刷新正在上课的界面，它重新记下这节课的学生
		Intent classIntent = new Intent().putExtra("studentId", "2001").putExtra("osType", "android").putExtra("forword", "1");
		Ui.open(CourseProgress.class, classIntent);
		// Clearing the saved student id first means a later "2001" can only come from the open
		// course screen refreshing after the message.
		GwxApp.getCommonPrefs().saveClassStudentId("");
		deliver(MiPushEntity.TYPE_COURSE_LIST, "", "");
		assertEquals("2001", GwxApp.getCommonPrefs().getStudentId());

		// 版本更新消息：应用里没有处理它的地方，什么都不变
		GwxApp.getCommonPrefs().saveClassStudentId("");
		deliver(MiPushEntity.TYPE_VERSION_UPDATE, "1.1", "新版本");
		// No started activity and an unchanged, empty student id together show that nothing acted
		// on the version message.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals("", GwxApp.getCommonPrefs().getStudentId());
		// a broken message still gives an entity, with no type
		assertFalse(CommonJsonUtil.parseMiPush("not json").isTypeWebView());
	}

	@Test
	public void eventsAndPagesReachAnalytics() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// Resuming reports the page under the activity's class name, and pausing clears it, so
		// each screen must forward both lifecycle calls.
		assertEquals(LoginActivity.class.getName(), MobclickAgent.getResumedPage());
		c.get().findViewById(R.id.tvReg).performClick();
		assertTrue(MobclickAgent.getEvents().contains("clickRegister"));
		c.pause();
		assertEquals(null, MobclickAgent.getResumedPage());
	}
}
