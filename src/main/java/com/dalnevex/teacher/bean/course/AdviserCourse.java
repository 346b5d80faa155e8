/*
 * Describes one course: user name, avatar, subject, package, three hour counts and a status code.
 * The String setters pass values through TextUtil.filterNull, and every String field starts empty.
 * isStatusCompleted and isStatusCancelled compare status exactly with "3" and "5". Any other code,
 * including an empty one, makes both checks false.
 */
package com.dalnevex.teacher.bean.course;

import com.rentalor.util.TextUtil;

public class AdviserCourse {

	public final String STATUS_COMPLETED = "3";
	public final String STATUS_CANCELLED = "5";

	private String id = "";
	private String username = "";
	private String avatar = "";
	private String subject = "";
	private String packages = "";
	private String status = "";// 3已完成 5已取消
	/**
	 * The three hour counts are separate ints; no setter relates them to each other or bounds
	 * them.
	 */
	private int hour;
	private int used_hour;
	private int last_hour;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = TextUtil.filterNull(id);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = TextUtil.filterNull(username);
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = TextUtil.filterNull(avatar);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = TextUtil.filterNull(subject);
	}

	public String getPackages() {
		return packages;
	}

	/**
	 * Takes packageName but fills the packages field, which getPackages reads back.
	 */
	public void setPackages(String packageName) {
		this.packages = TextUtil.filterNull(packageName);
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getUsed_hour() {
		return used_hour;
	}

	public void setUsed_hour(int used_hour) {
		this.used_hour = used_hour;
	}

	public int getLast_hour() {
		return last_hour;
	}

	public void setLast_hour(int last_hour) {
		this.last_hour = last_hour;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = TextUtil.filterNull(status);
	}

	/**
	 * Calls equals on the constant, so a null status would give false rather than throw.
	 */
	public boolean isStatusCancelled() {
		return STATUS_CANCELLED.equals(status);
	}

	public boolean isStatusCompleted() {
		return STATUS_COMPLETED.equals(status);
	}

}
