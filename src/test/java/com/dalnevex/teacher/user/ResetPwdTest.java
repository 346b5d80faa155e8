/*
 * Walks password reset from the login screen through the phone, SMS code and confirm screens, then
 * checks the backend and the login results. Before resetting, the seeded teacher is logged in
 * directly to get oldToken, so the test can see the reset revoke it. resetCodeRules covers the two
 * cases where the phone screen gets no code: an unknown phone and a second request too soon.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.user.GetBackPwdConfirmActivity;
import com.dalnevex.teacher.activity.user.GetBackPwdPhoneActivity;
import com.dalnevex.teacher.activity.user.GetBackPwdSmsActivity;
import com.dalnevex.teacher.activity.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {
	@Rule
	public final TestBackend backend = TestBackend.fresh();

	@Test
	public void resetChangesPasswordOnBackend() throws Exception {
		LoginActivity login = Ui.open(LoginActivity.class, null);
		// Logs in outside the UI only to obtain a live token; the login screen stays open and
		// unchanged.
		String oldToken = TestBackend.loginSeededTeacher().getOauthToken();
		Ui.click(login, R.id.tvForgetPwd);
		GetBackPwdPhoneActivity phone = Ui.next(login, GetBackPwdPhoneActivity.class);
		Ui.type(phone, R.id.etPhoneNum, TestBackend.TEACHER_PHONE);
		Ui.click(phone, R.id.tvNext);

		GetBackPwdSmsActivity sms = Ui.next(phone, GetBackPwdSmsActivity.class);
		// The code is not handed over by the phone screen; it is read from the backend under the
		// "reset:" key, separate from registration codes.
		assertEquals("", sms.getIntent().getStringExtra("smsCode"));
		String code = backend.server.users.sentCode("reset:" + TestBackend.TEACHER_PHONE);
		Ui.type(sms, R.id.etSmsCode, code);
		Ui.click(sms, R.id.tvNext);

		GetBackPwdConfirmActivity confirm = Ui.next(sms, GetBackPwdConfirmActivity.class);
		// The confirm screen receives the code typed on the SMS screen as its "code" extra.
		assertEquals(code, confirm.getIntent().getStringExtra("code"));
		Ui.type(confirm, R.id.etPwd, "newpass1");
		// Mismatched passwords are refused with a toast; changing only the second field to match
		// lets the same screen succeed.
		Ui.type(confirm, R.id.etPwd2, "newpass2");
		Ui.clickText(confirm, confirm.getString(R.string.completed));
		assertEquals("两次密码不一致，请重新输入", Ui.waitToast());
		Ui.type(confirm, R.id.etPwd2, "newpass1");
		Ui.clickText(confirm, confirm.getString(R.string.completed));
		assertEquals("修改成功，请重新登录", Ui.waitToast());
		// Success finishes the reset screens back to the phone screen but leaves login open, so
		// the user lands on login to sign in again.
		TestBackend.waitFor(() -> phone.isFinishing());
		assertTrue(confirm.isFinishing());
		assertFalse(login.isFinishing());

		assertEquals("newpass1", backend.server.users.byId(1).getString("password"));
		// The reset removes the token issued before it from the backend's token map.
		assertNull(backend.server.users.tokens.get(oldToken));
		// The old password now gets the generic wrong-account toast, and the new one logs in.
		assertEquals(login.getString(R.string.toast_account_or_pwd_error),
				Ui.logIn(login, TestBackend.TEACHER_PHONE, TestBackend.TEACHER_PASSWORD));
		assertEquals(login.getString(R.string.toast_login_success), Ui.logIn(login, TestBackend.TEACHER_PHONE, "newpass1"));
	}

	@Test
	public void resetCodeRules() throws Exception {
		GetBackPwdPhoneActivity phone = Ui.open(GetBackPwdPhoneActivity.class, null);
		// an unknown phone gets no code (700003); a second code within the interval neither (800003)
		Ui.type(phone, R.id.etPhoneNum, "13800000099");
		assertEquals(phone.getString(R.string.toast_sms_code_failed), Ui.toastAfterClick(phone, R.id.tvNext));
		Ui.type(phone, R.id.etPhoneNum, TestBackend.TEACHER_PHONE);
		// The first request for a known phone succeeds and opens the SMS screen; an immediate
		// second request falls within the backend interval, gets the same failure toast and starts
		// nothing.
		Ui.click(phone, R.id.tvNext);
		Ui.waitStarted(phone);
		assertEquals(phone.getString(R.string.toast_sms_code_failed), Ui.toastAfterClick(phone, R.id.tvNext));
		assertNull(shadowOf(phone).getNextStartedActivity());
	}
}
