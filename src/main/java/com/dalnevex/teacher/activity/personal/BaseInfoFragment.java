/*
 * Shows a profile's basics (open time slots, address with travel time, and three introduction
 * texts) and opens an editor activity for each one when it is tapped. Data arrives in one of two
 * ways: through setPersonalInfo, or from the result intent's "key" extra after an editor returns
 * RESULT_OK. Either way it is stored in mPersonalInfo and refreshDataView is called, which clears
 * and reapplies the slot selection and rewrites the text fields. initContentView must run first,
 * because it fills listAll and the TextView fields that the refresh writes to.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxFragment;
import com.dalnevex.teacher.activity.more.RecordVideoActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.umeng.UmengEvent;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoFragment extends GwxFragment implements OnClickListener, UmengEvent{
	private TextView tvAddress;
	private TextView tvTravelTime;
	private TextView tvExperience;
	private TextView tvSuccess;
	private TextView tvOther;
	private View viewOpentime;
	private PersonalInfo mPersonalInfo = null;
	/**
	 * Time-slot icons in display order: morning row first, then afternoon, then night. A slot's
	 * position in this list is the index used by the schedule string.
	 */
	private List<ImageView> listAll = new ArrayList<ImageView>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragmentContentView(R.layout.act_person_fragment_base);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initTitleView() {
		getTitleView().setVisibility(View.GONE);
	}

	@Override
	protected void initContentView() {
		findViewById(R.id.aivVideoCover).setOnClickListener(this);
		findViewById(R.id.viewOpentime).setOnClickListener(this);
		findViewById(R.id.llAddress).setOnClickListener(this);
		findViewById(R.id.llArea).setOnClickListener(this);
		findViewById(R.id.llExperience01).setOnClickListener(this);
		findViewById(R.id.llExperience02).setOnClickListener(this);
		findViewById(R.id.llExperience03).setOnClickListener(this);

		viewOpentime = findViewById(R.id.viewOpentime);
		LinearLayout llAm = (LinearLayout) viewOpentime.findViewById(R.id.llAm);
		LinearLayout llPm = (LinearLayout) viewOpentime.findViewById(R.id.llPm);
		LinearLayout llNg = (LinearLayout) viewOpentime.findViewById(R.id.llNg);
		// Only LinearLayout children count as slots, and each is expected to hold its ImageView as
		// its first child. Other children are skipped and take no index, so the three rows
		// together number the icons continuously.
		for(int i = 0;i < llAm.getChildCount(); i++){
			if(llAm.getChildAt(i) instanceof LinearLayout){
				LinearLayout llayout =(LinearLayout) llAm.getChildAt(i);
				ImageView iv = (ImageView) llayout.getChildAt(0);
				listAll.add(iv);
			}
		}
		for(int i = 0;i < llPm.getChildCount(); i++){
			if(llPm.getChildAt(i) instanceof LinearLayout){
				LinearLayout llayout =(LinearLayout) llPm.getChildAt(i);
				ImageView iv = (ImageView) llayout.getChildAt(0);
				listAll.add(iv);
			}
		}
		for(int i = 0;i < llNg.getChildCount(); i++){
			if(llNg.getChildAt(i) instanceof LinearLayout){
				LinearLayout llayout =(LinearLayout) llNg.getChildAt(i);
				ImageView iv = (ImageView) llayout.getChildAt(0);
				listAll.add(iv);
			}
		}
		
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvTravelTime = (TextView) findViewById(R.id.tvTravelTime);
		tvExperience = (TextView) findViewById(R.id.tvExperience);
		tvSuccess = (TextView) findViewById(R.id.tvSuccess);
		tvOther = (TextView) findViewById(R.id.tvOther);
	}

	@Override
	public void onClick(View v) {
		// The address and area rows both open the same location editor.
		switch (v.getId()) {
		case R.id.aivVideoCover:
			showVideoActivity();
			break;
		case R.id.viewOpentime:
			showEditOpenTime();
			break;
		case R.id.llAddress:
		case R.id.llArea:
			showEditLocation();
			break;
		case R.id.llExperience01:
			showEditExperience();
			break;
		case R.id.llExperience02:
			showEditSuccess();
			break;
		case R.id.llExperience03:
			showEditOther();
			break;
		}
	}

	/**
	 * Each introduction section opens the photo editor or the text editor depending on its
	 * getContentIsPhoto flag. The three show methods differ only in which section they pass and in
	 * whether they report an event. They read mPersonalInfo directly, so it must be set before the
	 * rows are tapped.
	 */
	private void showEditOther() {
		if (mPersonalInfo.getOther().getContentIsPhoto()) {
			startActivityForResult(EditIntroducePhotosActivity.getIntent(getActivity(), mPersonalInfo,
					mPersonalInfo.getOther()), EditIntroducePhotosActivity.REQ_EDIT_INTRODUCEPHOTOS);
		} else {
			startActivityForResult(EditIntroduceActivity.getIntent(getActivity(), mPersonalInfo,
					mPersonalInfo.getOther()), EditIntroduceActivity.REQ_EDIT_INTRODUCE);
		}
	}

	private void showEditSuccess() {
		if (mPersonalInfo.getSuccess().getContentIsPhoto()) {
			startActivityForResult(EditIntroducePhotosActivity.getIntent(getActivity(), mPersonalInfo,
					mPersonalInfo.getSuccess()), EditIntroducePhotosActivity.REQ_EDIT_INTRODUCEPHOTOS);
		} else {
			startActivityForResult(EditIntroduceActivity.getIntent(getActivity(), mPersonalInfo,
					mPersonalInfo.getSuccess()), EditIntroduceActivity.REQ_EDIT_INTRODUCE);
		}
	}

	private void showEditExperience() {
		onUmengEvent("clickMyResume");
		if (mPersonalInfo.getExperience().getContentIsPhoto()) {
			startActivityForResult(EditIntroducePhotosActivity.getIntent(getActivity(), mPersonalInfo,
					mPersonalInfo.getExperience()), EditIntroducePhotosActivity.REQ_EDIT_INTRODUCEPHOTOS);
		} else {
			startActivityForResult(EditIntroduceActivity.getIntent(getActivity(), mPersonalInfo,
					mPersonalInfo.getExperience()), EditIntroduceActivity.REQ_EDIT_INTRODUCE);
		}
	}

	private void showVideoActivity() {
		onUmengEvent("clickAddVideo");
		RecordVideoActivity.startActivity(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogMgr.i("Fragment" +"============requestCode:" + requestCode + "  ; data=" + data);
		// Only resultCode is checked, so any editor that returns RESULT_OK with data replaces
		// mPersonalInfo from the "key" extra, whatever the request code. If that extra is absent,
		// the field becomes null and refreshDataView skips the update.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null) {
				mPersonalInfo = (PersonalInfo) data.getSerializableExtra("key");
				refreshDataView();
			}
			break;
		default:
			break;
		}
	}

	private void showEditOpenTime() {
		startActivityForResult(EditOpenTimeActivity.getIntent(getActivity(), mPersonalInfo), EditOpenTimeActivity.REQ_EDIT_OPENTIME);
	}

	private void showEditLocation() {
		onUmengEvent("clickMyAddress");
		startActivityForResult(EditLocationActivity.getIntent(getActivity(), mPersonalInfo), EditLocationActivity.REQ_EDIT_LOCATION);
	}

	private void refreshDataView() {
		if (mPersonalInfo != null) {
			// A failure in one step, such as a non-numeric schedule token, is caught here and only
			// printed, and the later steps do not run.
			try {
				// The selection is cleared first so that slots dropped from the new schedule do
				// not stay highlighted.
				clickAllNoSelected();
				refreshOpenTime(mPersonalInfo.getSchedule());
				refreshLocation(mPersonalInfo.getAddressLocation(), mPersonalInfo.getTravelTimeStr());
				refreshExperience(mPersonalInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshLocation(String location, String timestr) {
		tvAddress.setText(location);
		tvTravelTime.setText(timestr);
	}

	private void refreshExperience(PersonalInfo mPersonalInfo) {
		tvExperience.setText(mPersonalInfo.getExperience().getContentStr());
		tvSuccess.setText(mPersonalInfo.getSuccess().getContentStr());
		tvOther.setText(mPersonalInfo.getOther().getContentStr());
	}

	/** Selects the time slots whose indexes are listed, comma-separated, in the schedule string. */
	private void refreshOpenTime(String str) {
		if(!TextUtil.isEmptyTrim(str)){
			String[] times = str.split(",");
			if(times != null){
				if (times != null && times.length > 0) {
					for (int j = 0; j < times.length; j++) {
						LogMgr.i(" refreshOpenTime  time:   " + times[j]);
						// The inner scan selects the icon whose position equals the token. For
						// "0,4", icons 0 and 4 are selected; a token at or beyond listAll's size
						// selects nothing.
						for (int i = 0; i < listAll.size(); i++) {
							if (i == Integer.parseInt(times[j]))
								listAll.get(i).setSelected(true);
						}
					}
				}
			}
		}
	}

	private void clickAllNoSelected() {
		for (int i = 0; i < listAll.size(); i++) {
			if(listAll.get(i) != null)
				listAll.get(i).setSelected(false);
		}
	}

	/**
	 * This is the host's entry point. The immediate refresh needs initContentView to have run;
	 * otherwise writing to the null TextViews throws, the exception is caught in refreshDataView,
	 * and only the stored value remains.
	 */
	public void setPersonalInfo(PersonalInfo mPersonalInfo) {
		this.mPersonalInfo = mPersonalInfo;
		refreshDataView();
	}

}
