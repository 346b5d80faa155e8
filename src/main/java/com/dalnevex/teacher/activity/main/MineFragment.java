/*
 * Shows the signed-in teacher's profile screen. The top holds a cover banner one third of the
 * screen width tall, a round avatar, the name and an authentication badge; below it are rows that
 * open other screens, a share dialog or a sign-out prompt. Views are built in initContentView from
 * the user taken from the GwxApp cache in initData. onResume reloads avatar and name from the
 * cache. On each onStart, and whenever the fragment is shown again, an auth-status request is sent
 * unless one is running or the saved status is already 1; a successful reply is saved to common
 * prefs and redraws the badge.
 */
package com.dalnevex.teacher.activity.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ImageUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.RegCodeBrowserActivity;
import com.dalnevex.teacher.activity.base.GwxFragment;
import com.dalnevex.teacher.activity.capital.CapitalProfileActivity;
import com.dalnevex.teacher.activity.course.CourseSettingFragmentActivity;
import com.dalnevex.teacher.activity.more.AboutActivity;
import com.dalnevex.teacher.activity.more.FAQActivity;
import com.dalnevex.teacher.activity.more.FeedbackActivity;
import com.dalnevex.teacher.activity.more.RecordVideoActivity;
import com.dalnevex.teacher.activity.personal.JNDetailFragmentActivity;
import com.dalnevex.teacher.activity.user.AuthActivity;
import com.dalnevex.teacher.activity.user.ReceiveCommentsActivity;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.bean.user.UserAuthStatus;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.dialog.ShareDialog;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 个人信息 fragment
 */
public class MineFragment extends GwxFragment implements View.OnClickListener, UmengEvent {

	/**
	 * Request id passed to executeHttpTask and matched in every onHttpTask callback; it is the
	 * only request this fragment sends through the base class.
	 */
	private final int HTTP_TASK_WHAT_USER_AUTH = 1;
	
	/**
	 * Snapshot of the cached user taken in initData; the init views, the activity-code row and the
	 * auth request token read from it, while onResume reads the cache directly.
	 */
	private User mUser;
	private AsyncImageView mAivUserAvatar;
	private TextView mTvUserName;
	private ImageView mIvUserAuth;
	
	/**
	 * Set by the host through setOnUserLoginOutListener and may stay null, so the sign-out path
	 * checks it before calling.
	 */
	private OnUserLoginOutListener mUserLoginOutLisn;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragmentContentView(R.layout.act_main_fragment_mine);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start so the badge follows server-side changes;
		// executeUserAuthStatusHttpTask itself skips the call when a request is in flight or the
		// status is already 1.
		executeUserAuthStatusHttpTask();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment shown again through hide/show gets no onStart, so the check is repeated here
		// each time it becomes visible.
		if (!hidden) {
			executeUserAuthStatusHttpTask();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reads the cache rather than mUser, so an avatar or name changed since initData shows up;
		// the squared layout height is the same scale value used at init, e.g. 120 px gives 14400.
		int heightVal = mAivUserAvatar.getLayoutParams().height;
		mAivUserAvatar.setAsyncCacheScaleImage(
			GwxApp.getUserCache().getAvatar(), heightVal * heightVal);
		mTvUserName.setText(GwxApp.getUserCache().getName());
	}

	@Override
	protected void initData() {
		mUser = GwxApp.getUserCache();
	}
	
	@Override
	protected void initTitleView() {
		getTitleView().setVisibility(View.GONE);
	}

	@Override
	protected void initContentView() {
		getExDecorView().setBackgroundResource(R.color.app_bg_list);
		initUserCoverViews();
		initUserActionViews();
	}

	private void initUserCoverViews()
	{
		// The cover is a third of the screen width tall: a 1080 px wide screen gives 360 px, and
		// the cover image's scale value is 1080 * 360 = 388800.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int heightVal = dm.widthPixels / 3;
		View cover = findViewById(R.id.rlUserCoverDiv);
		cover.getLayoutParams().height = heightVal;
		
		AsyncImageView aiv = (AsyncImageView)findViewById(R.id.aivUserCover);
		aiv.setAsyncCacheScaleImage("resource://2130837769", 
				dm.widthPixels * heightVal, R.drawable.bg_banner_def);
		
		mAivUserAvatar = (AsyncImageView)findViewById(R.id.aivUserAvatar);
		// heightVal is reused for the avatar: its own layout height squared becomes the scale
		// value, the same one onResume passes.
		heightVal = mAivUserAvatar.getLayoutParams().height;
		// Every locally loaded avatar bitmap is cropped round before display and a null bitmap
		// passes through as null; the listener is set before the first load so that load is
		// rounded too.
		mAivUserAvatar.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
			@Override
			public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap) {
				return (bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap));
			}
		});
		mAivUserAvatar.setAsyncCacheScaleImage(mUser.getAvatar(), heightVal * heightVal);
		
		mTvUserName = (TextView)findViewById(R.id.tvUserName);
		mTvUserName.setText(mUser.getName());
		
		mIvUserAuth = (ImageView)findViewById(R.id.ivAuth);
		mIvUserAuth.setOnClickListener(this);
		
		// The badge first shows the status saved in prefs from an earlier reply, until the request
		// from onStart replaces it.
		invalidateUserAuthByAuthStatus(GwxApp.getCommonPrefs().getUserAuthStatus());
	}
	
	private void initUserActionViews()
	{
		findViewById(R.id.tvActivityCode).setOnClickListener(this);
		findViewById(R.id.tvUserPersonalData).setOnClickListener(this);
		findViewById(R.id.tvUserCourseSetting).setOnClickListener(this);
		findViewById(R.id.tvUserReceiveComment).setOnClickListener(this);
		findViewById(R.id.tvUserCapital).setOnClickListener(this);
		findViewById(R.id.tvUserAuth).setOnClickListener(this);
		findViewById(R.id.tvUserVideo).setOnClickListener(this);
		findViewById(R.id.tvRecommendFriends).setOnClickListener(this);
		findViewById(R.id.tvFeedback).setOnClickListener(this);
		findViewById(R.id.tvFaq).setOnClickListener(this);
		findViewById(R.id.tvAboutUs).setOnClickListener(this);
		findViewById(R.id.tvExitAccount).setOnClickListener(this);
	}

	@Override
	public void onHttpTaskPre(int what) {
	}

	@Override
	public Object onHttpTaskResponse(int what, String jsonText) {
		// Parses the raw reply for the auth request and returns null for any other id;
		// onHttpTaskSuccess casts this return value back to a GwxResponse.
		GwxResponse<UserAuthStatus> resp = null;
		switch (what) {
		case HTTP_TASK_WHAT_USER_AUTH:
			resp = UserJsonUtil.parseUserAuthStatus(jsonText);
			break;
		}
		return resp;
	}

	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		switch (what) {
		case HTTP_TASK_WHAT_USER_AUTH:
			onUserAuthSuccess((GwxResponse<UserAuthStatus>)result);
			break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		switch (what) {
		case HTTP_TASK_WHAT_USER_AUTH:
			onUserAuthFailed();
			break;
		}
	}
	
	private void onUserAuthSuccess(GwxResponse<UserAuthStatus> resp) {
		// A request that arrives can still carry a failed response; that goes to onUserAuthFailed,
		// which does nothing, so the badge keeps its last image. The status is saved before
		// redrawing, so later checks and badge clicks read the new value.
		if (resp.isSuccess()) {
			int status = resp.getData().getStatus();
			GwxApp.getCommonPrefs().saveUserAuthStatus(status);
			invalidateUserAuthByAuthStatus(status);
		}
		else {
			onUserAuthFailed();
		}
	}
	
	private void onUserAuthFailed() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUserPersonalData:
			JNDetailFragmentActivity.startActivity(getActivity());
			break;
			
		case R.id.ivAuth:
			// The badge opens the auth screen only for status 0 or 3, the two drawn with the idle
			// icon; any other status makes the click do nothing, while the tvUserAuth row opens it
			// every time.
			if (GwxApp.getCommonPrefs().getUserAuthStatus() == 0 
				|| GwxApp.getCommonPrefs().getUserAuthStatus() == 3) {
				AuthActivity.startActivity(getActivity());
				onUmengEvent("clickAuthentication");
			}
			break;
			
		case R.id.tvActivityCode:
			// The second argument is an empty string; the page URL and the share title, text and
			// link all come from the mUser snapshot.
			RegCodeBrowserActivity.startActivity(getActivity(), 
				mUser.getActivityUrl(), "", mUser.getActivityShareTitle(), 
				mUser.getActivityShareText(), mUser.getActivityShareLinkUrl());
			onUmengEvent("clickInvitationCode");
			break;
			
		case R.id.tvUserCourseSetting:
			CourseSettingFragmentActivity.startActivity(getActivity());
			break;
			
		case R.id.tvUserReceiveComment:
			ReceiveCommentsActivity.startActivity(getActivity());
			onUmengEvent("clickEvaluation");
			break;
			
		case R.id.tvUserCapital:
			CapitalProfileActivity.startActivity(getActivity());
			break;
			
		case R.id.tvUserAuth:
			AuthActivity.startActivity(getActivity());
			onUmengEvent("clickAuthentication");
			break;
			
		case R.id.tvUserVideo:
			RecordVideoActivity.startActivity(getActivity());
			onUmengEvent("clickShootVideo");
			break;
			
		case R.id.tvRecommendFriends:
			showShareDialog();
			onUmengEvent("clickShareToFriend");
			break;
			
		case R.id.tvFeedback:
			FeedbackActivity.startActivity(getActivity());
			onUmengEvent("clickFeedback");
			break;
			
		case R.id.tvFaq:
			FAQActivity.startActivity(getActivity());
			onUmengEvent("clickFAQ");
			break;
			
		case R.id.tvAboutUs:
			AboutActivity.startActivity(getActivity());
			onUmengEvent("clickAboutUs");
			break;
			
		case R.id.tvExitAccount:
			showAccountExitDialog();
			onUmengEvent("clickQuitAccount");
			break;
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null turns off sign-out notification.
	 */
	public void setOnUserLoginOutListener(OnUserLoginOutListener lisn) {
		mUserLoginOutLisn = lisn;
	}
	
	/**
	 * Maps the saved status to the badge image: 0 and 3 share the idle icon, and any value outside
	 * 0 to 3 clears the image.
	 */
	private void invalidateUserAuthByAuthStatus(int authStatus) {
		switch (authStatus) {
		case 0: //未认证
		case 3: //认证失败
			mIvUserAuth.setImageResource(R.drawable.ic_mine_auth_idle);
			break;
		case 1: //认证成功
			mIvUserAuth.setImageResource(R.drawable.ic_mine_auth_pass);
			break;
		case 2: //认证中
			mIvUserAuth.setImageResource(R.drawable.ic_mine_auth_verifying);
			break;
		default:
			mIvUserAuth.setImageDrawable(null);
			break;
		}
	}
	
	public void showShareDialog() {
		Dialog dialog = DialogUtil.getShareDialog(getActivity(), 
			ShareDialog.SHARE_TYPE_APP, new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showAccountExitDialog() {
		Dialog dialog = DialogUtil.getTipConfirmDialog(getActivity(), R.string.confirm_exit_account, 
			new BaseDialog.OnClickListener() {
			@Override
			public void onClick(BaseDialog dialog) {
				// Prefs are cleared before the listener runs, so the host already sees the
				// signed-out state when notified.
				dialog.dismiss();
				GwxApp.getCommonPrefs().loginOut();
				if (mUserLoginOutLisn != null) {
					mUserLoginOutLisn.onUserLoginOut();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * The isHttpTaskRunning check keeps requests from stacking, e.g. onStart followed quickly by
	 * onHiddenChanged(false) sends a single request.
	 */
	private void executeUserAuthStatusHttpTask() {
		//认证已经通过，不必再次检查
		if (!isHttpTaskRunning(HTTP_TASK_WHAT_USER_AUTH)
			&& GwxApp.getCommonPrefs().getUserAuthStatus() != 1)
		{
			// The token comes from mUser, the snapshot taken in initData, not from a fresh cache
			// read.
			executeHttpTask(HTTP_TASK_WHAT_USER_AUTH, 
				UserHttpTaskFactory.getUserAuthStatus(mUser.getOauthToken()));
		}
	}

	/**
	 * 个人信息 fragment 的 事件监听器，当退出登录的时候回调
	 */
	public static interface OnUserLoginOutListener {
		/**
		 * 回调当退出登录的时候
		 */
		public void onUserLoginOut();
	}
}
