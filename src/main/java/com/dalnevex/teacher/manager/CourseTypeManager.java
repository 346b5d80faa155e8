/*
 * Loads the course type tree once from the coursetype asset and answers name searches over its
 * sub-types. The private constructor reads and parses the asset. getInstance keeps the first
 * instance, so any Context passed on later calls is ignored. If loading stops early, a list may
 * stay null, and getCourseTypeAll then returns null.
 */
package com.dalnevex.teacher.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rentalor.util.CollectionUtil;
import com.rentalor.util.IOUtil;
import com.rentalor.util.LogMgr;
import com.dalnevex.teacher.bean.course.CourseType;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CourseJsonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CourseTypeManager {
	private static CourseTypeManager mManager;
	private List<CourseType> mCourseTypes;
	private List<CourseType> mCourseTypeSubs;
	
	private CourseTypeManager(Context context) {
		initCourseTypeData(context);
	}

	public static CourseTypeManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new CourseTypeManager(context);
		}
		return mManager;
	}
	
	public List<CourseType> getCourseTypeAll() {
		return mCourseTypes;
	}
	
	private void initCourseTypeData(Context context) {
		BufferedReader br = null;
		try {
			// readLine strips line breaks, so the lines are joined with no separator, and the JSON
			// must not rely on line breaks.
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("coursetype")));
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			
			GwxResponse<List<CourseType>> courseTypeResp = CourseJsonUtil.parseCourseTypeAll(sb.toString());
			if (courseTypeResp.isSuccess()) {
				mCourseTypes = courseTypeResp.getData();
				// Each top-level type's subs are flattened in order into the single list that
				// getCourseTypesByKey searches.
				mCourseTypeSubs = new ArrayList<CourseType>();
				
				for (int i = 0; i < mCourseTypes.size(); i++) {
					mCourseTypeSubs.addAll(mCourseTypes.get(i).getSubs());
				}
			}
		} catch (Exception e) {
			if (LogMgr.isDebug()) {
				e.printStackTrace();
			}
		} finally {
			IOUtil.closeReader(br);
		}
	}
	
	/**
	 * Matching is a case-insensitive substring search over sub-type names, but results keep the
	 * original case. For example, key "Ma" becomes "ma", matches "Math", and "Math" is added. An
	 * empty key gives an empty list.
	 */
	public ArrayList<String> getCourseTypesByKey(String key) {
		ArrayList<String> courseTypes = new ArrayList<String>();
		if (!TextUtils.isEmpty(key) && !CollectionUtil.isEmpty(mCourseTypeSubs)) {
			key = key.toLowerCase();
			String courseTypeName;
			for (int i = 0; i < mCourseTypeSubs.size(); i++) {
				courseTypeName = mCourseTypeSubs.get(i).getName();
				String courseName=courseTypeName.toLowerCase();
				if (courseName.contains(key) || courseName.startsWith(key) || courseName.endsWith(key)) {
					courseTypes.add(courseTypeName);
				}
			}
		}
		return courseTypes;
	}
}
