/*
 * Handles the text decoded by the inherited QR scanner. It checks the code's shape, fetches the
 * course list for the scanned numeric id, and then opens either an empty-result screen or a picker
 * dialog. Picking a recommended course hands off to CourseListAct; any other course first calls
 * beginCourseClass and opens CourseProgress only once the server reports success. The split parts
 * of the scanned text are captured by the nested listeners and passed on to whichever screen opens
 * next.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentalor.activity.ExQRAct;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.ToastUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.bean.course.CourseQr;
import com.dalnevex.teacher.dialog.ExListDialog;
import com.dalnevex.teacher.httptask.CourseHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;

import java.util.List;

public class CourseQRAct extends ExQRAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack("扫码上课");
	}

	@Override
	protected void initContentView() {

	}

	/**
	 * Launches with no extras; everything the screen needs comes later from the scanned text.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CourseQRAct.class);
		activity.startActivity(intent);
	}

	@Override
	public void onDecodeSuccessResult(String text) {
		// Splits on underscores. "42_ios" gives ["42","ios"] and passes, while "42" alone (one
		// part), "abc_ios" (non-numeric first part) or "42_web" (wrong platform) all end in
		// errorQr. Parts after the second are ignored.
		String[] info = text.split("_");
		if (info.length <= 1) {
			errorQr();
		} else {
			try {
				// Parsed only as a check. A value outside int range such as "99999999999" also
				// throws and is treated as a bad code.
				Integer.parseInt(info[0]);
				// 判断上课方式,只接受android及ios的上课二维码
				if (!"android".equals(info[1]) && !"ios".equals(info[1])) {
					errorQr();
					return;
				}
			} catch (NumberFormatException e) {
				errorQr();
				return;
			}

			// The first part is sent as the original string, not the parsed int, so "042" reaches
			// the server as "042".
			HttpTask task = CourseHttpTaskFactory.getCourseClassList(GwxApp
					.getUserCache().getOauthToken(), info[0]);
			task.setListener(new HttpTaskTextListener() {

				@Override
				public Object onTaskResponse(String text) {
					return HttpTaskJsonUtil.getGwxResponseFromJson(text,
							new HttpTaskJsonUtil.OnParseDataFieldJsonListener<List<CourseQr>>() {

								@Override
								public List<CourseQr> onParseDataFieldJson(
										String dataJsonText) throws Exception {
									return JSON.parseArray(dataJsonText,
											CourseQr.class);
								}
							});
				}

				@Override
				public void onTaskSuccess(Object obj) {
					final GwxResponse<List<CourseQr>> reps = (GwxResponse<List<CourseQr>>) obj;
					HttpTaskJsonUtil.getGwxResponseBoolean(obj.toString());
					// A null or empty list leaves nothing to pick, so the empty-result screen
					// opens instead of a dialog.
					if (reps.getData() != null && reps.getData().size() > 0) {
						showCourseDiaList(info, reps);
					} else {
						CourseQREmptyAct.startActivity(CourseQRAct.this);
					}
				}

				@Override
				public boolean onTaskSaveCache(Object result) {
					return false;
				}

				private void showCourseDiaList(final String[] info,
						final GwxResponse<List<CourseQr>> reps) {
					final ExListDialog dialog = new ExListDialog(
							CourseQRAct.this, "选择上课课程");
					dialog.setListData(reps.getData());
					dialog.setOnDialogItemClickListener(new ExListDialog.OnDialogItemClickListener() {
						@Override
						public void setListText(TextView tv, int position) {

							// Each row shows subject-packages and then the remaining hours. For
							// example, subject "Math", packages "A" and last_hour 5 give "Math-A :
							// 剩余5课时".
							tv.setText(reps.getData().get(position)
									.getSubject()
									+ "-"
									+ reps.getData().get(position)
											.getPackages()
									+ " : 剩余"
									+ reps.getData().get(position)
											.getLast_hour() + "课时");
						}

						@Override
						public void onDialogItemClick(Dialog dialog,
								int position) {

							final CourseQr course = reps.getData().get(position);
							// Only the exact string "1" counts as recommended. Those courses skip
							// the begin request and go straight to the course list with both
							// scanned parts.
							if ("1".equals(course.getIs_recommend())) {
								CourseListAct.startActivity(CourseQRAct.this,
										course.getIs_recommend(),
										course.getId(), "", info[0], info[1]);
								CourseQRAct.this.finish();
							} else {
								HttpTask task = CourseHttpTaskFactory
										.beginCourseClass(GwxApp.getUserCache()
												.getOauthToken(), "", info[0],
												info[1], "0");
								task.setListener(new HttpTaskTextListener() {

									@Override
									public Object onTaskResponse(String text) {
										return HttpTaskJsonUtil
												.getGwxResponseFromJson(text,
														new HttpTaskJsonUtil.OnParseDataFieldJsonListener<String>() {

															@Override
															public String onParseDataFieldJson(
																	String dataText)
																	throws Exception {
																return dataText;
															}
														});
									}

									@Override
									public void onTaskSuccess(Object obj) {
										GwxResponse<String> resp = (GwxResponse<String>) obj;
										// Navigation and finishing happen only for a non-null
										// successful response; otherwise nothing is opened.
										if (resp != null
												&& resp.isSuccess()) {
											CourseProgress
													.startActivity(
															CourseQRAct.this,
															course.getIs_recommend(),
															course.getId(), "",
															info[0], null,
															info[1]);
											CourseQRAct.this.finish();
										}
									}

									@Override
									public boolean onTaskSaveCache(Object result) {
										return false;
									}

								});
								task.execute();
							}

						}
					});
					dialog.show();

				}
			});
			task.execute();

		}

	}

	/**
	 * Shared exit for every rejected code: shows a toast and closes this activity.
	 */
	private void errorQr() {
		ToastUtil.showToast("不正确二维码");
		finish();
	}

}
