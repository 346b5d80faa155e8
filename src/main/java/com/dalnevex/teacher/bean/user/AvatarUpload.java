/*
 * Result of an upload, holding a success flag and the returned avatar address; the avatar setter
 * replaces null with an empty string.
 */
package com.dalnevex.teacher.bean.user;

/**
 * 头像（图片）上传结果
 */
public class AvatarUpload {

	private boolean result;
	private String avatar = "";

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar == null ? "" : avatar;
	}
}
