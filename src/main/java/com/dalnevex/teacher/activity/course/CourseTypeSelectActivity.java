/*
 * Walks the teacher through three grids (parent course types, their sub types, then packages)
 * built from one server request for the whole type tree. mStep records which grid is showing. The
 * overridden finish() turns back presses into a step up one level, while the title back arrow and
 * a returning OK result call super.finish() to leave directly. Choosing a package builds a
 * CoursePackage from the chosen names and opens an editor with request code 1; when that editor
 * returns OK, this screen reports OK to its own caller and closes.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rentalor.adapter.OnItemViewClickListener;
import com.rentalor.http.task.HttpTask;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkActivity;
import com.dalnevex.teacher.adapter.course.CourseTypeAdapter;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.bean.course.CourseType;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CourseJsonUtil;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.view.AdviserGridView;

import java.util.List;

public class CourseTypeSelectActivity extends GwxNetworkActivity<List<CourseType>>
		implements UmengEvent{

	// view
	private ImageView mIvPattern;
	/**
	 * Tip image swapped at each step to show whether a type or a package is being chosen.
	 */
	private ImageView mIvTip;
	private AdviserGridView mAgvCourseTypeParent;
	private AdviserGridView mAgvCourseTypeSub;
	private AdviserGridView mAgvCourseTypePackage;
	// adapter
	private CourseTypeAdapter mAdapterParent;
	private CourseTypeAdapter mAdapterSub;
	private CourseTypeAdapter mAdapterPackage;
	// value
	private String mClickCourseTypeParentName;
	/**
	 * Together with the parent name above, this is remembered from the earlier clicks and copied
	 * into the CoursePackage built at the last step.
	 */
	private String mClickCourseTypeSubName;

	/**
	 * Values of mStep. The field starts at 0, so before the type list has loaded, finish() already
	 * behaves as at the top level.
	 */
	private final int SHOW_VIEW_COURSE_TYPE_PARENT = 0;
	private final int SHOW_VIEW_COURSE_TYPE_SUB = 1;
	private final int SHOW_VIEW_COURSE_PACKAGE = 2;
	private int mStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_course_type_select);
		executeNetworkTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 创建完课程包后退出界面到课程包列表
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// super.finish() bypasses the step logic in finish(), so the whole screen closes even
			// while the package grid is showing.
			setResult(Activity.RESULT_OK);
			super.finish();
		}

	}

	@Override
	public void finish() {
		// Example: with the package grid showing (mStep 2), one back press returns to the sub
		// grid, a second returns to the parent grid, and a third closes the screen.
		switch (mStep) {
		case SHOW_VIEW_COURSE_TYPE_PARENT:
			super.finish();
			break;
		case SHOW_VIEW_COURSE_TYPE_SUB:
			backToCourseTypeParentView();
			break;
		case SHOW_VIEW_COURSE_PACKAGE:
			backToCourseTypeSubView();
			break;
		default:
			super.finish();
			break;
		}
	}

	@Override
	protected void initData() {
		mAdapterParent = new CourseTypeAdapter();
		mAdapterParent.setOnItemViewClickListener(new OnItemViewClickListener() {

					@Override
					public void onItemViewClick(int position, View v) {
						onCourseTypeParentItemViewClick(position);
						
						// Each UmengAgent event is recorded after its click handler, even when a
						// null item left the view unchanged.
						UmengAgent.onEvent(CourseTypeSelectActivity.this, UM_SELECTMAIN);
					}
				});

		mAdapterSub = new CourseTypeAdapter();
		mAdapterSub.setOnItemViewClickListener(new OnItemViewClickListener() {

			@Override
			public void onItemViewClick(int position, View v) {
				onCourseTypeSubItemViewClick(position);
				

				UmengAgent.onEvent(CourseTypeSelectActivity.this, UM_SELECTSUBCLASS);
			}
		});

		mAdapterPackage = new CourseTypeAdapter();
		mAdapterPackage.setOnItemViewClickListener(new OnItemViewClickListener() {

			@Override
			public void onItemViewClick(int position, View v) {
				onCourseTypePackageItemViewClick(position);
				
				UmengAgent.onEvent(CourseTypeSelectActivity.this, UM_SELECTPACKAGENAME);
			}
		});
	}

	@Override
	protected void initTitleView() {
		getTitleView().setBackgroundDrawable(null);
		addTitleLeftImageView(R.drawable.ic_back_black, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the superclass finish directly, so the arrow always leaves at once instead
				// of stepping back.
				CourseTypeSelectActivity.super.finish();
			}
		});
	}

	@Override
	protected void initContentView() {
		mIvPattern = (ImageView) findViewById(R.id.ivPattern);
		mIvTip = (ImageView) findViewById(R.id.aivTip);
		mAgvCourseTypeParent = (AdviserGridView) findViewById(R.id.agvCourseTypeParent);
		mAgvCourseTypeSub = (AdviserGridView) findViewById(R.id.agvCourseTypeSub);
		mAgvCourseTypePackage = (AdviserGridView) findViewById(R.id.agvCourseTypePackage);
	}

	@Override
	protected HttpTask getNetworkTask() {
		// One request with no token returns the full type tree; lower levels are read from each
		// item's getSubs() rather than fetched separately.
		return CourseHttpTaskFactory.getCourseTypeAll();
	}

	@Override
	protected GwxResponse<List<CourseType>> onNetworkTaskResponse(String responseText) {
		return CourseJsonUtil.parseCourseTypeAll(responseText);
	}

	@Override
	protected void onNetworkTaskSuccess(List<CourseType> result) {
		mIvPattern.setImageResource(R.drawable.ic_pattern);
		mIvTip.setImageResource(R.drawable.ic_course_type_choice_tip);
		mAdapterParent.setData(result);
		mAgvCourseTypeParent.setAdapter(mAdapterParent);
		// Only the parent grid gets its adapter here; the other two grids are filled on click.
		mStep = SHOW_VIEW_COURSE_TYPE_PARENT;
	}

	private void onCourseTypeParentItemViewClick(int position) {
		CourseType ct = mAdapterParent.getItem(position);
		// A null item ignores the click and leaves mStep unchanged.
		if (ct != null) {
			mAgvCourseTypeParent.dismissAdviserAnim();
			mIvTip.setImageResource(R.drawable.ic_course_type_choice_tip);
			mAdapterSub.setData(ct.getSubs());
			showView(mAgvCourseTypeSub);
			mAgvCourseTypeSub.setAdapter(mAdapterSub);
			mClickCourseTypeParentName = ct.getName();
			mStep = SHOW_VIEW_COURSE_TYPE_SUB;
		}
	}

	private void onCourseTypeSubItemViewClick(int position) {
		CourseType ct = mAdapterSub.getItem(position);
		if (ct != null) {
			mAgvCourseTypeSub.dismissAdviserAnim();
			mIvTip.setImageResource(R.drawable.ic_course_package_choice_tip);
			mAdapterPackage.setData(ct.getSubs());
			showView(mAgvCourseTypePackage);
			mAgvCourseTypePackage.setAdapter(mAdapterPackage);
			mClickCourseTypeSubName = ct.getName();
			mStep = SHOW_VIEW_COURSE_PACKAGE;
		}
	}

	private void backToCourseTypeParentView() {
		// The step back happens only once the parent grid's out animation has ended. A back press
		// during that animation is dropped and mStep stays 1, so the user must press again.
		if (mAgvCourseTypeParent.isOutAnimationEnded()) {
			mAgvCourseTypeSub.dismissAdviserAnim();
			mIvTip.setImageResource(R.drawable.ic_course_type_choice_tip);
			showView(mAgvCourseTypeParent);
			mAgvCourseTypeParent.setAdapter(mAdapterParent);
			mStep = SHOW_VIEW_COURSE_TYPE_PARENT;
		}
	}

	private void backToCourseTypeSubView() {
		// Same guard one level down: the sub grid must have finished animating out before the
		// package grid is dismissed.
		if (mAgvCourseTypeSub.isOutAnimationEnded()) {
			mAgvCourseTypePackage.dismissAdviserAnim();
			mIvTip.setImageResource(R.drawable.ic_course_type_choice_tip);
			showView(mAgvCourseTypeSub);
			mAgvCourseTypeSub.setAdapter(mAdapterSub);
			mStep = SHOW_VIEW_COURSE_TYPE_SUB;
		}
	}

	private void onCourseTypePackageItemViewClick(int position) {
		CourseType ct = mAdapterPackage.getItem(position);
		// Type 2 items, and any type other than 1 or 3, do nothing when clicked.
		if (ct != null && ct.getType() != 2) {
			// 固定课程包
			if (ct.getType() == 1) {
				// Type 1 copies the item's name into the package, and the attribute editor opens
				// with that name already set.
				CoursePackage cp = new CoursePackage();
				cp.setId(ct.getId());
				cp.setCourseTypeParentName(mClickCourseTypeParentName);
				cp.setCourseTypeSubName(mClickCourseTypeSubName);
				cp.setName(ct.getName());
				cp.setHour(ct.getHour());
				CoursePackageAttrEditActivity.startActivityForResult(this, cp,
						1);
			} else if (ct.getType() == 3) {
				// Type 3 leaves the name unset and opens the title editor instead. Both branches
				// use request code 1, which onActivityResult checks.
				CoursePackage cp = new CoursePackage();
				cp.setId(ct.getId());
				cp.setCourseTypeParentName(mClickCourseTypeParentName);
				cp.setCourseTypeSubName(mClickCourseTypeSubName);
				cp.setHour(ct.getHour());
				CoursePackageTitleEditActivity.startActivityForResult(this, cp,
						1);
				UmengAgent.onEvent(this, UM_CUSTOMPACKAGENAME);
			}
		}

	}

	public static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, CourseTypeSelectActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Builds the intent without starting it, for callers that launch it themselves.
	 */
	public static Intent getIntent(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CourseTypeSelectActivity.class);
		return intent;
	}
}
