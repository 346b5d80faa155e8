/*
 * Second step of the course package flow: it takes the package passed under "cp", collects the
 * lesson hour count and unit price, and shows their product as a live total. Next validates both
 * fields, stores them on the package and opens the description step with request code 1. When that
 * step returns RESULT_OK, this screen also returns RESULT_OK and closes, so the whole chain of
 * screens unwinds after a successful save.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.util.GwxTextUtil;

public class CoursePackageAttrEditActivity extends GwxActivity {
	private EditText mEtSelectLessonHour;
	private EditText mEtUnitPrice;
	private TextView mTvTotalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_course_package_attr_edit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one onNextViewClick uses for the description step. RESULT_OK there
		// means the package was added, so the result is passed back to this screen's own caller.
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
		mEtSelectLessonHour = (EditText) findViewById(R.id.etSelectLessonHour);
		// Needs a CoursePackage under "cp". A stored hour of 0 counts as unset and leaves the
		// field blank.
		CoursePackage cp = (CoursePackage) getIntent().getSerializableExtra("cp");
		if (cp.getHour() != 0) {
			mEtSelectLessonHour.setText(String.valueOf(cp.getHour()));
		}
		// Both fields call onTotalPriceChanged after every edit, so the total follows whichever
		// field changed last.
		mEtSelectLessonHour.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onTotalPriceChanged();
			}
		});

		mEtUnitPrice = (EditText) findViewById(R.id.etLessonUnitPrice);
		mEtUnitPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onTotalPriceChanged();
			}
		});

		mTvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		// Shown as 0 until both fields hold text.
		mTvTotalMoney.setText(GwxTextUtil.getTotalMoney(getResources(), "0"));

		findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextViewClick();
			}
		});
	}

	private void onTotalPriceChanged() {
		// If either field is blank the total is 0. Otherwise both are parsed as ints and
		// multiplied, so 3 hours at 150 gives 450.
		if (ViewUtil.checkTextViewEmpty(mEtSelectLessonHour) || ViewUtil.checkTextViewEmpty(mEtUnitPrice)) {
			mTvTotalMoney.setText(GwxTextUtil.getTotalMoney(getResources(), "0"));
		} else {
			int hour = Integer.parseInt(mEtSelectLessonHour.getText().toString());
			int price = Integer.parseInt(mEtUnitPrice.getText().toString());
			mTvTotalMoney.setText(GwxTextUtil.getTotalMoney(getResources(), String.valueOf(hour * price)));
		}
	}

	private void onNextViewClick() {
		if (ViewUtil.checkTextViewEmpty(mEtSelectLessonHour)) {
			showToast(R.string.toast_input_package_hour);
		} else if (ViewUtil.checkTextViewEmpty(mEtUnitPrice)) {
			showToast(R.string.toast_input_package_unit_price);
		} else {
			// The package is read again from the intent and given the entered values before it is
			// forwarded.
			CoursePackage cp = (CoursePackage) getIntent().getSerializableExtra("cp");
			cp.setLessonHour(Integer.parseInt(mEtSelectLessonHour.getText().toString()));
			cp.setUnitPrice(Integer.parseInt(mEtUnitPrice.getText().toString()));
			CoursePackageDescEditActivity.startActivityForResult(this, cp, 1);
		}
	}

	/**
	 * The package goes under "cp", the key this screen reads back in initContentView and
	 * onNextViewClick.
	 */
	public static void startActivityForResult(Activity activity, CoursePackage cp, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, CoursePackageAttrEditActivity.class);
		intent.putExtra("cp", cp);
		activity.startActivityForResult(intent, requestCode);
	}
}
