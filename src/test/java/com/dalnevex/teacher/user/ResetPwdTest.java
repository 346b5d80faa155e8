package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.activity.user.GetBackPwdConfirmActivity;
import com.dalnevex.teacher.activity.user.GetBackPwdPhoneActivity;
import com.dalnevex.teacher.activity.user.GetBackPwdSmsActivity;
import com.dalnevex.teacher.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String login(LoginActivity login, String pwd) throws Exception {
		Ui.type(login, R.id.etPhoneNum, TestBackend.TEACHER_PHONE);
		Ui.type(login, R.id.etPwd, pwd);
		return Ui.toastAfterClick(login, R.id.tvLogin);
	}

	@Test
	public void resetChangesPasswordOnBackend() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String oldToken = TestBackend.loginSeededTeacher().getOauthToken();
		Ui.click(login, R.id.tvForgetPwd);
		GetBackPwdPhoneActivity phone = Robolectric.buildActivity(GetBackPwdPhoneActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		Ui.type(phone, R.id.etPhoneNum, TestBackend.TEACHER_PHONE);
		Ui.click(phone, R.id.tvNext);
		Intent toSms = Ui.waitStarted(phone);

		GetBackPwdSmsActivity sms = Robolectric.buildActivity(GetBackPwdSmsActivity.class, toSms).setup().get();
		Ui.type(sms, R.id.etSmsCode, toSms.getStringExtra("smsCode"));
		Ui.click(sms, R.id.tvNext);
		Intent toConfirm = shadowOf(sms).getNextStartedActivity();
		assertEquals(toSms.getStringExtra("smsCode"), toConfirm.getStringExtra("code"));

		GetBackPwdConfirmActivity confirm = Robolectric.buildActivity(GetBackPwdConfirmActivity.class, toConfirm).setup().get();
		Ui.type(confirm, R.id.etPwd, "newpass1");
		Ui.type(confirm, R.id.etPwd2, "newpass2");
		Ui.clickText(confirm, confirm.getString(R.string.completed));
		assertEquals("两次密码不一致，请重新输入", Ui.waitToast());
		Ui.type(confirm, R.id.etPwd2, "newpass1");
		Ui.clickText(confirm, confirm.getString(R.string.completed));
		assertEquals("修改成功，请重新登录", Ui.waitToast());
		TestBackend.waitFor(() -> phone.isFinishing());
		assertTrue(confirm.isFinishing());
		assertFalse(login.isFinishing());

		assertEquals("newpass1", server.users.byId(1).getString("password"));
		assertNull(server.users.tokens.get(oldToken));
		assertEquals(login.getString(R.string.toast_account_or_pwd_error), login(login, TestBackend.TEACHER_PASSWORD));
		assertEquals(login.getString(R.string.toast_login_success), login(login, "newpass1"));
	}

	@Test
	public void resetCodeRules() throws Exception {
		GetBackPwdPhoneActivity phone = Robolectric.buildActivity(GetBackPwdPhoneActivity.class).setup().get();
		// an unknown phone gets no code (700003); a second code within the interval neither (800003)
		Ui.type(phone, R.id.etPhoneNum, "13800000099");
		assertEquals(phone.getString(R.string.toast_sms_code_failed), Ui.toastAfterClick(phone, R.id.tvNext));
		Ui.type(phone, R.id.etPhoneNum, TestBackend.TEACHER_PHONE);
		Ui.click(phone, R.id.tvNext);
		Ui.waitStarted(phone);
		assertEquals(phone.getString(R.string.toast_sms_code_failed), Ui.toastAfterClick(phone, R.id.tvNext));
		assertNull(shadowOf(phone).getNextStartedActivity());
	}
}
