/*
 * Holds the verify code exactly as received; no mapping to labels happens here.
 */
package com.dalnevex.teacher.bean.user;

/**
 * 老师认证状态（服务端 verify：0未认证，1已认证，2审核中，3未通过）
 */
public class UserAuthStatus {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
