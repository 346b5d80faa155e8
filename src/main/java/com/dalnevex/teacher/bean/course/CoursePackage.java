/*
 * Serializable value object for one course package, passed between the add-package steps and then
 * into CourseHttpTaskFactory.getCourseTypePackageAdd. Every String setter turns null into an empty
 * string, and the fields start empty, so no getter returns null and callers can call length() or
 * equals() directly. The int fields default to 0.
 */
package com.dalnevex.teacher.bean.course;

import java.io.Serializable;

/**
 * 课程套餐。添加套餐的各步骤之间通过 Intent 的 "cp" 传递。
 */
public class CoursePackage implements Serializable {
	/**
	 * Fixed version id, so a package written into an Intent by one step keeps the same serial
	 * version when the next step reads it back.
	 */
	private static final long serialVersionUID = 1L;

	private int id;							// 套餐id（添加时为模板id，自定义为0）
	private String icon = "";				// 图标地址
	private String name = "";				// 套餐名 package
	private int lessonHour;					// 课时数 hour
	private int unitPrice;					// 单价 price
	/**
	 * Stored as given: nothing in this class keeps it equal to lessonHour × unitPrice. Whoever
	 * changes either factor must also set this field; for example, 10 hours at 150 gives 1500.
	 */
	private int totalPrice;					// 总价 = 课时数 × 单价
	private String courseTypeName = "";		// 科目 subject
	private String courseTypeParentName = "";	// 一级分类名
	private String courseTypeSubName = "";		// 二级分类名
	/**
	 * Separate from lessonHour. This holds the template's suggested hours, while lessonHour is the
	 * value sent as the request's hour parameter.
	 */
	private int hour;						// 模板建议课时
	private String desc = "";				// 套餐描述

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon == null ? "" : icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public int getLessonHour() {
		return lessonHour;
	}

	public void setLessonHour(int lessonHour) {
		this.lessonHour = lessonHour;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCourseTypeName() {
		return courseTypeName;
	}

	public void setCourseTypeName(String courseTypeName) {
		this.courseTypeName = courseTypeName == null ? "" : courseTypeName;
	}

	public String getCourseTypeParentName() {
		return courseTypeParentName;
	}

	public void setCourseTypeParentName(String courseTypeParentName) {
		this.courseTypeParentName = courseTypeParentName == null ? "" : courseTypeParentName;
	}

	public String getCourseTypeSubName() {
		return courseTypeSubName;
	}

	public void setCourseTypeSubName(String courseTypeSubName) {
		this.courseTypeSubName = courseTypeSubName == null ? "" : courseTypeSubName;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc == null ? "" : desc;
	}
}
