/*
 * Collects feedback text and contact details and sends them, with the cached user's OAuth token,
 * through an HTTP task. Pressing send checks both fields, and executeHttpTask with id 1 then
 * drives the callbacks. onHttpTaskPre shows a lazily created progress dialog, onHttpTaskResponse
 * parses the body into a GwxResponse<Boolean>, and the success or failure callback dismisses that
 * dialog and toasts the outcome. The cancel button hides the keyboard and closes the screen after
 * a short delay.
 */
package com.dalnevex.teacher.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.httptask.CommonHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CommonJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

public class FeedbackActivity extends GwxActivity {

    /**
     * Created on the first send and reused after that, so this screen only ever holds one progress
     * dialog.
     */
    private Dialog mLoadingDialog;
    private EditText mEtFeedback;
    private EditText mEtContactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_more_feedback);
    }

    @Override
    protected void initData() {
	// empty
    }

    @Override
    protected void initTitleView() {
	addTitleLeftTextView(R.string.cancel, new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		hideKeyBoard();
	    }
	});
	addTitleMiddleTextView(R.string.feed_back);
	addTitleRightTextView(R.string.send, new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		sendFeedback();
	    }
	});
    }

    /**
     * Hides the soft keyboard from whichever view has focus, then finishes 200 ms later. With no
     * focused view, only the delayed finish happens.
     */
    private void hideKeyBoard() {
	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	View view = getCurrentFocus();
	if (view != null) {
	    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);
	}
	new Handler().postDelayed(new Runnable() {

	    @Override
	    public void run() {
		finish();
	    }
	}, 200);
    }

    @Override
    protected void initContentView() {
	ScrollView svFeedbackDiv = (ScrollView) findViewById(R.id.svFeedbackDiv);
	mEtFeedback = (EditText) findViewById(R.id.etFeedback);
	mEtContactInfo = (EditText) findViewById(R.id.etContactInfo);
    }

    private void sendFeedback() {
	// Feedback is checked before contact info, so when both are empty only the feedback toast
	// appears.
	if (ViewUtil.checkTextViewEmpty(mEtFeedback)) {
	    showToast(R.string.toast_feedback_empty);
	} else if (ViewUtil.checkTextViewEmpty(mEtContactInfo)) {
	    showToast(R.string.toast_contact_empty);
	} else {
	    executeHttpTask(
		    1,
		    CommonHttpTaskFactory.getFeedback(mEtFeedback.getText()
			    .toString(),
			    mEtContactInfo.getText().toString(),
			    GwxApp.getUserCache().getOauthToken()));
	}
    }

    @Override
    public void onHttpTaskPre(int what) {
	showSendingDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String text) {
	return CommonJsonUtil.parseFeedback(text);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object entity) {
	dismissSendingDialog();
	@SuppressWarnings("unchecked")
	GwxResponse<Boolean> resp = (GwxResponse<Boolean>) entity;
	// Success needs the server flag and a non-null true payload. A true flag with false or missing
	// data still goes down the failure path.
	if (resp.isSuccess() && resp.getData() != null
		&& resp.getData().booleanValue()) {
	    showToast(R.string.toast_feedback_success);
	    finish();
	} else {
	    // Reuses the failure handler so the dialog is dismissed and the same failure toast is
	    // shown. That handler does not read its errorCode argument.
	    onHttpTaskFailed(what, what);
	}
    }

    @Override
    public void onHttpTaskFailed(int what, int errorCode) {
	dismissSendingDialog();
	showToast(R.string.toast_feedback_failed);
    }

    private void showSendingDialog() {
	if (mLoadingDialog == null) {
	    mLoadingDialog = DialogUtil.getSystemProgressDialog(this,
		    R.string.loading_sending, false);
	}
	if (!mLoadingDialog.isShowing()) {
	    mLoadingDialog.show();
	}
    }

    private void dismissSendingDialog() {
	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
	    mLoadingDialog.dismiss();
	}
    }

    public static void startActivity(Activity activity) {
	Intent intent = new Intent();
	intent.setClass(activity, FeedbackActivity.class);
	activity.startActivity(intent);
    }
}
