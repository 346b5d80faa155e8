/*
 * Edits a weekly open-time grid of toggle images and saves the selection as the schedule of a
 * PersonalInfo passed in the intent. initContentView collects the cells of the am, pm and night
 * rows, in that order, into listAll, and fills the weekend and night groups used by the three
 * preset buttons. Each cell's position in listAll is its schedule number, and both the saved
 * string and the string read back at start use that numbering. Cell taps toggle one cell; the
 * preset buttons exclude each other and replace the whole selection. Only a successful save
 * returns the info with RESULT_OK.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开课时间编辑
 */
public class EditOpenTimeActivity extends GwxActivity implements View.OnClickListener {

	public static final String KEY_PERSON_INFO = "KEY_PERSON_INFO";
	public static final int REQ_EDIT_OPENTIME = 0x333;
	private ImageView mIvWeekend, mIvNight, mIvNolimit;
	private View viewWeek = null;
	/**
	 * All three lists hold the same ImageView objects: listAll has every cell, the others are
	 * subsets.
	 */
	private List<ImageView> listWeekEnd = new ArrayList<ImageView>();
	private List<ImageView> listNight = new ArrayList<ImageView>();
	private List<ImageView> listAll = new ArrayList<ImageView>();
	private LinearLayout llAm, llPm, llNg;
	
	private PersonalInfo mPersonalInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_personal_edit_opentime);
	}

	@Override
	protected void initData() {
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(KEY_PERSON_INFO);
	}
	
	@Override
	protected void initTitleView() {
		getTitleView().setBackgroundDrawable(null);
		// Closing returns RESULT_CANCELED: a successful save has already closed the page, so what
		// mPersonalInfo carries here (e.g. the schedule of a failed save) is not on the server.
		addTitleLeftImageView(R.drawable.ic_title_x, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("key", mPersonalInfo);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		TextView tvRight = addTitleRightTextView("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmitSave();
			}
		});
		tvRight.setTextColor(getResources().getColor(R.color.app_text_black));
	}

	protected void doSubmitSave() {
		// Builds a comma list of the selected cells' listAll positions with a trailing comma, e.g.
		// cells 0, 7 and 20 give "0,7,20,"; with nothing selected the schedule is "".
		String schedule = "";
		for (int i = 0; i < listAll.size(); i++) {
			if (listAll.get(i).isSelected()) {
				schedule += i+",";
			}
		}
		// The info is changed before the request, so the close button's RESULT_CANCELED extra can
		// carry a schedule the server rejected.
		mPersonalInfo.setSchedule(schedule);
		executeHttpTask(1, PersonalHttpTaskFactory.updatePersonal(mPersonalInfo));
	}
	
	@Override
	protected void initContentView() {
		viewWeek = findViewById(R.id.viewWeek);
		llAm = (LinearLayout) viewWeek.findViewById(R.id.llAm);
		llPm = (LinearLayout) viewWeek.findViewById(R.id.llPm);
		llNg = (LinearLayout) viewWeek.findViewById(R.id.llNg);
		// Only LinearLayout children count as cells, and each cell's first child must be an
		// ImageView or the cast fails.
		for (int i = 0; i < llAm.getChildCount(); i++) {
			if (llAm.getChildAt(i) instanceof LinearLayout) {
				LinearLayout llayout = (LinearLayout) llAm.getChildAt(i);
				ImageView iv = (ImageView) llayout.getChildAt(0);
				iv.setOnClickListener(this);
				listAll.add(iv);
				// The test uses the child's position in its row, so a row's children past index 5
				// (the seventh on, if all are cells) join the weekend group.
				if (i>5) {
					listWeekEnd.add(iv);
				}
			}
		}
		for (int i = 0; i < llPm.getChildCount(); i++) {
			if (llPm.getChildAt(i) instanceof LinearLayout) {
				LinearLayout llayout = (LinearLayout) llPm.getChildAt(i);
				ImageView iv = (ImageView) llayout.getChildAt(0);
				iv.setOnClickListener(this);
				listAll.add(iv);
				if (i>5) {
					listWeekEnd.add(iv);
				}
			}
		}
		for (int i = 0; i < llNg.getChildCount(); i++) {
			if (llNg.getChildAt(i) instanceof LinearLayout) {
				LinearLayout llayout = (LinearLayout) llNg.getChildAt(i);
				ImageView iv = (ImageView) llayout.getChildAt(0);
				iv.setOnClickListener(this);
				listAll.add(iv);
				// Every night-row cell is also a night cell, on top of the weekend rule below.
				listNight.add(iv);
				if (i>5) {
					listWeekEnd.add(iv);
				}
			}
		}
		mIvWeekend = (ImageView) findViewById(R.id.ivWeekend);
		mIvNight = (ImageView) findViewById(R.id.ivNight);
		mIvNolimit = (ImageView) findViewById(R.id.ivNolimit);
		mIvWeekend.setOnClickListener(this);
		mIvNight.setOnClickListener(this);
		mIvNolimit.setOnClickListener(this);
		// Preset buttons start unselected whatever the saved schedule is.
		mIvWeekend.setSelected(false);
		mIvNight.setSelected(false);
		mIvNolimit.setSelected(false);
		// Needs the info extra to be present, since getSchedule is called on it directly.
		refreshView(mPersonalInfo.getSchedule());
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		showLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int what, String json) {
		return PersonalJsonUtil.parseUpdatePersonInfo(json);
	}

	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		super.onHttpTaskSuccess(what, result);
		dismissLoadingDialog();
		GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
		if (resp.isSuccess()) {
			Intent intent = new Intent();
			intent.putExtra("key", mPersonalInfo);
			setResult(RESULT_OK, intent);
			finish();
		}else {
			onHttpTaskFailed(what, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int errorCode) {
		super.onHttpTaskFailed(what, errorCode);
		dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivWeekend:
			clickWeekend();
			break;
		case R.id.ivNight:
			clickNight();
			break;
		case R.id.ivNolimit:
			clickNolimit();
			break;
		// The fixed indexes 0 to 20 assume each row added exactly seven cells, so am cells are
		// 0–6, pm 7–13 and night 14–20; a different layout shifts this mapping.
		case R.id.ivAm01:
			clickViewStatus(listAll.get(0));
			break;
		case R.id.ivAm02:
			clickViewStatus(listAll.get(1));
			break;
		case R.id.ivAm03:
			clickViewStatus(listAll.get(2));
			break;
		case R.id.ivAm04:
			clickViewStatus(listAll.get(3));
			break;
		case R.id.ivAm05:
			clickViewStatus(listAll.get(4));
			break;
		case R.id.ivAm06:
			clickViewStatus(listAll.get(5));
			break;
		case R.id.ivAm07:
			clickViewStatus(listAll.get(6));
			break;
		case R.id.ivPm01:
			clickViewStatus(listAll.get(7));
			break;
		case R.id.ivPm02:
			clickViewStatus(listAll.get(8));
			break;
		case R.id.ivPm03:
			clickViewStatus(listAll.get(9));
			break;
		case R.id.ivPm04:
			clickViewStatus(listAll.get(10));
			break;
		case R.id.ivPm05:
			clickViewStatus(listAll.get(11));
			break;
		case R.id.ivPm06:
			clickViewStatus(listAll.get(12));
			break;
		case R.id.ivPm07:
			clickViewStatus(listAll.get(13));
			break;
		case R.id.ivNg01:
			clickViewStatus(listAll.get(14));
			break;
		case R.id.ivNg02:
			clickViewStatus(listAll.get(15));
			break;
		case R.id.ivNg03:
			clickViewStatus(listAll.get(16));
			break;
		case R.id.ivNg04:
			clickViewStatus(listAll.get(17));
			break;
		case R.id.ivNg05:
			clickViewStatus(listAll.get(18));
			break;
		case R.id.ivNg06:
			clickViewStatus(listAll.get(19));
			break;
		case R.id.ivNg07:
			clickViewStatus(listAll.get(20));
			break;
		}
	}

	/**
	 * Selecting sets every cell without clearing first; deselecting clears every cell, even ones
	 * tapped by hand.
	 */
	private void clickNolimit() {
		if (mIvNolimit.isSelected()) {
			mIvNolimit.setSelected(false);
			clickAllNoSelected();
		}else {
			mIvNolimit.setSelected(true);
			mIvNight.setSelected(false);
			mIvWeekend.setSelected(false);
			for (int i = 0; i < listAll.size(); i++) {
				clickViewStatusSelected(listAll.get(i));
			}
		}
	}
	/**
	 * Selecting clears the other presets and all cells, then selects only the night group;
	 * deselecting clears every cell.
	 */
	private void clickNight() {
		if (mIvNight.isSelected()) {
			mIvNight.setSelected(false);
			clickAllNoSelected();
		}else {
			mIvNight.setSelected(true);
			mIvNolimit.setSelected(false);
			mIvWeekend.setSelected(false);
			clickAllNoSelected();
			for (int i = 0; i < listAll.size(); i++) {
				for (int j = 0; j < listNight.size(); j++) {
					// Cells are matched by view id, so every listAll cell whose id equals that of
					// a night cell is selected.
					if (listAll.get(i).getId()==listNight.get(j).getId()) {
						clickViewStatusSelected(listAll.get(i));
					}
				}
			}
		}
	}

	/**
	 * Same pattern as clickNight, but for the weekend group.
	 */
	private void clickWeekend() {
		if (mIvWeekend.isSelected()) {
			mIvWeekend.setSelected(false);
			clickAllNoSelected();
		}else {
			mIvWeekend.setSelected(true);
			mIvNolimit.setSelected(false);
			mIvNight.setSelected(false);
			clickAllNoSelected();
			for (int i = 0; i < listAll.size(); i++) {
				for (int j = 0; j < listWeekEnd.size(); j++) {
					if (listAll.get(i).getId()==listWeekEnd.get(j).getId()) {
						clickViewStatusSelected(listAll.get(i));
					}
				}
			}
		}
	}
	
	private void refreshView(String str) {
		// Null, empty or blank schedules leave every cell unselected.
		if (TextUtil.isEmptyTrim(str)) {
			return;
		}
		// String.split drops trailing empty strings, so the trailing comma written on save adds no
		// entry.
		String[] strs = str.split(",");
		if (strs.length>0) {
			for (int i = 0; i < listAll.size(); i++) {
				for (int j = 0; j < strs.length; j++) {
					// A non-numeric entry makes parseInt throw NumberFormatException; numbers
					// outside 0 to listAll.size()-1 are never matched and are ignored.
					if (i == Integer.parseInt(strs[j])) {
						if (listAll.get(i)!=null) {
							listAll.get(i).setSelected(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Toggles one cell without touching the preset buttons' state.
	 */
	private void clickViewStatus(View view) {
		if (view != null) {
			if (view.isSelected()) {
				view.setSelected(false);
			}else {
				view.setSelected(true);
			}
		}
	}
	
	private void clickViewStatusSelected(View view) {
		if (view != null) {
			view.setSelected(true);
		}
	}
	
	private void clickViewStatusNoSelected(View view) {
		if (view != null) {
			view.setSelected(false);
		}
	}
	
	private void clickAllNoSelected() {
		for (int i = 0; i < listAll.size(); i++) {
			clickViewStatusNoSelected(listAll.get(i));
		}
	}
	
	/**
	 * Returns the intent without starting it; the caller starts it and chooses the request code.
	 */
	public static Intent getIntent(Activity activity, PersonalInfo info) {
		Intent intent = new Intent();
		intent.setClass(activity, EditOpenTimeActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		return intent;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default close animation with a fade for every way this page closes.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
