package com.dalnevex.teacher.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer server;
	private LoginActivity act;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		act = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String login(String phone, String pwd) throws Exception {
		Ui.type(act, R.id.etPhoneNum, phone);
		Ui.type(act, R.id.etPwd, pwd);
		return Ui.toastAfterClick(act, R.id.tvLogin);
	}

	@Test
	public void loginSavesUserAndOpensMain() throws Exception {
		assertEquals(act.getString(R.string.toast_login_success), login(TestBackend.TEACHER_PHONE, TestBackend.TEACHER_PASSWORD));
		Intent next = Ui.waitStarted(act);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
		String token = GwxApp.getUserCache().getOauthToken();
		assertEquals(Integer.valueOf(1), server.users.tokens.get(token));
		assertEquals(token, GwxApp.getCommonPrefs().getUser().getOauthToken());
		assertEquals("张老师", GwxApp.getUserCache().getName());
	}

	@Test
	public void inputChecksAndBackendRefusals() throws Exception {
		assertEquals(act.getString(R.string.toast_phone_num_empty), login("", "123456"));
		assertEquals(act.getString(R.string.toast_pwd_empty), login("13800000001", ""));
		assertEquals(act.getString(R.string.toast_phone_num_error), login("12345", "123456"));
		assertEquals(act.getString(R.string.toast_pwd_short), login("13800000001", "12345"));
		// 100001: wrong password; 100005: a student's account
		assertEquals(act.getString(R.string.toast_account_or_pwd_error), login("13800000001", "1234567"));
		assertEquals(act.getString(R.string.toast_account_type_error), login("13900000001", "123456"));
		assertTrue(GwxApp.getUserCache().getOauthToken().isEmpty());
		assertTrue(!act.isFinishing());
	}
}
