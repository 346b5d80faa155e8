/*
 * Runs the in-class screen. onCreate goes straight to the STUDYING state, which starts a clock
 * that a RefreshHandler ticks about once a second. The clock takes elapsed time from the start
 * time in the "progress" extra, or counts up from 0. The end-class button sends an end-course
 * request built from the intent's ids and, on success, opens either the order's course list or the
 * main screen before closing. initData stores the student id, OS and class type in common prefs so
 * the Context launcher can rebuild the same intent later, and a static reference to the open
 * screen lets refreshActivityForPush re-run that step.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.NumberUtil;
import com.rentalor.util.ToastUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.bean.course.ProgressClass;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

public class CourseProgress extends GwxActivity implements View.OnClickListener {
	/**
	 * 分别与状态相对应
	 */
	public static final int READY_START = 0;
	public static final int STUDYING = 1;
	public static final int END_CONFIRM = 2;
	/**
	 * INIT_VIEW has no effect in showState.
	 */
	public static final int INIT_VIEW = 3;

	private RelativeLayout relPopupDialog;
	private AsyncImageView ivQrCode;
	private ImageView ivClose;
	private TextView tvTimeHour;
	private TextView tvTime;
	private AsyncImageView ivCategoryThumb;

	private RelativeLayout relQrCode;
	private RelativeLayout relTime;
	private Button btnEndClass;

	private TextView tvTitleMsg;
	private TextView tvQrRemind;

	private ProgressClass progressClass;
	/**
	 * Set only by END_CONFIRM; once it is true, updateTime stops scheduling ticks.
	 */
	private boolean isEndClass = false;
	/**
	 * Elapsed class time in seconds, read by formatTime and formatHourTime.
	 */
	private int spendSeconds = 0;
	private RefreshHandler refresh;
	/**
	 * Set in onCreate and cleared in finishActivity; refreshActivityForPush reaches the open
	 * screen through it.
	 */
	private static CourseProgress courseProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseProgress = this;
		setContentView(R.layout.act_course_progress);
		// May be null. The first startActivity only adds it when non-null, and the Context
		// overload never adds it. In that case the clock counts up from 0.
		progressClass = (ProgressClass) getIntent().getSerializableExtra(
				"progress");
		showState(STUDYING);
	}

	@Override
	protected void initData() {
		GwxApp.getCommonPrefs().saveClassStudentId(
				getIntent().getStringExtra("studentId"));
		GwxApp.getCommonPrefs().saveClassStudentOs(
				getIntent().getStringExtra("osType"));
		GwxApp.getCommonPrefs().saveClassType(
				getIntent().getStringExtra("forword"));
	}

	@Override
	protected void initTitleView() {
		getTitleView().setVisibility(View.GONE);
	}

	@Override
	protected void initContentView() {
		relPopupDialog = (RelativeLayout) findViewById(R.id.relPopupDialog);

		ivQrCode = (AsyncImageView) findViewById(R.id.ivCourseQrCode);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivCategoryThumb = (AsyncImageView) findViewById(R.id.ivCategoryThumb);

		tvTime = (TextView) findViewById(R.id.tv_time);
		tvQrRemind = (TextView) findViewById(R.id.tvQrRemind);
		tvTitleMsg = (TextView) findViewById(R.id.tv_title_msg);
		tvTimeHour = (TextView) findViewById(R.id.tv_time_hour);

		relQrCode = (RelativeLayout) findViewById(R.id.rel_qr_code);
		relTime = (RelativeLayout) findViewById(R.id.rel_clock);
		btnEndClass = (Button) findViewById(R.id.btnEndClass);

		ivClose.setOnClickListener(this);
		btnEndClass.setOnClickListener(this);
	}

	/** 按状态分别设置成 准备开始，课中，结束确认*/
	public void showState(int state) {
		switch (state) {
		case READY_START:// 准备开始（二维码）
			tvTitleMsg.setText(getResources().getString(R.string.course_start_time));
			relQrCode.setVisibility(View.VISIBLE);
			relTime.setVisibility(View.GONE);
			relPopupDialog.setVisibility(View.GONE);
			break;
		case STUDYING:// 学习中 (课中)
			tvTitleMsg.setText(getResources().getString(R.string.course_start_time));
			relQrCode.setVisibility(View.GONE);
			relTime.setVisibility(View.VISIBLE);
			tvQrRemind.setVisibility(View.GONE);
			relPopupDialog.setVisibility(View.GONE);
			// updateTime reschedules itself every second through this handler until isEndClass is
			// set or the screen is finishing.
			refresh = new RefreshHandler();
			updateTime();
			break;
		case END_CONFIRM:// 结束确认（确认结束课程？）
			isEndClass = true;
			// Freezes the display at the last elapsed value, since isEndClass now stops further
			// ticks. progressClass must be non-null here, because its subject id names the
			// thumbnail asset.
			tvTimeHour.setText(formatHourTime());
			tvTime.setText(formatTime());
			relTime.setVisibility(View.VISIBLE);
			tvTitleMsg.setText(getResources()
					.getString(R.string.course_start_time));
			tvQrRemind.setVisibility(View.GONE);
			relPopupDialog.setVisibility(View.VISIBLE);
			ivCategoryThumb.setAsyncImage("assets:///"
					+ "subclass/" + progressClass.getInfo().getSubject_id()
					+ ".png");
			break;
		case INIT_VIEW:// 初始化界面
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose: {
			finishActivity();
		}
			break;
		case R.id.btnEndClass: {
			Intent intent = getIntent();
			// The ids come from the launching intent. After the Context launcher, knowledgeId and
			// orderId are absent and read as null.
			HttpTask task = CourseHttpTaskFactory.endCourseClass(GwxApp
					.getUserCache().getOauthToken(),
					intent.getStringExtra("knowledgeId"),
					intent.getStringExtra("studentId"),
					intent.getStringExtra("osType"), "1");
			task.setListener(new HttpTaskTextListener() {

				@Override
				public Object onTaskResponse(String text) {
					return HttpTaskJsonUtil.getGwxResponseBoolean(text);
				}

				@Override
				public void onTaskSuccess(Object obj) {
					@SuppressWarnings("unchecked")
					GwxResponse<String> resp = (GwxResponse<String>) obj;
					// A null or unsuccessful response leaves the screen open with no message.
					if (resp != null && resp.isSuccess()) {
						Intent intent = getIntent();
						// Only a forword of "1" goes to the order's course list. Any other value,
						// including null, opens the main screen with ACTION_ORDER_CHANGED.
						if ("1".equals(intent.getStringExtra("forword"))) {
							ToastUtil.showToast("等待学生确认完成");
							CourseListAct.startActivity(CourseProgress.this,
									intent.getStringExtra("orderId"));
						} else {
							ToastUtil.showToast("已完成两课时");
							MainActivity.startActivity(CourseProgress.this, MainActivity.ACTION_ORDER_CHANGED);
						}
						finishActivity();
					}
				}
			});
			task.execute();
		}
			break;
		}
	}

	/**
	 * Handler:跟新Ui时间
	 */
	private void updateTime() {
		// Elapsed time is now minus start_time, both in seconds. A start of 1000 and a now of 1750
		// give 750, shown as 12:30. Without progress, each tick just adds one second.
		if (progressClass != null) { // 计算开始时间距现在的时间差值
			long nowTime = System.currentTimeMillis() / 1000;
			spendSeconds = (int) (nowTime - Integer.parseInt(progressClass
					.getInfo().getStart_time()));
		} else {
			spendSeconds++;
		}
		tvTimeHour.setText(formatHourTime());
		tvTime.setText(formatTime());
		// Each call posts one delayed message whose handling calls updateTime again, so the loop
		// runs until the class ends or the screen finishes.
		if (!isEndClass && !isFinishing()) {
			refresh.sleep(1000);
		}
	}

	/**
	 * 计算显示时间格式
	 */
	private Spannable formatTime() {
		String time;
		// Shows minutes and seconds within the current hour: 4000 is 400 seconds past the hour,
		// giving "06:40". Exactly 3600, and anything from 7200 up, falls through to "00:00", while
		// formatHourTime then shows the hour count.
		if (spendSeconds > 3600 && spendSeconds < 7200) {
			time = NumberUtil.getFormatAddZero((spendSeconds - 3600) / 60) + ":"
					+ NumberUtil.getFormatAddZero((spendSeconds - 3600) % 60);
		} else if (spendSeconds < 3600) {
			time = NumberUtil.getFormatAddZero(spendSeconds / 60) + ":"
					+ NumberUtil.getFormatAddZero(spendSeconds % 60);
		} else {
			time = "00:00";
		}
		Spannable word = new SpannableString(time);
		word.setSpan(new RelativeSizeSpan(1.5f), 0, time.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return word;
	}

	/**
	 * 计算显示时间格式
	 */
	private Spannable formatHourTime() {
		String hour = "";
		// From 3600 to 7200 inclusive the hour count is 1 or 2 (7200 / 3600 = 2). Above 7200 it
		// stays at 2, and below 3600 the text is empty.
		if (spendSeconds >= 3600 && spendSeconds <= 7200) {
			hour = spendSeconds / 3600 + getResources().getString(R.string.tow_hour);
		} else if (spendSeconds > 7200) {
			hour = "2" + getResources().getString(R.string.tow_hour);
		}

		Spannable word = new SpannableString(hour);
		// The reference check works because hour is still the same empty literal when neither
		// branch assigned it. The 1.5x span covers just the leading digit.
		if (hour != "") {
			word.setSpan(new RelativeSizeSpan(1.5f), 0, 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			word.setSpan(new StyleSpan(Typeface.NORMAL), 2, 2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return word;
	}

	/**
	 * @param activity
	 * @param forword
	 *            直播类型：1.进行中课程跳转。2.学生上课跳转
	 * @param orderId
	 *            :课程订单Id
	 * @param studentId
	 *            :学生id
	 * @param progress
	 *            :课程详情
	 * @param osType
	 *            :学生手机的操作系统（android\ios)
	 */
	public static void startActivity(Activity activity, String forword,
			String orderId, String knowledgeId, String studentId,
			ProgressClass progress, String osType) {
		Intent intent = new Intent();
		intent.setClass(activity, CourseProgress.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("studentId", studentId);
		intent.putExtra("forword", forword);
		intent.putExtra("osType", osType);
		intent.putExtra("knowledgeId", knowledgeId);
		if (progress != null) {
			intent.putExtra("progress", progress);
		}
		activity.startActivity(intent);
		// This enter animation pairs with the exit animations in finishActivity.
		activity.overridePendingTransition(R.anim.push_enter_bottom_in,
				R.anim.push_exit_stop);
	}

	/**
	 * 课程进行中跳转
	 * 
	 * @param context
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		// NEW_TASK is required when the context is not an activity. The class's student, OS and
		// type come from the saved prefs; progress and the order and knowledge ids are null.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, CourseProgress.class);
		intent.putExtra("studentId", GwxApp.getCommonPrefs().getStudentId());
		intent.putExtra("osType", GwxApp.getCommonPrefs().getStudentOs());
		intent.putExtra("forword", GwxApp.getCommonPrefs().getClassType());
		context.startActivity(intent);
	}

	/**
	 * 刷新课程已开始界面
	 * 
	 * @param context
	 */
	public static void refreshActivityForPush(Context context) {
		// Does nothing when no screen is open. Otherwise it re-saves the open screen's own intent
		// extras to prefs and leaves the clock alone.
		if (courseProgress != null) {
			courseProgress.initData();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	public void finishActivity() {
		// Cleared first, so later pushes no longer reach this instance.
		courseProgress = null;
		finish();
		overridePendingTransition(R.anim.push_exit_stop,
				R.anim.push_exit_bottom_out);
	}

	/**
	 * Created in showState from onCreate, so it uses the main thread's looper and updateTime may
	 * touch views.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			updateTime();
		}

		public void sleep(long delayMillis) {
			// Dropping any queued message first keeps at most one pending tick on this handler.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
