/*
 * Builds the requests for sign-in, registration, password reset, verification status and received
 * comments. Calls made before sign-in use the token-free request overload, because no token exists
 * yet. The status, upload and comment calls add the signed-in token. Registration and reset each
 * have their own SMS endpoint, while getCheckSmsCode checks a code for a given purpose string.
 */
package com.dalnevex.teacher.httptask;

import static com.dalnevex.teacher.httptask.CommonHttpTaskFactory.request;

import com.rentalor.http.task.HttpTask;

/**
 * 用户模块网络请求：登录、注册、找回密码、认证、收到的评价
 */
public class UserHttpTaskFactory {

	/**
	 * 登录
	 */
	public static HttpTask getUserLogin(String phoneNum, String password) {
		// Sends the phone and password without a token.
		return request("/user/login")
				.addParam("phone", phoneNum)
				.addParam("password", password);
	}

	/**
	 * 注册：获取短信验证码（验证码只发到手机上）
	 */
	public static HttpTask getUserRegisterSmsCode(String phoneNum) {
		return request("/user/register_sms")
				.addParam("phone", phoneNum);
	}

	/**
	 * 注册（邀请码可为空，验证码由服务器校验），成功后直接登录
	 */
	public static HttpTask getUserReg(String phoneNum, String password, String invitationCode, String smsCode) {
		return request("/user/register")
				.addParam("phone", phoneNum)
				.addParam("password", password)
				.addParam("invitation_code", invitationCode)
				.addParam("sms_code", smsCode);
	}

	/**
	 * 请服务器校验短信验证码（purpose：register 注册，reset 找回密码，cash 提现密码与提现），返回 result
	 */
	public static HttpTask getCheckSmsCode(String phoneNum, String purpose, String smsCode) {
		return request("/user/sms_check")
				.addParam("phone", phoneNum)
				.addParam("purpose", purpose)
				.addParam("sms_code", smsCode);
	}

	/**
	 * 找回密码：获取短信验证码（验证码只发到手机上）
	 */
	public static HttpTask getUpdatePwdSmsCode(String phoneNum) {
		return request("/user/reset_pwd_sms")
				.addParam("phone", phoneNum);
	}

	/**
	 * 找回密码：设置新密码
	 */
	public static HttpTask updateUserPwd(String phoneNum, String newPassword, String smsCode) {
		// Sends phone, new password and SMS code together in one request.
		return request("/user/reset_pwd")
				.addParam("phone", phoneNum)
				.addParam("password", newPassword)
				.addParam("sms_code", smsCode);
	}

	/**
	 * 认证状态（verify：0未认证 1已认证 2认证中 3认证失败）
	 */
	public static HttpTask getUserAuthStatus(String oauthToken) {
		return request("/user/auth_status", oauthToken);
	}

	/**
	 * 上传认证图片（jpeg）
	 */
	public static HttpTask getUploadAuthImage(String oauthToken, byte[] jpeg) {
		return request("/user/auth_upload", oauthToken)
				.addFile("image", "auth.jpg", jpeg);
	}

	/**
	 * 收到的评价（page 从0开始；pageLimit <= 0 表示全部）
	 */
	public static HttpTask getReceiveComments(String oauthToken, int page, int pageLimit) {
		// Uses the same page and limit parameter names as the order list and trade list requests.
		return request("/user/comments", oauthToken)
				.addParam("page", page)
				.addParam("limit", pageLimit);
	}
}
