/*
 * Walks teacher registration through its three screens (phone, SMS code, password) against a fresh
 * backend. The SMS code is read from the backend's record of sent codes, not from the app. The
 * first test registers a new number and checks the stored user, the cached token and that every
 * login-side screen closes. The second covers refusals: an already registered phone, a wrong code,
 * the resend rate limit, and a resent code replacing the old one.
 */
package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.user.LoginActivity;
import com.dalnevex.teacher.activity.user.RegisterPhoneActivity;
import com.dalnevex.teacher.activity.user.RegisterPwdActivity;
import com.dalnevex.teacher.activity.user.RegisterSmsCodeActivity;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The fresh backend has no account for this number, so registration creates one; the tests
	 * expect it to get user id 3.
	 */
	private static final String NEW_PHONE = "13800000099";

	@Rule
	public final TestBackend backend = TestBackend.fresh();

	/** Phone screen → the SMS code screen (the code goes only to the phone: the stand-in keeps it for sentCode). */
	private static RegisterSmsCodeActivity askCode(RegisterPhoneActivity phone, String number) throws Exception {
		// Works only when the backend accepts the number; for a refused number Ui.next would find
		// no SMS screen.
		Ui.type(phone, R.id.etPhoneNum, number);
		Ui.click(phone, R.id.tvNext);
		return Ui.next(phone, RegisterSmsCodeActivity.class);
	}

	@Test
	public void registerCreatesTeacherLogsInAndClosesLoginScreens() throws Exception {
		LoginActivity login = Ui.open(LoginActivity.class, null);
		Ui.click(login, R.id.tvReg);
		RegisterPhoneActivity phone = Ui.next(login, RegisterPhoneActivity.class);

		RegisterSmsCodeActivity sms = askCode(phone, NEW_PHONE);
		// The code is not passed along in the intent (the extra is empty), so the user must type
		// the code that was sent.
		assertEquals("", sms.getIntent().getStringExtra("smsCode"));
		// Sent codes are keyed by purpose and phone, here "register:" plus the number, separate
		// from reset codes.
		String code = backend.server.users.sentCode("register:" + NEW_PHONE);
		// Six digits is also the format that codeRules relies on when it picks a different wrong
		// code.
		assertTrue(code.matches("\\d{6}"));
		Ui.type(sms, R.id.etSmsCode, code);
		Ui.click(sms, R.id.tvNext);

		RegisterPwdActivity pwd = Ui.next(sms, RegisterPwdActivity.class);
		Ui.type(pwd, R.id.etPwd, "abcdef");
		Ui.type(pwd, R.id.etInvitationCode, "ZHANG2024");
		Ui.clickText(pwd, pwd.getString(R.string.completed));
		assertEquals(pwd.getString(R.string.toast_reg_success), Ui.waitToast());
		assertEquals(MainActivity.class.getName(), Ui.waitStarted(pwd).getComponent().getClassName());
		// Finishing registration closes login, phone and password screens together, leaving only
		// the main screen.
		assertTrue(login.isFinishing() && phone.isFinishing() && pwd.isFinishing());

		JSONObject t = backend.server.users.byId(3);
		assertEquals(NEW_PHONE, t.getString("phone"));
		assertEquals("abcdef", t.getString("password"));
		assertEquals("ZHANG2024", t.getString("invited_by"));
		// tokens maps each OAuth token to a user id; the token the app cached must map to 3,
		// proving it logged in as the new teacher.
		assertEquals(Integer.valueOf(3), backend.server.users.tokens.get(GwxApp.getUserCache().getOauthToken()));
	}

	@Test
	public void codeRules() throws Exception {
		RegisterPhoneActivity phone = Ui.open(RegisterPhoneActivity.class, null);
		// 700004: the phone already has an account
		Ui.type(phone, R.id.etPhoneNum, TestBackend.TEACHER_PHONE);
		assertEquals(phone.getString(R.string.toast_phone_num_exists), Ui.toastAfterClick(phone, R.id.tvNext));

		RegisterSmsCodeActivity sms = askCode(phone, NEW_PHONE);
		String first = backend.server.users.sentCode("register:" + NEW_PHONE);
		// Chooses a six-digit code sure to differ from the real one: 111111 if the real code
		// happens to be 000000, otherwise 000000.
		String wrong = first.equals("000000") ? "111111" : "000000";
		// a wrong typed code is refused by the backend, at the check and at the register request itself
		Ui.type(sms, R.id.etSmsCode, wrong);
		assertEquals(sms.getString(R.string.toast_sms_code_error), Ui.toastAfterClick(sms, R.id.tvNext));
		assertNull(shadowOf(sms).getNextStartedActivity());
		// Calls the register task directly, bypassing the screens, to show the backend also
		// refuses the wrong code at registration itself.
		assertEquals(800002, TestBackend.call(UserHttpTaskFactory.getUserReg(NEW_PHONE, "abcdef", "", wrong)).getIntValue("status"));

		// after the 59 s countdown a resend is possible; the backend refuses one within its interval (800003)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("操作频率太高", Ui.toastAfterClick(sms, R.id.tvSmsCodeWait));
		// a fresh code replaces the old one
		backend.server.users.smsIntervalMillis = 0;
		Ui.click(sms, R.id.tvSmsCodeWait);
		// The countdown restarting at 59 shows the resend succeeded and a new code exists.
		TestBackend.waitFor(() -> Ui.find(sms.getWindow().getDecorView(), sms.getString(R.string.fmt_sms_code_second, "59")) != null);
		Ui.type(sms, R.id.etSmsCode, first);
		// (a new code equal to the old one is one chance in 900000)
		assertEquals(sms.getString(R.string.toast_sms_code_error), Ui.toastAfterClick(sms, R.id.tvNext));
		assertNull(shadowOf(sms).getNextStartedActivity());
	}
}
