/*
 * One unit of a course plan together with its knowledge items. String setters pass their values
 * through TextUtil.filterNull, and setSubclass replaces a null list with a new empty one, so
 * getSubclass never returns null.
 */
package com.dalnevex.teacher.bean.course;

import com.rentalor.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程计划中的一个单元，包含若干知识点。由 fastjson 按属性名填充。
 */
public class KnowledgeGroup {

	private String id = "";
	private String name = "";	// 单元名称
	private List<KnowledgeItem> subclass = new ArrayList<KnowledgeItem>();

	public void setId(String id) {
		this.id = TextUtil.filterNull(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = TextUtil.filterNull(name);
	}

	public List<KnowledgeItem> getSubclass() {
		return subclass;
	}

	public void setSubclass(List<KnowledgeItem> subclass) {
		this.subclass = subclass == null ? new ArrayList<KnowledgeItem>() : subclass;
	}
}
