/*
 * Drives the login screen against a fresh backend with bad input and checks the toast text each
 * attempt produces. The first four cases are refused by local input checks: empty phone, empty
 * password, malformed phone and short password. The last two are refused by the backend. At the
 * end the user cache must still hold an empty OAuth token and the screen must still be open, so no
 * failed attempt logged anyone in.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in itself: StartTest. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * A fresh backend per test means nobody is logged in at the start, which the final empty-token
	 * check depends on.
	 */
	@Rule
	public final TestBackend backend = TestBackend.fresh();

	@Test
	public void inputChecksAndBackendRefusals() throws Exception {
		LoginActivity act = Ui.open(LoginActivity.class, null);
		assertEquals(act.getString(R.string.toast_phone_num_empty), Ui.logIn(act, "", "123456"));
		assertEquals(act.getString(R.string.toast_pwd_empty), Ui.logIn(act, "13800000001", ""));
		assertEquals(act.getString(R.string.toast_phone_num_error), Ui.logIn(act, "12345", "123456"));
		assertEquals(act.getString(R.string.toast_pwd_short), Ui.logIn(act, "13800000001", "12345"));
		// 100001: wrong password; 100005: a student's account
		assertEquals(act.getString(R.string.toast_account_or_pwd_error), Ui.logIn(act, "13800000001", "1234567"));
		assertEquals(act.getString(R.string.toast_account_type_error), Ui.logIn(act, "13900000001", "123456"));
		assertTrue(GwxApp.getUserCache().getOauthToken().isEmpty());
		assertTrue(!act.isFinishing());
	}
}
