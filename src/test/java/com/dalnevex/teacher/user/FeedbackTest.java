package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONArray;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.more.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.loginSeededTeacher();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String send(FeedbackActivity a) throws Exception {
		Ui.clickText(a, a.getString(R.string.send));
		return Ui.waitToast();
	}

	@Test
	public void feedbackIsCheckedAndStored() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.tvTabMine);
		Ui.click(main, R.id.tvFeedback);
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(a.getString(R.string.toast_feedback_empty), send(a));
		Ui.type(a, R.id.etFeedback, "希望能按周查看课表");
		assertEquals(a.getString(R.string.toast_contact_empty), send(a));
		assertFalse(server.users.byId(1).containsKey("feedback"));

		Ui.type(a, R.id.etContactInfo, "13800000001");
		assertEquals(a.getString(R.string.toast_feedback_success), send(a));
		assertTrue(a.isFinishing());
		JSONArray stored = server.users.byId(1).getJSONArray("feedback");
		assertEquals("希望能按周查看课表", stored.getJSONObject(0).getString("content"));
		assertEquals("13800000001", stored.getJSONObject(0).getString("contact"));
	}
}
