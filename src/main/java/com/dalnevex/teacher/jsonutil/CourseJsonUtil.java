/*
 * Parses the course replies (package list, nested course type tree, package-added flag) through
 * getGwxResponseFromJson. The type tree has three levels, categories, subclasses and packages, and
 * each subclass's child list gets filler entries appended after its real packages. Every required
 * key is read strictly, so one missing key anywhere makes the whole response JSON-broken.
 */
package com.dalnevex.teacher.jsonutil;

import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.bean.course.CourseType;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程模块数据解析工具
 */
public class CourseJsonUtil extends HttpTaskJsonUtil {

	/**
	 * 解析课程套餐列表
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<List<CoursePackage>> parseCoursePackages(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<CoursePackage>>() {
			@Override
			public List<CoursePackage> onParseDataFieldJson(
					final String dataJsonText) throws Exception {
				List<CoursePackage> coursePackages = new ArrayList<CoursePackage>();
				JSONArray jsonArray = new JSONArray(dataJsonText);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject cpJsonObj = jsonArray.getJSONObject(i);
					CoursePackage cp = new CoursePackage();
					cp.setId(cpJsonObj.getInt("id"));
					cp.setIcon(cpJsonObj.getString("icon"));
					cp.setName(cpJsonObj.getString("package"));
					cp.setLessonHour(cpJsonObj.getInt("hour"));
					cp.setUnitPrice(cpJsonObj.getInt("price"));
					// The total is computed here, not read from the server. Example: hour 10 and
					// price 150 give 1500.
					cp.setTotalPrice(cp.getLessonHour() * cp.getUnitPrice());
					cp.setCourseTypeName(cpJsonObj.getString("subject"));
					coursePackages.add(cp);
				}
				return coursePackages;
			}
		});
	}
	
	/**
	 * 解析老师课程类型列表
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<List<CourseType>> parseCourseTypeAll(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<List<CourseType>>() {
			@Override
			public List<CourseType> onParseDataFieldJson(final String dataJsonText)
					throws Exception {
				List<CourseType> list = new ArrayList<CourseType>();
				JSONArray courseTypeArray1 = new JSONArray(dataJsonText);
				for (int i = 0; i < courseTypeArray1.length(); i++) {
					JSONObject courseTypeObj1 = courseTypeArray1.getJSONObject(i);
					CourseType ct1 = new CourseType();
					ct1.setId(courseTypeObj1.getInt("id"));
					// Entries built from server data get type 1; the filler entries below get
					// types 2 and 3 and have no id or name set.
					ct1.setType(1);
					ct1.setName(courseTypeObj1.getString("name"));
					ct1.setImageUri(courseTypeObj1.getString("circular_icon"));
					list.add(ct1);
					// Every category must have a "subclass" array, even if empty.
					JSONArray courseTypeArray2 = courseTypeObj1.getJSONArray("subclass");
					for (int j = 0; j < courseTypeArray2.length(); j++) {
						JSONObject courseTypeObj2 = courseTypeArray2.getJSONObject(j);
						CourseType ct2 = new CourseType();
						ct2.setId(courseTypeObj2.getInt("id"));
						ct2.setType(1);
						ct2.setName(courseTypeObj2.getString("name"));
						ct2.setImageUri(courseTypeObj2.getString("circular_icon"));
						ct1.addCourseTypeSub(ct2);
						// Every subclass must have a "package" array; only the third level carries
						// "hour".
						JSONArray courseTypeArray3 = courseTypeObj2.getJSONArray("package");
						for (int k = 0; k < courseTypeArray3.length(); k++) {
							JSONObject courseTypeObj3 = courseTypeArray3.getJSONObject(k);
							CourseType ct3 = new CourseType();
							ct3.setId(courseTypeObj3.getInt("id"));
							ct3.setType(1);
							ct3.setName(courseTypeObj3.getString("name"));
							ct3.setImageUri(courseTypeObj3.getString("circular_icon"));
							ct3.setHour(courseTypeObj3.getInt("hour"));
							ct2.addCourseTypeSub(ct3);
						}
						// 套餐数为3的倍数时补齐占位项，再追加尾项
						if (courseTypeArray3.length() % 3 == 0) {
							CourseType ct3 = new CourseType();
							ct3.setType(2);
							ct2.addCourseTypeSub(ct3);
							CourseType ct31 = new CourseType();
							ct31.setType(3);
							ct2.addCourseTypeSub(ct31);
							CourseType ct32 = new CourseType();
							ct32.setType(2);
							ct2.addCourseTypeSub(ct32);
						} else {
							CourseType ct3 = new CourseType();
							ct3.setType(3);
							ct2.addCourseTypeSub(ct3);
						}
					}
				}
				return list;
			}
		});
	}
	
	/**
	 * 解析老师课程类型中是否有新增的课程套餐
	 * @param jsonText
	 * @return
	 */
	public static GwxResponse<Boolean> parseCourseTypePackageAdd(final String jsonText) {
		return getGwxResponseFromJson(jsonText, new OnParseDataFieldJsonListener<Boolean>() {
			@Override
			public Boolean onParseDataFieldJson(String dataJsonText)
					throws Exception {
				JSONObject obj = new JSONObject(dataJsonText);
				// Expects data like {"result":true}.
				return obj.getBoolean("result");
			}
		});
	}
}
