/*
 * Static screen that the scanner opens when a scan returns no courses; it only inflates its layout
 * and shows the scanner's title with a back button.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

public class CourseQREmptyAct extends GwxActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qr_empty);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack("扫码上课");
	}

	@Override
	protected void initContentView() {
	}
	
	
	/**
	 * Launched with no extras, so no scan data reaches this screen.
	 */
	public static void startActivity(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, CourseQREmptyAct.class);
		activity.startActivity(intent);
	}

}
