/*
 * Opens feedback from the Mine tab and checks that a missing message, then a missing contact, is
 * refused before anything reaches the backend, and that a complete form is stored and closes the
 * screen.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.more.FeedbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	/**
	 * Taps the send text and waits for the toast, since a valid send only reports after the
	 * backend replies.
	 */
	private String send(FeedbackActivity a) throws Exception {
		Ui.clickText(a, a.getString(R.string.send));
		return Ui.waitToast();
	}

	@Test
	public void feedbackIsCheckedAndStored() throws Exception {
		MainActivity main = Ui.open(MainActivity.class, null);
		Ui.click(main, R.id.tvTabMine);
		Ui.click(main, R.id.tvFeedback);
		FeedbackActivity a = Ui.next(main, FeedbackActivity.class);
		// The message is checked before the contact, and nothing is stored while either is empty.
		assertEquals(a.getString(R.string.toast_feedback_empty), send(a));
		Ui.type(a, R.id.etFeedback, "希望能按周查看课表");
		assertEquals(a.getString(R.string.toast_contact_empty), send(a));
		assertFalse(backend.server.users.byId(1).containsKey("feedback"));

		Ui.type(a, R.id.etContactInfo, "13800000001");
		// A successful send finishes the screen and stores the entry first in the teacher's
		// feedback array.
		assertEquals(a.getString(R.string.toast_feedback_success), send(a));
		assertTrue(a.isFinishing());
		JSONArray stored = backend.server.users.byId(1).getJSONArray("feedback");
		assertEquals("希望能按周查看课表", stored.getJSONObject(0).getString("content"));
		assertEquals("13800000001", stored.getJSONObject(0).getString("contact"));
	}
}
