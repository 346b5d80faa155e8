/*
 * Final step of the course package flow: it takes the package from "cp", adds the typed
 * description and submits it with the add-package HTTP task under id 1. A dim loading dialog is
 * shown when the task starts and is dismissed on every outcome. Only a successful response whose
 * data is true shows the success toast and returns RESULT_OK, which the earlier screens use to
 * close in turn. Any other outcome shows the failure toast and keeps the screen open for another
 * try.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CourseJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

public class CoursePackageDescEditActivity extends GwxActivity {
	private EditText mEtPackageDesc;
	/**
	 * Built on first use by showLoadingDimDialog and reused for later submits.
	 */
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_course_package_desc_edit);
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
		mEtPackageDesc = (EditText) findViewById(R.id.etCoursePackageDesc);

		findViewById(R.id.tvCompleted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCompletedViewClick();
			}
		});
	}

	private void onCompletedViewClick() {
		if (ViewUtil.checkTextViewEmpty(mEtPackageDesc)) {
			showToast(R.string.toast_input_package_desc);
		} else {
			CoursePackage cp = (CoursePackage) getIntent().getSerializableExtra("cp");
			cp.setDesc(mEtPackageDesc.getText().toString());
			// The task id 1 comes back as what in the callbacks below. Only one task is started
			// here, so they don't branch on it.
			executeHttpTask(1, CourseHttpTaskFactory.getCourseTypePackageAdd(GwxApp.getUserCache().getOauthToken(), cp));
		}
	}

	@Override
	public void onHttpTaskPre(int what) {
		showLoadingDimDialog();
	}

	@Override
	public Object onHttpTaskResponse(int what, String text) {
		// The parsed object is what onHttpTaskSuccess receives and casts to GwxResponse<Boolean>.
		return CourseJsonUtil.parseCourseTypePackageAdd(text);
	}

	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		@SuppressWarnings("unchecked")
		GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
		if (resp.isSuccess()) {
			dismissLoadingDimDialog();
			if (resp.getData() != null && resp.getData()) {
				showToast(R.string.toast_course_package_add_success);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showToast(R.string.toast_course_package_add_failed);
			}
		} else {
			// A non-success status is sent through onHttpTaskFailed, so it dismisses the dialog
			// and shows the same failure toast as a transport failure.
			onHttpTaskFailed(what, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		dismissLoadingDimDialog();
		showToast(R.string.toast_course_package_add_failed);
	}

	private void showLoadingDimDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.getLoadingDimDialog(this, false);
		}
		// Skips show when the dialog is already visible, such as when a second submit starts
		// before the first ends.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void dismissLoadingDimDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public static void startActivityForResult(Activity activity, CoursePackage cp, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, CoursePackageDescEditActivity.class);
		intent.putExtra("cp", cp);
		activity.startActivityForResult(intent, requestCode);
	}
}
