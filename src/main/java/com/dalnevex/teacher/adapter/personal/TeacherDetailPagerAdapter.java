/*
 * Adds no behaviour of its own: pages are registered through the inherited add, and the activity's
 * support FragmentManager is passed up.
 */
package com.dalnevex.teacher.adapter.personal;

import android.support.v4.app.FragmentActivity;

import com.dalnevex.teacher.adapter.common.CommonFragmentPagerAdapter;

/**
 * 老师详情页（基本信息 / 课程设置）的分页适配器。
 */
public class TeacherDetailPagerAdapter extends CommonFragmentPagerAdapter {

	public TeacherDetailPagerAdapter(FragmentActivity activity) {
		super(activity);
	}
}
