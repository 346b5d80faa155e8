/*
 * Holds a push message's type, extend value and page title, together with a Context set by the
 * caller. The type checks compare with the constants ignoring case. setType keeps null as given,
 * which makes every check false, while the extend and title setters replace null with an empty
 * string.
 */
package com.dalnevex.teacher.bean.common;

import android.content.Context;

public class MiPushEntity {
	public static final String TYPE_VERSION_UPDATE = "version_update";
	public static final String TYPE_WEBVIEW = "webview";
	public static final String TYPE_COURSE_LIST = "course_list";
	public static final String TYPE_COURSE_DETAIL = "course_detail";
	public static final String TYPE_COURSE_VIDEO_LIST = "course_video_list";
	
	/**
	 * Stored as given, so this entity keeps a reference to the Context for as long as the entity
	 * itself is held.
	 */
	private Context context;
	private String type = "";
	private String extend = ""; // 扩展字段
	private String title = ""; // 网页标题

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isTypeWebView() {
		return TYPE_WEBVIEW.equalsIgnoreCase(type);
	}

	public boolean isTypeCourseList() {
		return TYPE_COURSE_LIST.equalsIgnoreCase(type);
	}

	public boolean isTypeCourseDetail() {
		return TYPE_COURSE_DETAIL.equalsIgnoreCase(type);
	}

	public boolean isTypeCourseVideoList() {
		return TYPE_COURSE_VIDEO_LIST.equalsIgnoreCase(type);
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

}
