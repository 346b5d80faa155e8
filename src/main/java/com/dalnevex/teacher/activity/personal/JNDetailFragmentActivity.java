/*
 * Shows the signed-in teacher's own profile: a header with avatar, name, sex, teaching age, post
 * and a one-line introduction, above a two-page ViewPager with matching tab headers. Loading is
 * chained: initData issues a request tagged HTTP_TASK_WHAT_CACHE, and when that succeeds it starts
 * a second request tagged HTTP_TASK_WHAT_FRESH_FOREGROUND before showing the cached data. Both
 * success paths fill the header and hand the profile to the first page's fragment. Clicking header
 * fields opens an edit screen for the stored profile, and a RESULT_OK return triggers another
 * network fetch.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.LogMgr;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxFragmentActivity;
import com.dalnevex.teacher.activity.personal.fragment.JNDAboutLFragment;
import com.dalnevex.teacher.activity.personal.fragment.JNDCommentLFragment;
import com.dalnevex.teacher.adapter.personal.TeacherDetailPagerAdapter;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;

/**
 * 我的资料
 *
 */
public class JNDetailFragmentActivity extends GwxFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, UmengEvent {

	/**
	 * Request tags; onHttpTaskSuccess uses them to tell the cached response (1) from the network
	 * response (2).
	 */
	private static final int HTTP_TASK_WHAT_CACHE = 1;
	private static final int HTTP_TASK_WHAT_FRESH_FOREGROUND = 2;
	private final static String TAG = JNDetailFragmentActivity.class.getSimpleName();
	/**
	 * Header container coordinated with pager scrolling; reset and released in onDestroy.
	 */
	private CarouselContainer mCarouselContainer;
	private RelativeLayout rlBase, rlCurriculum;
	private TextView tvBase, tvCurriculum;
	/**
	 * Latest profile from a successful response; stays null until then, and the edit actions do
	 * nothing while it is null.
	 */
	private PersonalInfo mPersonalInfo = null;
	private ViewPager mViewPager;
	private TeacherDetailPagerAdapter pagerAdapter;
	private AsyncImageView ivHead;
	private TextView tvName, tvSex, tvEAge, tvType;
	private TextView tvOneWords;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carousel_container);
		
	}
	
	/**
	 * Called at the end of initContentView. It finds the header and tab views, makes this activity
	 * their click listener, then highlights the first tab. refreshHeadView and changeTab depend on
	 * the fields set here.
	 */
	private void initSelectTab() {
		ivHead = (AsyncImageView)findViewById(R.id.ivHead);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvEAge = (TextView) findViewById(R.id.tvEAge);
		tvType = (TextView) findViewById(R.id.tvType);
		
		tvOneWords = (TextView) findViewById(R.id.tvOneWords);
		
		tvBase = (TextView) findViewById(R.id.tvBase);
		tvCurriculum = (TextView) findViewById(R.id.tvCurriculum);
		rlBase = (RelativeLayout) findViewById(R.id.rlBase);
		rlCurriculum = (RelativeLayout) findViewById(R.id.rlCurriculum);
		
		rlBase.setOnClickListener(this);
		rlCurriculum.setOnClickListener(this);
		
		findViewById(R.id.tvName).setOnClickListener(this);
		findViewById(R.id.tvSex).setOnClickListener(this);
		findViewById(R.id.tvEAge).setOnClickListener(this);
		findViewById(R.id.tvType).setOnClickListener(this);
		
		findViewById(R.id.rlHead).setOnClickListener(this);
		findViewById(R.id.rlOneWords).setOnClickListener(this);
		changeTab(0);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Only SETTLING is handled. restoreYCoordinate is passed 0 and the page the pager is
		// settling on; every other state is ignored.
		switch (state) {
		case ViewPager.SCROLL_STATE_SETTLING:
			mCarouselContainer.restoreYCoordinate(0, mViewPager.getCurrentItem());
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int index) {
		changeTab(index);
		mCarouselContainer.setCurrentTab(index);
	}
	
	@Override
	public void onClick(View v) {
		// All four profile text fields and rlHead open the same editor. The tab rows highlight at
		// once and animate the pager, which then reports onPageSelected and applies the same
		// highlight again.
		switch (v.getId()) {
			case R.id.rlHead:
			case R.id.tvName:
			case R.id.tvSex:
			case R.id.tvEAge:
			case R.id.tvType:
				showEditHeadView();
				break;
			case R.id.rlOneWords:
				showEditOneWords();
				break;
			case R.id.rlBase:
				changeTab(0);
				mViewPager.setCurrentItem(0, true);
				break;
			case R.id.rlCurriculum:
				changeTab(1);
				mViewPager.setCurrentItem(1, true);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCarouselContainer.reset();
		mCarouselContainer = null;
	}

	/**
	 * Any position other than 0 selects the second tab. For example, position 1 marks rlCurriculum
	 * and tvCurriculum selected, colours tvCurriculum with the selected colour and turns tvBase
	 * grey.
	 */
	private void changeTab(int position) {
		if(position == 0) {
			rlBase.setSelected(true);
			rlCurriculum.setSelected(false);
			tvBase.setSelected(true);
			tvBase.setTextColor(getResources().getColor(R.color.app_text_tab_selected));
			tvCurriculum.setSelected(false);
			tvCurriculum.setTextColor(getResources().getColor(R.color.app_text_gray));
		}else {
			rlBase.setSelected(false);
			rlCurriculum.setSelected(true);
			tvBase.setSelected(false);
			tvBase.setTextColor(getResources().getColor(R.color.app_text_gray));
			tvCurriculum.setSelected(true);
			tvCurriculum.setTextColor(getResources().getColor(R.color.app_text_tab_selected));
		}
	}
	
	/**
	 * The analytics event is logged on every click, even before any profile has loaded.
	 */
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
	 * Launches this screen with no extras; the profile is fetched after launch using the cached
	 * user token.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, JNDetailFragmentActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void initData() {
		doGetDataByCache();
	}

	@Override
	protected void initTitleView() {
		// The base title bar is hidden. Back is handled by the titlebar inside this layout (see
		// initContentView).
		getTitleView().setVisibility(View.GONE);
	}

	@Override
	protected void initContentView() {
		mCarouselContainer = (CarouselContainer)findViewById(R.id.carousel_header);
		
		// Adapter order fixes the page indexes: 0 is the about page and 1 the comment page.
		// changeTab and setValueToBaseInfoFragment both assume this order.
		pagerAdapter = new TeacherDetailPagerAdapter(this);
		
		pagerAdapter.add(JNDAboutLFragment.class, new Bundle());//基本信息
		pagerAdapter.add(JNDCommentLFragment.class, new Bundle());//课程设置
		
		mViewPager = (ViewPager)findViewById(R.id.carousel_pager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(pagerAdapter);
		
		findViewById(R.id.titlebar).findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initSelectTab();
	}

	/**
	 * A null profile is ignored, so the header keeps its previous content. The listener turns each
	 * loaded bitmap into a round one. The size argument is the product of two pixel lengths: if
	 * dip2px(80) returns 160, it passes 25600.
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
			
			tvOneWords.setText(per.getIntroduce());
		}
	}
	
	/**
	 * Puts the profile into the about fragment's arguments under "baseinfo", then calls invalidate
	 * so the page redraws from them. It relies on getItem(0) returning that fragment with a
	 * non-null arguments Bundle.
	 */
	private void setValueToBaseInfoFragment(PersonalInfo info) {
		mPersonalInfo = info;
		JNDAboutLFragment aboutFragment = (JNDAboutLFragment)pagerAdapter.getItem(0);
		aboutFragment.getArguments().putSerializable("baseinfo", info);
		aboutFragment.invalidate();
	}

	@Override
	public void onHttpTaskPre(int what) {
		
	}
	
	@Override
	public Object onHttpTaskResponse(int what, String response) {
		// Both request tags use the same parser; its result reaches onHttpTaskSuccess as an
		// Object.
		return PersonalJsonUtil.parsePersonalInfo(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		// Cast to the type the parser produces. Unknown tags are ignored, and super is always
		// called after the tag-specific handling.
		GwxResponse<PersonalInfo> resp = (GwxResponse<PersonalInfo>)result;
		if(what == HTTP_TASK_WHAT_CACHE) {
			onHttpTaskCacheSuccess(resp);
		}else if(what == HTTP_TASK_WHAT_FRESH_FOREGROUND) {
			onHttpTaskForegroundSuccess(resp);
		}
		super.onHttpTaskSuccess(what, result);
	}
	
	private void onHttpTaskForegroundSuccess(GwxResponse<PersonalInfo> resp) {
		if(resp.isSuccess()) {
			refreshHeadView(resp.getData());
			setValueToBaseInfoFragment(resp.getData());
		}
	}
	
	/**
	 * The network request is started before the cached result is checked, so a fresh fetch follows
	 * even when the cached response reports failure. This is the only place the initial network
	 * fetch is started.
	 */
	private void onHttpTaskCacheSuccess(GwxResponse<PersonalInfo> resp) {
		doGetDataByNet();
		if(resp.isSuccess()) {
			refreshHeadView(resp.getData());
			setValueToBaseInfoFragment(resp.getData());
		}
	}
	
	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onHttpTaskSaveCache(int what, Object result) {
		GwxResponse<PersonalInfo> resp = (GwxResponse<PersonalInfo>)result;
		return resp.isSuccess();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogMgr.i("=========================dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogMgr.i("=========================onTouchEvent");
		return super.onTouchEvent(event);
	}
	
	float x1=0;
	float x2=0;
	float y1=0;
	float y2=0;
	/**
	 * Records the down position. On ACTION_UP it returns false when horizontal travel is under 6
	 * px (down x=100, up x=104 gives 4, so false), and true otherwise. The y values are stored but
	 * do not affect the result.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		LogMgr.i("=========================onTouch");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		x1 = event.getX();
		y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
		x2 = event.getX();
		y2 = event.getY();
		    if (Math.abs(x1 - x2) < 6) {
		    	LogMgr.i("onTouch=========================false");
		        return false;
		    }
		}
		LogMgr.i("onTouch=========================true");
		return true;
	}

	
	private void doGetDataByNet() {
		executeHttpTask(HTTP_TASK_WHAT_FRESH_FOREGROUND,
				PersonalHttpTaskFactory.getPersonalInfoData(GwxApp.getUserCache().getOauthToken(), false));
	}
	
	/**
	 * Same endpoint and token as doGetDataByNet; only the boolean argument (true here, false
	 * there) and the tag differ.
	 */
	private void doGetDataByCache() {
		executeHttpTask(HTTP_TASK_WHAT_CACHE, 
				PersonalHttpTaskFactory.getPersonalInfoData(GwxApp.getUserCache().getOauthToken(), true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code or data, triggers a network refetch so the
		// header reflects the edit.
		if(resultCode == Activity.RESULT_OK) {
			doGetDataByNet();
		}
	}
	
}
