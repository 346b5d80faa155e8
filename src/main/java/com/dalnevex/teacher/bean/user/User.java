/*
 * The signed-in teacher, saved in preferences as a Serializable object. An empty oauthToken means
 * nobody is signed in. This test works because the field starts empty and setOauthToken turns null
 * into an empty string. The activity fields hold optional invite-campaign data and stay empty when
 * none is sent. Some of them, like id, have setters but no getters in this class.
 */
package com.dalnevex.teacher.bean.user;

import java.io.Serializable;

/**
 * 登录用户。以 Serializable 形式存入偏好设置；token 为空表示未登录。
 */
public class User implements Serializable {
	/**
	 * Fixed version id, so a User saved in preferences can still be read back after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";				// user_id
	private String name = "";			// username
	private String avatar = "";			// avatar
	/**
	 * Acts as the sign-in flag as well as the credential. Test it with length() == 0, not with a
	 * null check, because it is never null.
	 */
	private String oauthToken = "";		// access_token
	private String mobile = "";			// mobile

	/** 邀请活动（activity），可能没有 */
	private String activityTitle = "";
	private String activityUrl = "";
	private String activityRegCode = "";
	private String activityShareTitle = "";
	private String activityShareText = "";
	private String activityShareLinkUrl = "";

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar == null ? "" : avatar;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken == null ? "" : oauthToken;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? "" : mobile;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle == null ? "" : activityTitle;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl == null ? "" : activityUrl;
	}

	public void setActivityRegCode(String activityRegCode) {
		this.activityRegCode = activityRegCode == null ? "" : activityRegCode;
	}

	public String getActivityShareTitle() {
		return activityShareTitle;
	}

	public void setActivityShareTitle(String activityShareTitle) {
		this.activityShareTitle = activityShareTitle == null ? "" : activityShareTitle;
	}

	public String getActivityShareText() {
		return activityShareText;
	}

	public void setActivityShareText(String activityShareText) {
		this.activityShareText = activityShareText == null ? "" : activityShareText;
	}

	public String getActivityShareLinkUrl() {
		return activityShareLinkUrl;
	}

	public void setActivityShareLinkUrl(String activityShareLinkUrl) {
		this.activityShareLinkUrl = activityShareLinkUrl == null ? "" : activityShareLinkUrl;
	}
}
