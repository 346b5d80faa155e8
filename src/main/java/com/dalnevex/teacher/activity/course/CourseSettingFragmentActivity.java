/*
 * Hosts a single CourseSettingFragment in a container built in code, under the course-setting
 * title; the fragment loads at once because autoLoad is set to true.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxFragmentActivity;

public class CourseSettingFragmentActivity extends GwxFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCourseSettingFragment();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.course_setting);
	}

	@Override
	protected void initContentView() {
	}

	private void setCourseSettingFragment() {
		FrameLayout fl = new FrameLayout(this);
		// No layout is inflated, so the FrameLayout gets a fixed id of 1 in code for addFragment
		// to target. The container is set as content before the fragment is added to it.
		final int id = 1;
		fl.setId(id);
		setContentView(fl);
		CourseSettingFragment fragment = new CourseSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("autoLoad", true);
		fragment.setArguments(bundle);
		addFragment(id, fragment);
	}
	
	public static void startActivity(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, CourseSettingFragmentActivity.class);
		activity.startActivity(intent);
	}
}
