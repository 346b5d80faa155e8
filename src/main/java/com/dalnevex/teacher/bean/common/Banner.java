/*
 * Carries one banner entry: an image path, an action type, an extend value, a page title and three
 * share fields. The isType methods compare type with the three constants ignoring case, so
 * "WebView" matches TYPE_WEBVIEW. Every setter except setType turns null into an empty string.
 */
package com.dalnevex.teacher.bean.common;

public class Banner {
	public static final String TYPE_UPDATE ="update";
	public static final String TYPE_WEBVIEW = "webview";
	public static final String TYPE_APPVIEW_SHARE = "appview_share";
	
	private String photo = "";
	private String type = "";
	private String extend = "";
	private String title = ""; // 网页标题
	
	private String activityShareTitle = ""; 
	private String activityShareText = ""; 
	private String activityShareLinkUrl = ""; 

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		// Also trims surrounding whitespace, so " a.png " is stored as "a.png".
		this.photo = photo == null ? "" : photo.trim();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		// Stores null as given. The isType checks then return false, because they call
		// equalsIgnoreCase on the constant rather than on type.
		this.type = type;
	}

	public boolean isTypeUpdate() {
		return TYPE_UPDATE.equalsIgnoreCase(type);
	}

	public boolean isTypeWebView() {
		return TYPE_WEBVIEW.equalsIgnoreCase(type);
	}

	public boolean isTypeAppViewShare() {
		return TYPE_APPVIEW_SHARE.equalsIgnoreCase(type);
	}
	
	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend == null ? "" : extend;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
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
