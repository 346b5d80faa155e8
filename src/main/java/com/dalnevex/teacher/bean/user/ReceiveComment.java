/*
 * One comment a teacher received, holding text that is already prepared for display: the phone
 * number arrives masked and the time arrives formatted, so this class does no formatting. String
 * setters store empty instead of null. id and userId have setters only.
 */
package com.dalnevex.teacher.bean.user;

/**
 * 老师收到的课程评论
 */
public class ReceiveComment {

	private int id;
	private String userId = "";
	private String phoneNum = "";		// 已打码的手机号
	/**
	 * Rating of 1, 2 or 3 as received, stored without any range check.
	 */
	private int level;					// 1、2、3
	private String comment = "";
	private String time = "";			// 已格式化的时间
	private String courseName = "";

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? "" : userId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum == null ? "" : phoneNum;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time == null ? "" : time;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName == null ? "" : courseName;
	}
}
