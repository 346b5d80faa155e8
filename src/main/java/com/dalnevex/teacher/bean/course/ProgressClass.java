/*
 * Serializable holder for the class now in progress. It has no setter for info, so info is null
 * unless it is filled from outside these methods, and callers should check getInfo() before using
 * it.
 */
package com.dalnevex.teacher.bean.course;

import java.io.Serializable;

/**
 * 正在进行的课程，通过 Intent 的 "progress" 传递。
 */
public class ProgressClass implements Serializable {
	private static final long serialVersionUID = 1L;

	private Info info;

	public Info getInfo() {
		return info;
	}

	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;

		private String subject_id = "";
		private String start_time = "";	// 开始时间（秒）

		public String getSubject_id() {
			return subject_id;
		}

		public String getStart_time() {
			return start_time;
		}
	}
}
