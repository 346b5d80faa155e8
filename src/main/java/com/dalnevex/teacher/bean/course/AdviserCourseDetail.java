/*
 * Holds one course's detail: ids, subject, package, status and a list of KnowledgeGroup entries.
 * The String setters go through TextUtil.filterNull, and every String field starts empty.
 */
package com.dalnevex.teacher.bean.course;

import com.rentalor.util.TextUtil;

import java.util.List;

public class AdviserCourseDetail {
	
	private String id = "";
	private String user_id = "";
	private String subject = "";
	private String subject_id = "";
	private String packageName = "";
	private String status = "";
	/**
	 * Unlike the String fields, this starts as null. setKnowledge keeps the list reference it is
	 * given, so getKnowledge returns null until a list is set.
	 */
	private List<KnowledgeGroup> knowledge;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = TextUtil.filterNull(id);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = TextUtil.filterNull(user_id);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = TextUtil.filterNull(subject);
	}

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = TextUtil.filterNull(subject_id);
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Named setPackage, while its getter is getPackageName; both use the packageName field.
	 */
	public void setPackage(String packageName) {
		this.packageName = TextUtil.filterNull(packageName);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = TextUtil.filterNull(status);
	}

	public List<KnowledgeGroup> getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(List<KnowledgeGroup> knowledge) {
		this.knowledge = knowledge;
	}

}
