/*
 * Central place for request URLs. Every factory builds its tasks through the package-private
 * request methods here. These methods prefix the server address, and the two-argument form also
 * adds the token parameter.
 */
package com.dalnevex.teacher.httptask;

import com.rentalor.http.task.HttpTask;

/**
 * 公共网络请求，以及服务器地址
 */
public class CommonHttpTaskFactory {

	/** 默认服务器地址（本机） */
	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8866";

	/**
	 * 服务器地址：系统属性 gwx.server，未设置时为本机默认地址
	 */
	public static String getServerUrl() {
		// The property is read each time a task is built, so a change takes effect with the next
		// request.
		String url = System.getProperty("gwx.server");
		if (url == null || url.trim().length() == 0) {
			return DEFAULT_SERVER_URL;
		}
		url = url.trim();
		// Removes one trailing slash so that joining with a path that starts with "/" does not
		// double it. For example, "host/" plus "/user/login" becomes "host/user/login".
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * 发往服务器 path（如 "/user/login"）的请求
	 */
	static HttpTask request(String path) {
		return new HttpTask(getServerUrl() + path);
	}

	/**
	 * 以当前老师身份（token 字段）发往服务器 path 的请求
	 */
	static HttpTask request(String path, String oauthToken) {
		return request(path).addParam("token", oauthToken);
	}

	/**
	 * 意见反馈（注意：token 是最后一个参数）
	 */
	public static HttpTask getFeedback(String feedbackText, String contactInfo, String oauthToken) {
		return request("/common/feedback", oauthToken)
				.addParam("content", feedbackText)
				.addParam("contact", contactInfo);
	}
}
