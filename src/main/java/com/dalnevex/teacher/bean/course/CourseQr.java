/*
 * A Serializable record for one course: id, user name, subject, level, recommendation flag, hour
 * counts and status, all kept as strings. The setters store values as given, including null.
 * Fields start as null, so any getter can return null.
 */
package com.dalnevex.teacher.bean.course;

import java.io.Serializable;

public class CourseQr implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// => 课程id
	private String username;// => 家长姓名
	private String subject;// => 科目
	private String packages;// => 级别
	private String is_recommend;// => 是否推荐过
	/**
	 * The hour counts are strings here, so a caller must parse them before doing arithmetic.
	 */
	private String hour;// => 总课时
	private String used_hour;// => 已开课时
	private String last_hour;// => 剩余课时
	private String status;// => 课程状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPackages() {
		return packages;
	}

	public void setPackages(String packages) {
		this.packages = packages;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getUsed_hour() {
		return used_hour;
	}

	public void setUsed_hour(String used_hour) {
		this.used_hour = used_hour;
	}

	public String getLast_hour() {
		return last_hour;
	}

	public void setLast_hour(String last_hour) {
		this.last_hour = last_hour;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
