/*
 * Shows the teacher's profile in a scroll view whose tab bar exists twice: once inside the
 * scrolled content (viewInScroll) and once as a floating copy (viewOutScroll). The view is handed
 * to ObservableScrollView, and changeTab always updates both copies together. Data comes through
 * the network base class: onCreate starts the task, getNetworkTask supplies the request,
 * onNetworkTaskResponse parses it, and onNetworkTaskSuccess fills the base-info fragment, the
 * header and the introduction. The course page is created with autoLoad off and only loads the
 * first time it is selected. First-run guide images are laid over the decor view, and the
 * first-run flag is saved once the second guide appears.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.LogMgr;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkFragmentActivity;
import com.dalnevex.teacher.activity.course.CourseSettingFragment;
import com.dalnevex.teacher.adapter.common.CommonFragmentPagerAdapter;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.view.ObservableScrollView;
import com.dalnevex.teacher.view.WrapContentHeightViewPager;

public class PersonalProfileActivity extends GwxNetworkFragmentActivity<PersonalInfo> 
							implements View.OnClickListener, UmengEvent {
	
	/**
	 * Sizes itself to its content because it sits inside the scroll view.
	 */
	public WrapContentHeightViewPager mViewPager;
	private CommonFragmentPagerAdapter mAdapter;
	
	private RelativeLayout rlBase, rlCurriculum;
	private RelativeLayout rlBaseOut, rlCurriculumOut;
	
	private TextView tvBase, tvCurriculum;
	private TextView tvBaseOut, tvCurriculumOut;
	
	private ObservableScrollView mOScrollView;
	
	/**
	 * Same tab bar placed in the scrolled content and as the floating copy; the scroll listener
	 * watches the floating copy's visibility.
	 */
	private View viewInScroll, viewOutScroll;
	
	private PersonalInfo mPersonalInfo = null;
	
	private AsyncImageView ivHead;
	private TextView tvName, tvSex, tvEAge, tvType;
	
	private TextView tvOneWords;
	/**
	 * Left title view; hidden while the floating tab bar shows and shown again when it is gone.
	 */
	private View mTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_personal_data);
		// The only initial load. initData is left empty because loading starts here.
		executeNetworkTask();
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initTitleView() {
		mTitleView = getTitleLeftView();
		// Removes the title bar background so the bar floats over the scrolled content.
		getTitleView().setBackgroundDrawable(null);
		addTitleLeftBackView();
	}

	@Override
	protected void initContentView() {
		mOScrollView = (ObservableScrollView)findViewById(R.id.scrollView);
		ivHead = (AsyncImageView)findViewById(R.id.ivHead);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvEAge = (TextView) findViewById(R.id.tvEAge);
		tvType = (TextView) findViewById(R.id.tvType);
		
		tvOneWords = (TextView) findViewById(R.id.tvOneWords);
		
		viewInScroll = findViewById(R.id.viewInScroll);
		viewOutScroll = findViewById(R.id.viewOutScroll);
		
		mViewPager = (WrapContentHeightViewPager) findViewById(R.id.vpMain);
		
		tvBase = (TextView) findViewById(R.id.tvBase);
		tvBaseOut = (TextView) findViewById(R.id.tvBaseOut);
		tvCurriculum = (TextView) findViewById(R.id.tvCurriculum);
		tvCurriculumOut = (TextView) findViewById(R.id.tvCurriculumOut);
		
		mOScrollView.setFloatView(viewInScroll, viewOutScroll);
		mOScrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// While the floating tab bar is GONE the title view is shown. Once the bar
				// appears, the VISIBLE check makes the guide and the hiding happen once per
				// change, not on every scroll event.
				if(viewOutScroll.getVisibility() == View.GONE) {
					mTitleView.setVisibility(View.VISIBLE);
				}else {
					if(mTitleView.getVisibility() == View.VISIBLE) {
						showFirstTitleTipView();
						mTitleView.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mAdapter = new CommonFragmentPagerAdapter(this);
		mAdapter.add(BaseInfoFragment.class, new Bundle());//基本信息
		Bundle b = new Bundle();
		// Stops CourseSettingFragment from loading itself; the pager listener below calls
		// executeTask the first time page 1 is selected.
		b.putBoolean("autoLoad", false);
		mAdapter.add(CourseSettingFragment.class, b);//课程设置
		mViewPager.setAdapter(mAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
				// The flag is cleared after the first load, so returning to page 1 does not reload
				// it.
				if (firstShowRightTab && position == 1) {
					((CourseSettingFragment)mAdapter.getItem(1)).executeTask();
					firstShowRightTab = false;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		rlBase = (RelativeLayout) findViewById(R.id.rlBase);
		rlCurriculum = (RelativeLayout) findViewById(R.id.rlCurriculum);
		
		rlBaseOut = (RelativeLayout) findViewById(R.id.rlBaseOut);
		rlCurriculumOut = (RelativeLayout) findViewById(R.id.rlCurriculumOut);
		
		rlBase.setOnClickListener(this);
		rlCurriculum.setOnClickListener(this);
		rlBaseOut.setOnClickListener(this);
		rlCurriculumOut.setOnClickListener(this);
		findViewById(R.id.rlHead).setOnClickListener(this);
		findViewById(R.id.rlOneWords).setOnClickListener(this);
		changeTab(0);  
		
		// Shows the first guide on content setup. It does not save the flag, so it can appear on
		// each visit until the second guide has been shown.
		showFirstHeadTipView();
		
	}
	
	private void showFirstHeadTipView() {
		if(GwxApp.getCommonPrefs().isFirstShowStatus()) {
			addFirstOpenTipView(1);
		}
	}
	
	/**
	 * Saves the flag right after adding the second guide; the guide's own click handler saves it
	 * again.
	 */
	private void showFirstTitleTipView() {
		if(GwxApp.getCommonPrefs().isFirstShowStatus()) {
			addFirstOpenTipView(2);
			GwxApp.getCommonPrefs().saveFirstShowStatus();
		}
	}
	
	/**
	 * Covers the whole window with a guide image on a black background whose alpha is 0xb2 (178 of
	 * 255, about 70% opaque). Type 1 picks the base-info image and any other type the settings
	 * image.
	 */
	private void addFirstOpenTipView(final int type) {
		final ImageView tip = new ImageView(this);
		tip.setScaleType(ImageView.ScaleType.FIT_START);
		if(type == 1) {
			tip.setImageResource(R.drawable.bg_guide_base);
		}else {
			tip.setImageResource(R.drawable.bg_guide_setting);
		}
		tip.setBackgroundColor(0xb2000000);
		// Added at the top index so it sits above all other decor children.
		getExDecorView().addView(tip, getExDecorView().getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tip.setImageDrawable(null);
				tip.setBackgroundResource(R.color.transparent);
				// Removes whichever decor child is last. This is this tip only when nothing was
				// added after it, so with both guides stacked the first click removes the topmost
				// one.
				getExDecorView().removeViewAt(getExDecorView().getChildCount()-1);
				if(type == 2) {
					GwxApp.getCommonPrefs().saveFirstShowStatus();
				}
			}
		});
	}
	
	/**
	 * Tab 0 switches the page, highlights and scrolls to y=739 px at once. Tab 1 highlights now,
	 * then after 50 ms switches the page and scrolls to y=780. Selecting page 1 also triggers the
	 * first-time course load through the pager listener.
	 */
	private void switchChangeTab(int position) {
		LogMgr.i(mViewPager.getY()+"   ;  ");
		if(position == 0) {
			if(mViewPager != null) {
				mViewPager.setCurrentItem(0, true);
				changeTab(0);
				mOScrollView.scrollTo(0, 739);
			}
		}else {
			if(mViewPager != null) {
				changeTab(1);
				// The page switch and scroll run 50 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mViewPager.setCurrentItem(1, true);
						mOScrollView.scrollTo(0, 780);
					}
				}, 50);
			}
		}
	}
	
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PersonalProfileActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlHead:
			showEditHeadView();
			break;
		case R.id.rlOneWords:
			showEditOneWords();
			break;
		case R.id.rlBase:
		case R.id.rlBaseOut:
			switchChangeTab(0);
			break;
		case R.id.rlCurriculum:
		case R.id.rlCurriculumOut:
			switchChangeTab(1);
			break;
		}
	}
	
	@Override
	protected HttpTask getNetworkTask() {
		// Request for the profile using the cached user token; the meaning of the true argument is
		// defined by the factory.
		return PersonalHttpTaskFactory.getPersonalInfoData(GwxApp.getUserCache().getOauthToken(), true);
	}

	@Override
	protected GwxResponse<PersonalInfo> onNetworkTaskResponse(String response) {
		return PersonalJsonUtil.parsePersonalInfo(response);
	}

	@Override
	protected void onNetworkTaskSuccess(PersonalInfo result) {
		invalidatePersonalInfoViews(result);
	}
	
	private void invalidatePersonalInfoViews(PersonalInfo per) {
		setValueToBaseInfoFragment(per);
		refreshHeadView(per);
		refreshOneWordsView(per);
	}
	
	/**
	 * Rounds each loaded avatar bitmap. The size argument is the product of two pixel lengths,
	 * e.g. 160 × 160 = 25600 if dip2px(80) returns 160.
	 */
	private void refreshHeadView(PersonalInfo per) {
		if(per != null) {
			mPersonalInfo = per;
			ivHead.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
				
				@Override
				public Bitmap onImageLocalBitmap(String imageUri, Bitmap localBitmap) {
					return localBitmap == null ? null : ImageUtil.toRoundBitmap(localBitmap);
				}
			});
			ivHead.setAsyncCacheScaleImage(per.getAvatar(), DensityUtil.dip2px(80) * DensityUtil.dip2px(80) , R.drawable.bg_head_defult);
			
			tvName.setText(per.getUsername());
			tvSex.setText("性别："+per.getSexStr());
			tvEAge.setText("教龄："+per.getLecture_age()+"年");
			tvType.setText("任职情况："+per.getOfficeStr());
			
		}
	}
	
	/**
	 * Updates only the introduction text and ignores null.
	 */
	private void refreshOneWordsView(PersonalInfo info) {
		if(info != null) {
			mPersonalInfo = info;
			tvOneWords.setText(info.getIntroduce());
		}
	}
	
	/**
	 * Unlike the refresh methods, stores the profile even when it is null.
	 */
	private void setValueToBaseInfoFragment(PersonalInfo info) {
		mPersonalInfo = info;
		((BaseInfoFragment)mAdapter.getItem(0)).setPersonalInfo(info);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches only when the edit screen returned RESULT_OK with a data Intent; a bare
		// RESULT_OK does not reload.
		if(resultCode == Activity.RESULT_OK && data != null) {
			executeNetworkTask();
		}
	}
	
	private void showEditHeadView() {
		onUmengEvent("clickMyInfo");
		if(mPersonalInfo != null) {
			EditHeadActivity.startActivity4Result(this, mPersonalInfo);
		}
	}
	
	private void showEditOneWords() {
		onUmengEvent("clickOneDescripiton");
		if(mPersonalInfo != null) {
			EditOneWordsActivity.startActivity4Result(this, mPersonalInfo);
		}
	}
	

	/**
	 * True until page 1 has been selected once; gates the deferred course load.
	 */
	private boolean firstShowRightTab = true;
	/**
	 * Keeps the inner and floating tab bars identical. Any position other than 0 selects the
	 * course tab: for position 1, both course rows and texts are selected with the selected
	 * colour, and both base texts turn grey.
	 */
	private void changeTab(int position) {
		if(position == 0) {
			rlBase.setSelected(true);
			rlCurriculum.setSelected(false);
			rlBaseOut.setSelected(true);
			rlCurriculumOut.setSelected(false);
			tvBase.setSelected(true);
			tvBaseOut.setSelected(true);
			tvBase.setTextColor(getResources().getColor(R.color.app_text_tab_selected));
			tvBaseOut.setTextColor(getResources().getColor(R.color.app_text_tab_selected));
			tvCurriculum.setSelected(false);
			tvCurriculumOut.setSelected(false);
			tvCurriculum.setTextColor(getResources().getColor(R.color.app_text_gray));
			tvCurriculumOut.setTextColor(getResources().getColor(R.color.app_text_gray));
		}else {
			rlBase.setSelected(false);
			rlCurriculum.setSelected(true);
			
			rlBaseOut.setSelected(false);
			rlCurriculumOut.setSelected(true);
			tvBase.setSelected(false);
			tvBaseOut.setSelected(false);
			
			tvBase.setTextColor(getResources().getColor(R.color.app_text_gray));
			tvBaseOut.setTextColor(getResources().getColor(R.color.app_text_gray));
			tvCurriculum.setSelected(true);
			tvCurriculumOut.setSelected(true);
			tvCurriculum.setTextColor(getResources().getColor(R.color.app_text_tab_selected));
			tvCurriculumOut.setTextColor(getResources().getColor(R.color.app_text_tab_selected));
		}
	}
	
}
