/*
 * Drives the money screens through the Ui helpers: summary, trade list, withdraw, account add and
 * list, and setting and resetting the cash password. Each test runs against the test backend with
 * teacher 1 logged in. Most tests type into fields, click the action and check either the toast or
 * the next activity started. The effect is then confirmed by posting straight to the backend
 * through post, accounts and pwdOk. SMS codes are not guessed: they are read from
 * backend.server.users.sentCode under the key "cash:" plus the phone, and typed in as a person
 * would. The second group of tests skips the screens and checks the backend's money rules with raw
 * form posts.
 */
package com.dalnevex.teacher.capital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.TestBackend;
import com.dalnevex.teacher.Ui;
import com.dalnevex.teacher.activity.capital.CapitalProfileActivity;
import com.dalnevex.teacher.activity.capital.CashAccountAddActivity;
import com.dalnevex.teacher.activity.capital.CashAccountListActivity;
import com.dalnevex.teacher.activity.capital.CashAccountProfileActivity;
import com.dalnevex.teacher.activity.capital.CashInputPwdActivity;
import com.dalnevex.teacher.activity.capital.CashPwdReSetActivity;
import com.dalnevex.teacher.activity.capital.CashPwdReSetSmsCheckActivity;
import com.dalnevex.teacher.activity.capital.CashPwdSetActivity;
import com.dalnevex.teacher.activity.capital.CashPwdSetSmsCheckActivity;
import com.dalnevex.teacher.activity.capital.CashReSetPwdSuccessActivity;
import com.dalnevex.teacher.activity.capital.CashTakeSmsCheckActivity;
import com.dalnevex.teacher.activity.capital.CashTakeSuccessActivity;
import com.dalnevex.teacher.activity.capital.TradeRecordsActivity;
import com.dalnevex.teacher.bean.capital.TradeRecord;
import com.dalnevex.teacher.dialog.BankListDialog;
import com.dalnevex.teacher.dialog.CapitalTipDialog;
import com.rentalor.view.Listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The money screens, used as a person would, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CapitalJobsTest {
	/**
	 * The tests assume teacher 1's starting state: 3280 free money, two saved accounts, five
	 * recent trades and cash password 123456.
	 */
	@Rule
	public final TestBackend backend = TestBackend.loggedIn();

	// ---------- helpers ----------

	/** Teacher 2 has no money state and no cash password yet. */
	private static void loginTeacher2() throws Exception {
		// After this call, post uses whatever TestBackend.token() returns; passwordRules and
		// firstAccountSetsPassword rely on that being teacher 2's token.
		TestBackend.login("13800000002", "654321");
	}

	/** Posts straight to the backend as the logged-in teacher; returns the whole envelope. */
	private JSONObject post(String path, String... kv) throws Exception {
		// kv is read as name/value pairs, so an odd count throws at kv[i + 1]. For example
		// post("/capital/withdraw", "money", "10") sends "token=<token>&money=10".
		StringBuilder body = new StringBuilder("token=" + TestBackend.token());
		for (int i = 0; i < kv.length; i += 2) {
			// Only values are URL-encoded as UTF-8, so Chinese names and empty strings travel
			// intact; names are appended raw.
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
		// Turning on output makes HttpURLConnection send a POST carrying the form body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws on an HTTP error status, so a broken request fails the test
		// instead of returning an envelope. The "\\A" delimiter makes next() read the whole body
		// as a single token.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JSON.parseObject(s.useDelimiter("\\A").next());
		}
	}

	private boolean pwdOk(String pwd) throws Exception {
		JSONObject r = post("/capital/pwd_check", "paypassword", pwd);
		// True only when the envelope status is 1 and data.result is true; a missing result reads
		// as false.
		return r.getIntValue("status") == 1 && r.getJSONObject("data").getBooleanValue("result");
	}

	/** Has the backend text a cash code to the phone; returns it as the phone shows it. */
	private String cashCode(String phone) throws Exception {
		// The reply is ignored; the code is taken from the server's record of what it sent.
		post("/capital/sms_code", "mobile", phone);
		return backend.server.users.sentCode("cash:" + phone);
	}

	private JSONArray accounts() throws Exception {
		return post("/capital/accounts").getJSONArray("data");
	}

	private static void clickExpectToast(Activity a, int id, int toastRes) throws Exception {
		assertEquals(a.getString(toastRes), Ui.toastAfterClick(a, id));
	}

	/**
	 * The extras describe what the withdraw screen is told: maxCash is the largest allowed amount
	 * and hasCashPwd decides whether the flows go through password setting.
	 */
	private static Intent withdrawIntent(Activity from, int maxCash, boolean hasPwd) {
		return new Intent(from, CashAccountProfileActivity.class).putExtra("maxCash", maxCash).putExtra("hasCashPwd", hasPwd);
	}

	private CashAccountProfileActivity openWithdraw(int maxCash, boolean hasPwd) throws Exception {
		final CashAccountProfileActivity a = Ui.open(CashAccountProfileActivity.class,
				withdrawIntent(Robolectric.setupActivity(Activity.class), maxCash, hasPwd));
		// Waits for either the cash form or the no-account tip, so the helper works both for a
		// teacher with accounts and for one without.
		TestBackend.waitFor(() -> a.findViewById(R.id.rlCashDiv).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.rlAccountNullTipDiv).getVisibility() == View.VISIBLE);
		return a;
	}

	// ---------- screens ----------

	/** The summary shows the figures and the latest trades; the tip dialog opens and closes. */
	@Test
	public void summaryShowsMoneyAndTip() throws Exception {
		final CapitalProfileActivity a = Ui.open(CapitalProfileActivity.class, new Intent());
		// The figures arrive asynchronously, so the test waits on one of them before reading the
		// rest.
		TestBackend.waitFor(() -> Ui.text(a, R.id.tvFreeMoney).contains("3280"));
		assertTrue(Ui.text(a, R.id.tvRecentMoney).contains("1260"));
		assertTrue(Ui.text(a, R.id.tvCumulativeMoney).contains("15800"));
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.llvRecentTrade)).getChildCount());

		Ui.click(a, R.id.tvTip);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CapitalTipDialog && d.isShowing());
		// performClick returns true only when a click listener ran, so this also proves the close
		// icon has one.
		assertTrue(d.findViewById(R.id.icX).performClick());
		assertFalse(d.isShowing());

		Ui.click(a, R.id.tvAllTrade);
		assertEquals(TradeRecordsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Pages of 10 newest first; load more until a short page. */
	@Test
	public void allTradesPageByTen() throws Exception {
		final TradeRecordsActivity a = Ui.open(TradeRecordsActivity.class, new Intent());
		TestBackend.waitFor(() -> a.getAdapter().getCount() == 10);
		final XListView lv = Ui.views(a.getWindow().getDecorView(), XListView.class).get(0);
		assertTrue(lv.isPullLoadEnable());
		TradeRecord first = a.getAdapter().getItem(0);
		// Newest first: the timestamp at index 0 must sort after the one at index 9.
		assertTrue(first.getTimeStamp().compareTo(a.getAdapter().getItem(9).getTimeStamp()) > 0);

		// The last adapter position is the list's load-more footer. The next page holds only 4
		// trades (14 in all), which is shorter than 10, so pull-load is expected to switch off.
		assertTrue(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick());
		TestBackend.waitFor(() -> a.getAdapter().getCount() == 14);
		assertFalse(lv.isPullLoadEnable());
	}

	/** No password yet: empty state, add (each empty field toasts), SMS check, set password. */
	@Test
	public void firstAccountSetsPassword() throws Exception {
		loginTeacher2();
		CashAccountProfileActivity p = openWithdraw(0, false);
		// Teacher 2 has no accounts, so the empty tip shows instead of the cash form.
		assertEquals(View.VISIBLE, p.findViewById(R.id.rlAccountNullTipDiv).getVisibility());
		Ui.click(p, R.id.tvAddBankAccount);
		final CashAccountAddActivity add = Ui.next(p, CashAccountAddActivity.class);

		// Each empty field toasts in turn, so the order of these toasts is the order in which the
		// screen validates its fields.
		clickExpectToast(add, R.id.tvAction, R.string.toast_input_zhifubao_name);
		Ui.type(add, R.id.etZhifubaoName, "李老师");
		clickExpectToast(add, R.id.tvAction, R.string.toast_input_zhifubao_account);

		// switching the type moves focus off the field and hides the keyboard (hideSoftInputFromWindow)
		InputMethodManager im = (InputMethodManager) add.getSystemService(Context.INPUT_METHOD_SERVICE);
		ShadowInputMethodManager imm = shadowOf(im);
		assertTrue(add.findViewById(R.id.etZhifubaoAccount).requestFocus());
		im.showSoftInput(add.findViewById(R.id.etZhifubaoAccount), 0);
		assertTrue(imm.isSoftInputVisible());
		// Choosing the bank type is expected to hide the keyboard and to reveal the bank fields;
		// the bank must then be chosen first.
		add.findViewById(R.id.rbBank).performClick();
		assertFalse(imm.isSoftInputVisible());
		assertEquals(View.VISIBLE, add.findViewById(R.id.rlBankDiv).getVisibility());
		clickExpectToast(add, R.id.tvAction, R.string.please_choice_deposit_bank);
		Ui.click(add, R.id.tvDepositBank);
		BankListDialog banks = (BankListDialog) ShadowDialog.getLatestDialog();
		ListView lv = (ListView) banks.findViewById(R.id.lvContent);
		String bank = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvText)).getText().toString();
		// Picking row 0 must copy its text into the deposit bank field and close the dialog.
		lv.performItemClick(null, 0, 0);
		assertEquals(bank, Ui.text(add, R.id.tvDepositBank));
		assertFalse(banks.isShowing());
		// Pairs of field id and the toast shown while that field is still empty. The loop clicks
		// before typing each value, so every toast also proves that the earlier fields passed.
		int[][] fields = { { R.id.etCardOwner, R.string.toast_input_bank_name },
				{ R.id.etBankAccount, R.string.toast_input_bank_account },
				{ R.id.etDepositBranchBank, R.string.toast_input_deposit_branch_bank },
				{ R.id.etDepositArea, R.string.toast_input_deposit_area } };
		String[] values = { "李老师", "6228480011112222", "徐汇支行", "上海市" };
		for (int i = 0; i < fields.length; i++) {
			clickExpectToast(add, R.id.tvAction, fields[i][1]);
			Ui.type(add, fields[i][0], values[i]);
		}
		// With no password yet, a complete form leads to the SMS check screen instead of being
		// submitted at once.
		Ui.click(add, R.id.tvAction);

		CashPwdSetSmsCheckActivity sms = Ui.next(add, CashPwdSetSmsCheckActivity.class);
		assertEquals("", sms.getIntent().getStringExtra("smsCode"));
		String code = backend.server.users.sentCode("cash:13800000002");
		clickExpectToast(sms, R.id.tvAction, R.string.toast_sms_code_empty);
		// Chooses a code that cannot equal the one sent: 111111 if the sent code happens to be
		// 000000, otherwise 000000.
		Ui.type(sms, R.id.etSmsCode, "000000".equals(code) ? "111111" : "000000");
		clickExpectToast(sms, R.id.tvAction, R.string.toast_sms_code_error);
		Ui.type(sms, R.id.etSmsCode, code);
		Ui.click(sms, R.id.tvAction);

		CashPwdSetActivity set = Ui.next(sms, CashPwdSetActivity.class);
		// Password checks run in this order: empty, shorter than six characters, confirmation
		// empty, confirmation different, then success.
		clickExpectToast(set, R.id.tvAction, R.string.toast_input_cash_pwd);
		Ui.type(set, R.id.etSetPwd, "12345");
		clickExpectToast(set, R.id.tvAction, R.string.toast_pwd_too_short);
		Ui.type(set, R.id.etSetPwd, "246810");
		clickExpectToast(set, R.id.tvAction, R.string.toast_input_confirm_pwd);
		Ui.type(set, R.id.etConfirmPwd, "246811");
		clickExpectToast(set, R.id.tvAction, R.string.toast_input_set_confirm_diff);
		Ui.type(set, R.id.etConfirmPwd, "246810");
		clickExpectToast(set, R.id.tvAction, R.string.toast_set_pwd_success);
		assertEquals(CashAccountProfileActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// The account and the password are only stored after the last screen, so the backend must
		// show exactly one account with the chosen bank and number.
		JSONArray acc = accounts();
		assertEquals(1, acc.size());
		assertEquals(bank, acc.getJSONObject(0).getString("bank"));
		assertEquals("6228480011112222", acc.getJSONObject(0).getString("account"));
		assertTrue(pwdOk("246810"));
	}

	/** With a password, "+" on the account list adds an account; the same one again is refused. */
	@Test
	public void addAnotherAccountRefusesDuplicate() throws Exception {
		CashAccountProfileActivity p = openWithdraw(3280, true);
		Ui.click(p, R.id.llAccountInfoDiv);
		CashAccountListActivity list = Ui.next(p, CashAccountListActivity.class);
		// The list's add button has no id used here, so it is found by its drawable.
		assertTrue(Ui.image(list.getWindow().getDecorView(), R.drawable.ic_jia).performClick());
		CashAccountAddActivity add = Ui.next(list, CashAccountAddActivity.class);
		// With a password already set, the action reads "commit" and no SMS step follows.
		assertEquals(add.getString(R.string.commit), Ui.text(add, R.id.tvAction));

		Ui.type(add, R.id.etZhifubaoName, "张老师");
		Ui.type(add, R.id.etZhifubaoAccount, "13800000001");
		clickExpectToast(add, R.id.tvAction, R.string.toast_account_zhifubao_add_success);
		assertEquals(CashAccountProfileActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// Three accounts after one add means teacher 1 started with two; the new one also becomes
		// the default in the common prefs.
		assertEquals(3, accounts().size());
		assertEquals("13800000001", GwxApp.getCommonPrefs().getDefaultCashAccount().getNum());

		// Submitting the same type and number again must toast failure and leave the count at
		// three.
		clickExpectToast(add, R.id.tvAction, R.string.toast_account_zhifubao_add_failed);
		assertEquals(3, accounts().size());
	}

	/** Choosing an account on the list makes the withdraw screen show it. */
	@Test
	public void chooseDefaultAccount() throws Exception {
		// The controller is kept so the same instance can later be paused and brought back.
		ActivityController<CashAccountProfileActivity> c = Robolectric.buildActivity(CashAccountProfileActivity.class,
				withdrawIntent(Robolectric.setupActivity(Activity.class), 3280, true)).setup();
		final CashAccountProfileActivity p = c.get();
		TestBackend.waitFor(() -> "teacher@example.com".equals(Ui.text(p, R.id.tvAccountId)));
		Ui.click(p, R.id.llAccountInfoDiv);
		CashAccountListActivity list = Ui.next(p, CashAccountListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvData);
		// Clicking row 1 picks the second account and is expected to finish the list screen.
		assertTrue(lv.getAdapter().getView(1, null, lv).performClick());
		assertTrue(list.isFinishing());
		// Idling the main looper runs the callbacks queued by the finish before the screen is
		// brought back.
		shadowOf(Looper.getMainLooper()).idle();

		// Cycling the lifecycle imitates returning to the withdraw screen; the test expects the
		// shown account to follow the choice.
		c.pause().stop().restart().start().resume();
		TestBackend.waitFor(() -> "6222020200112233445".equals(Ui.text(p, R.id.tvAccountId)));
		assertEquals("张老师", Ui.text(p, R.id.btvAccountName));
	}

	/** Amount checks, password check, SMS check, withdraw; the summary shows the new figures. */
	@Test
	public void withdrawWithPasswordAndSms() throws Exception {
		ActivityController<CapitalProfileActivity> sc = Robolectric.buildActivity(CapitalProfileActivity.class, new Intent()).setup();
		final CapitalProfileActivity summary = sc.get();
		TestBackend.waitFor(() -> Ui.text(summary, R.id.tvFreeMoney).contains("3280"));
		Ui.click(summary, R.id.tvCash);
		final CashAccountProfileActivity p = Ui.next(summary, CashAccountProfileActivity.class);
		TestBackend.waitFor(() -> p.findViewById(R.id.rlCashDiv).getVisibility() == View.VISIBLE);
		clickExpectToast(p, R.id.tvAction, R.string.toast_input_right_money);
		// Rejected amounts: zero, one above the 3280 limit, and a fraction.
		for (String bad : new String[] { "0", "3281", "12.5" }) {
			Ui.type(p, R.id.etCashMoney, bad);
			clickExpectToast(p, R.id.tvAction, R.string.toast_input_right_money);
		}
		// 280 is valid; later the summary must show 3280 - 280 = 3000.
		Ui.type(p, R.id.etCashMoney, "280");
		Ui.click(p, R.id.tvAction);

		CashInputPwdActivity pwd = Ui.next(p, CashInputPwdActivity.class);
		clickExpectToast(pwd, R.id.tvAction, R.string.toast_input_cash_pwd);
		// 654321 is not teacher 1's cash password (pwdOk accepts 123456), so the password step
		// must refuse it.
		Ui.type(pwd, R.id.etPwd, "654321");
		clickExpectToast(pwd, R.id.tvAction, R.string.toast_input_pwd_failed);
		Ui.type(pwd, R.id.etPwd, "123456");
		Ui.click(pwd, R.id.tvAction);

		CashTakeSmsCheckActivity sms = Ui.next(pwd, CashTakeSmsCheckActivity.class);
		Ui.type(sms, R.id.etSmsCode, "x");
		clickExpectToast(sms, R.id.tvAction, R.string.toast_sms_code_error);
		Ui.type(sms, R.id.etSmsCode, backend.server.users.sentCode("cash:" + TestBackend.TEACHER_PHONE));
		Ui.click(sms, R.id.tvAction);

		CashTakeSuccessActivity ok = Ui.next(sms, CashTakeSuccessActivity.class);
		// On success the SMS screen finishes, so back does not return to it.
		assertTrue(sms.isFinishing());
		Ui.click(ok, R.id.tvAction);
		Intent back = shadowOf(ok).getNextStartedActivity();
		assertEquals(CapitalProfileActivity.class.getName(), back.getComponent().getClassName());
		sc.newIntent(back); // singleTask: the open summary reloads
		TestBackend.waitFor(() -> Ui.text(summary, R.id.tvFreeMoney).contains("3000"));
		// Page 0 is newest first, so index 0 is the withdrawal just made; its message must name
		// both the amount and the account.
		JSONObject last = post("/capital/trades", "page", "0", "limit", "10").getJSONArray("data").getJSONObject(0);
		assertTrue(last.getString("messages").contains("280"));
		assertTrue(last.getString("messages").contains("teacher@example.com"));
	}

	/** Forgotten password: SMS check, new password; the old one stops working. */
	@Test
	public void resetForgottenPassword() throws Exception {
		CashInputPwdActivity pwd = Ui.open(CashInputPwdActivity.class, new Intent());
		Ui.click(pwd, R.id.tvForgetPwd);
		CashPwdReSetSmsCheckActivity sms = Ui.next(pwd, CashPwdReSetSmsCheckActivity.class);
		Ui.type(sms, R.id.etSmsCode, backend.server.users.sentCode("cash:" + TestBackend.TEACHER_PHONE));
		Ui.click(sms, R.id.tvAction);
		CashPwdReSetActivity reset = Ui.next(sms, CashPwdReSetActivity.class);
		Ui.type(reset, R.id.etSetPwd, "135790");
		Ui.type(reset, R.id.etConfirmPwd, "135790");
		Ui.click(reset, R.id.tvAction);
		CashReSetPwdSuccessActivity done = Ui.next(reset, CashReSetPwdSuccessActivity.class);
		Ui.click(done, R.id.tvAction);
		assertEquals(CashAccountProfileActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		// After the reset, the old password must fail and the new one must pass.
		assertFalse(pwdOk("123456"));
		assertTrue(pwdOk("135790"));
	}

	// ---------- money rules (backend) ----------

	/** Withdraw: whole number > 0 and <= free money; the account is found by type + number even with id 0; the code texted to the phone is checked. */
	@Test
	public void withdrawAmountLimits() throws Exception {
		// Base pairs for an e-mail type account looked up with id 0; concat appends the amount and
		// the code under test.
		String[] acc = { "id", "0", "type", "1", "account", "teacher@example.com" };
		// Each bad amount (negative, zero, above 3280, fractional, empty) must give status 0; the
		// value itself is the assertion message.
		for (String bad : new String[] { "-5", "0", "3281", "12.5", "" }) {
			assertEquals(bad, 0, post("/capital/withdraw", concat(acc, "money", bad)).getIntValue("status"));
		}
		// Type 2 with an e-mail number matches no saved account, so even a valid amount is
		// refused.
		assertEquals(0, post("/capital/withdraw", "money", "10", "type", "2", "account", "teacher@example.com").getIntValue("status"));
		// the texted code is checked by the backend: none sent, then a wrong one
		assertEquals(800001, post("/capital/withdraw", concat(acc, "money", "3280")).getIntValue("status"));
		String code = cashCode(TestBackend.TEACHER_PHONE);
		assertEquals(800002, post("/capital/withdraw", concat(acc, "money", "3280", "sms_code", code + "0")).getIntValue("status"));
		// Withdrawing all 3280 leaves free money at 0, after which even 1 is refused.
		assertEquals(1, post("/capital/withdraw", concat(acc, "money", "3280", "sms_code", code)).getIntValue("status"));
		assertEquals(0, post("/capital/profile").getJSONObject("data").getIntValue("free_money"));
		assertEquals(0, post("/capital/withdraw", concat(acc, "money", "1")).getIntValue("status"));
	}

	/** Passwords: wrong one fails; first add needs >= 6 chars; a plain add needs a password already set; setting one needs the texted code. */
	@Test
	public void passwordRules() throws Exception {
		assertFalse(pwdOk("12345"));
		// A reset with a five-character password and no code is refused, and the old password
		// still works.
		assertEquals(0, post("/capital/pwd_reset", "paypassword", "12345").getIntValue("status"));
		assertTrue(pwdOk("123456"));

		loginTeacher2();
		// Teacher 2 has no password, so even an empty one does not match.
		assertFalse(pwdOk(""));
		String[] ali = { "type", "1", "username", "李老师", "account", "li@example.com" };
		// An add without a password, or with one shorter than six, is refused and stores nothing.
		assertEquals(0, post("/capital/account_add", ali).getIntValue("status"));
		assertEquals(0, post("/capital/account_add", concat(ali, "paypassword", "12345")).getIntValue("status"));
		assertEquals(0, accounts().size());
		String code = cashCode("13800000002");
		// Both an empty and a wrong code give 800002. The add with the right code and a
		// six-character password succeeds and sets that password.
		assertEquals(800002, post("/capital/account_add", concat(ali, "paypassword", "123456", "sms_code", "")).getIntValue("status"));
		assertEquals(800002, post("/capital/pwd_reset", "paypassword", "123456", "sms_code", code + "0").getIntValue("status"));
		assertEquals(1, post("/capital/account_add", concat(ali, "paypassword", "123456", "sms_code", code)).getIntValue("status"));
		assertTrue(pwdOk("123456"));
	}

	/** Accounts: the same type + number twice is refused; a bank account needs every field. */
	@Test
	public void accountRules() throws Exception {
		// This bank number is already one of teacher 1's accounts (chooseDefaultAccount shows it),
		// so the duplicate is refused.
		assertEquals(0, post("/capital/account_add", "type", "2", "username", "张老师", "account", "6222020200112233445",
				"bank", "中国工商银行", "branch", "张江支行", "area", "上海市").getIntValue("status"));
		// An empty branch makes a bank account incomplete, so it is refused.
		assertEquals(0, post("/capital/account_add", "type", "2", "username", "张老师", "account", "1",
				"bank", "中国工商银行", "branch", "", "area", "上海市").getIntValue("status"));
		// The same number under type 1 is a different type and number pair, so it is accepted; the
		// count goes from two to three.
		assertEquals(1, post("/capital/account_add", "type", "1", "username", "张老师", "account", "6222020200112233445")
				.getIntValue("status"));
		assertEquals(3, accounts().size());
	}

	/**
	 * Returns a new array holding a and then b, so the shared base pairs are never changed.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] out = new String[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
