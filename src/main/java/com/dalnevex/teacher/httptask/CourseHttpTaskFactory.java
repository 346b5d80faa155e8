/*
 * Builds the course requests: listing, deleting and creating packages, the course-type tree, the
 * course plan, and starting or ending a class. Every request starts from
 * CommonHttpTaskFactory.request. Begin and end share courseClass and differ only in path.
 */
package com.dalnevex.teacher.httptask;

import static com.dalnevex.teacher.httptask.CommonHttpTaskFactory.request;

import com.dalnevex.teacher.bean.course.CoursePackage;
import com.rentalor.http.task.HttpTask;

/**
 * 课程模块网络请求
 */
public class CourseHttpTaskFactory {

	/**
	 * 老师的课程套餐列表
	 */
	public static HttpTask getCoursePackages(String oauthToken) {
		return request("/course/packages", oauthToken);
	}

	/**
	 * 删除课程套餐
	 */
	public static HttpTask getCoursePackageDelete(String oauthToken, int packageId) {
		return request("/course/package_delete", oauthToken)
				.addParam("id", packageId);
	}

	/**
	 * 全部课程类型（三级），无需登录
	 */
	public static HttpTask getCourseTypeAll() {
		// Uses the token-free overload, so it works before sign-in.
		return request("/course/types");
	}

	/**
	 * 新增课程套餐：id 为模板套餐 id，自定义套餐为 0（按大类/小类名称归类）
	 */
	public static HttpTask getCourseTypePackageAdd(String oauthToken, CoursePackage cp) {
		// Sends lessonHour as hour and unitPrice as price. totalPrice, the template hour and
		// courseTypeName are not sent.
		return request("/course/package_add", oauthToken)
				.addParam("id", cp.getId())
				.addParam("parent_name", cp.getCourseTypeParentName())
				.addParam("sub_name", cp.getCourseTypeSubName())
				.addParam("package", cp.getName())
				.addParam("hour", cp.getLessonHour())
				.addParam("price", cp.getUnitPrice())
				.addParam("desc", cp.getDesc());
	}

	/**
	 * 课程计划（单元/知识点）；mode "0" 仅查看，"1" 选课上课
	 */
	public static HttpTask getCourseInfo(String oauthToken, String orderId, String mode) {
		// mode is passed through as given; it is not validated here.
		return request("/course/info", oauthToken)
				.addParam("id", orderId)
				.addParam("mode", mode);
	}

	/**
	 * 扫码后：该学生可上的课程
	 */
	public static HttpTask getCourseClassList(String oauthToken, String studentId) {
		return request("/course/class_list", oauthToken)
				.addParam("student_id", studentId);
	}

	/**
	 * 开始上课；knowledgeId 为空表示不按课程计划上课
	 */
	public static HttpTask beginCourseClass(String oauthToken, String knowledgeId, String studentId,
			String osType, String type) {
		return courseClass("/course/begin", oauthToken, knowledgeId, studentId, osType, type);
	}

	/**
	 * 结束上课
	 */
	public static HttpTask endCourseClass(String oauthToken, String knowledgeId, String studentId,
			String osType, String type) {
		return courseClass("/course/end", oauthToken, knowledgeId, studentId, osType, type);
	}

	private static HttpTask courseClass(String path, String oauthToken, String knowledgeId, String studentId,
			String osType, String type) {
		// Shared by begin and end, so both requests always carry the same knowledge_id,
		// student_id, os_type and type fields.
		return request(path, oauthToken)
				.addParam("knowledge_id", knowledgeId)
				.addParam("student_id", studentId)
				.addParam("os_type", osType)
				.addParam("type", type);
	}
}
