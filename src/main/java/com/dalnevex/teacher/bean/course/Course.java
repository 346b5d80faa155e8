package com.dalnevex.teacher.bean.course;

/**
 * 课程（PersonalJsonUtil.parseCourseAll 的元素类型，目前解析结果始终为空列表）。
 */
public class Course {
}
