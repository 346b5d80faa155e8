/*
 * First step of the course package flow: it reads the package title, stores it as the name of the
 * package passed under "cp", and opens the hour and price step with request code 1. A RESULT_OK
 * from that step is passed back to this screen's caller before this screen closes.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.course.CoursePackage;

/**
 * Only the Next button is routed to onClick; the back arrow has its own listener.
 */
public class CoursePackageTitleEditActivity extends GwxActivity implements View.OnClickListener {
	private EditText mEtPackageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_course_package_title_edit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches request code 1 used in onClick. An OK result means the package was saved further
		// down the chain.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {
		getTitleView().setBackgroundDrawable(null);
		addTitleLeftImageView(R.drawable.ic_back_black, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initContentView() {
		mEtPackageTitle = (EditText) findViewById(R.id.etCoursePackageTitle);

		findViewById(R.id.tvNext).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ViewUtil.checkTextViewEmpty(mEtPackageTitle)) {
			showToast(R.string.toast_input_package_title);
		} else {
			// Needs a CoursePackage under "cp" in the launching intent.
			CoursePackage cp = (CoursePackage) getIntent().getSerializableExtra("cp");
			cp.setName(mEtPackageTitle.getText().toString());
			CoursePackageAttrEditActivity.startActivityForResult(this, cp, 1);
		}
	}

	public static void startActivityForResult(Activity activity, CoursePackage cp, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, CoursePackageTitleEditActivity.class);
		intent.putExtra("cp", cp);
		activity.startActivityForResult(intent, requestCode);
	}
}
