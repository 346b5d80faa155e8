/*
 * Builds HttpTask requests for the finance screens. Each one starts from
 * CommonHttpTaskFactory.request, so the server address and token parameter are added in one place.
 * Only construction happens here; sending and parsing are left to HttpTask. Adding an account and
 * withdrawing both go through addAccountParams, so both send the same account fields.
 */
package com.dalnevex.teacher.httptask;

import static com.dalnevex.teacher.httptask.CommonHttpTaskFactory.request;

import com.dalnevex.teacher.bean.capital.CashAccount;
import com.rentalor.http.task.HttpTask;

/**
 * 财务模块网络请求
 */
public class CapitalHttpTaskFactory {

	/**
	 * Maps CashAccount getters to server field names: name to username, num to account, and
	 * deposit bank, branch and area to bank, branch and area. Returns the same task so calls can
	 * be chained.
	 */
	private static HttpTask addAccountParams(HttpTask ht, CashAccount ca) {
		return ht.addParam("id", ca.getId())
				.addParam("type", ca.getType())
				.addParam("username", ca.getName())
				.addParam("account", ca.getNum())
				.addParam("bank", ca.getDepositBank())
				.addParam("branch", ca.getDepositBankBranch())
				.addParam("area", ca.getDepositArea());
	}

	/**
	 * 财务总览：可提现金额、近期/累计收入、最近交易
	 */
	public static HttpTask getCapitalProfile(String oauthToken) {
		return request("/capital/profile", oauthToken);
	}

	/**
	 * 全部交易记录（分页，页码从 0 开始）
	 */
	public static HttpTask getTradeAll(String oauthToken, int page, int pageLimit) {
		return request("/capital/trades", oauthToken)
				.addParam("page", page)
				.addParam("limit", pageLimit);
	}

	/**
	 * 提现账户列表
	 */
	public static HttpTask getCashAccountAll(String oauthToken) {
		return request("/capital/accounts", oauthToken);
	}

	/**
	 * 添加提现账户（已设置提现密码）
	 */
	public static HttpTask getCashAccountAdd(String oauthToken, CashAccount ca) {
		return addAccountParams(request("/capital/account_add", oauthToken), ca);
	}

	/**
	 * 添加第一个提现账户并设置提现密码（带短信验证码）
	 */
	public static HttpTask getCashAccountAdd(String oauthToken, CashAccount ca, String cashPwd, String smsCode) {
		// Reuses the plain add request and appends the password and SMS code. Both overloads
		// therefore hit the same endpoint and differ only in these two fields.
		return getCashAccountAdd(oauthToken, ca)
				.addParam("paypassword", cashPwd)
				.addParam("sms_code", smsCode);
	}

	/**
	 * 提现密码相关的短信验证码
	 */
	public static HttpTask getCashAccountPwdSmsCode(String mobile) {
		// Uses the token-free overload, so only a mobile number is needed.
		return request("/capital/sms_code")
				.addParam("mobile", mobile);
	}

	/**
	 * 校验提现密码
	 */
	public static HttpTask getCheckPwd(String oauthToken, String cashPwd) {
		return request("/capital/pwd_check", oauthToken)
				.addParam("paypassword", cashPwd);
	}

	/**
	 * 重置提现密码（带短信验证码）
	 */
	public static HttpTask getResetPwd(String oauthToken, String newCashPwd, String smsCode) {
		return request("/capital/pwd_reset", oauthToken)
				.addParam("paypassword", newCashPwd)
				.addParam("sms_code", smsCode);
	}

	/**
	 * 提现：金额与收款账户（账户按类型+账号识别），带短信验证码
	 */
	public static HttpTask getTakeCashAdd(String oauthToken, String money, CashAccount ca, String smsCode) {
		return addAccountParams(request("/capital/withdraw", oauthToken), ca)
				.addParam("money", money)
				.addParam("sms_code", smsCode);
	}
}
