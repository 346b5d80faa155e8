/*
 * Base screen for the app, built on ExHttpActivity. It trims the AsyncImageView cache before
 * create and restart, and forwards resume and pause to UmengAgent after the framework calls. It
 * also owns one lazily created loading dialog. checkSmsCode ties that dialog to an HTTP task: the
 * dialog shows before the request and is dismissed on either outcome.
 */
package com.dalnevex.teacher.activity.base;

import android.app.Dialog;
import android.os.Bundle;

import com.rentalor.activity.ExHttpActivity;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * Base activity that trims the async image cache on create and restart, reports resume and
 * pause to UmengAgent, and keeps one reusable loading dialog.
 */
public abstract class GwxActivity extends ExHttpActivity {

	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The trim runs before super.onCreate builds anything.
		onCreateClearAsyncImageCache();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		// Same trim as on create, run before the framework restart.
		onRestartClearAsyncImageCache();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A screen may finish while its loading dialog still shows; close it so the window does
		// not leak.
		dismissLoadingDialog();
		super.onDestroy();
	}

	protected void onCreateClearAsyncImageCache() {
		// The limit passed is 1920 * 1080 = 2,073,600. Subclasses can override this hook, or the
		// restart one, to change or skip the trim.
		AsyncImageView.clearCacheIfOverFlow(1920 * 1080);
	}

	protected void onRestartClearAsyncImageCache() {
		AsyncImageView.clearCacheIfOverFlow(1920 * 1080);
	}

	protected void onUmengEvent(String eventId) {
		UmengAgent.onEvent(this, eventId);
	}

	/**
	 * Created on first use and reused; show() is skipped while it already shows.
	 */
	protected void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.getLoadingDimDialog(this, false);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 短信验证码由服务器校验：正确时执行 onRight，否则提示验证码错误（请求失败时提示网络失败）
	 */
	protected void checkSmsCode(String phoneNum, String purpose, String smsCode, final Runnable onRight) {
		HttpTask ht = UserHttpTaskFactory.getCheckSmsCode(phoneNum, purpose, smsCode);
		ht.setListener(new HttpTaskTextListener() {

			@Override
			public void onTaskPre() {
				showLoadingDialog();
			}

			@Override
			public Object onTaskResponse(String text) {
				// Parses the raw body into a GwxResponse; whatever this returns is what
				// onTaskSuccess receives and casts.
				return HttpTaskJsonUtil.getGwxResponseBoolean(text);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onTaskSuccess(Object result) {
				dismissLoadingDialog();
				GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
				// onRight runs only when the response succeeds and its data is exactly
				// Boolean.TRUE. Null or false data, or an unsuccessful response, counts as a wrong
				// code.
				if (resp.isSuccess() && Boolean.TRUE.equals(resp.getData())) {
					onRight.run();
				} else {
					showToast(R.string.toast_sms_code_error);
				}
			}

			@Override
			public void onTaskFailed(int failedCode) {
				dismissLoadingDialog();
				showToast(R.string.toast_network_failed);
			}
		});
		// The listener is attached before execute so that onTaskPre can show the dialog.
		ht.execute();
	}
}
