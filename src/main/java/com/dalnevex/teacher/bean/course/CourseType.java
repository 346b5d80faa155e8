/*
 * One node of the course-type tree, used for every level. Children are appended through
 * addCourseTypeSub to a list that starts empty, so a leaf returns an empty list rather than null.
 * getSubs returns the live list, so any change made to it changes the node.
 */
package com.dalnevex.teacher.bean.course;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程类型树的节点（一级分类 / 二级分类 / 套餐模板）。
 */
public class CourseType {

	private int id;
	private int type;
	private String name = "";
	private String imageUri = "";	// circular_icon
	private int hour;				// 仅套餐模板有
	private List<CourseType> subs = new ArrayList<CourseType>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri == null ? "" : imageUri;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void addCourseTypeSub(CourseType sub) {
		subs.add(sub);
	}

	public List<CourseType> getSubs() {
		return subs;
	}
}
