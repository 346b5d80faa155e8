/*
 * Collects a new withdrawal password and its confirmation, then submits it with the cash account
 * and SMS code that the previous screen put in the launching intent. Input is checked locally in a
 * fixed order before any request is made. A reply counts as success only when its Boolean payload
 * is true. On success an account-added broadcast is sent, the account profile opens and this
 * screen finishes; every other outcome shows the same failure toast.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 设置提现密码
 *
 */
public class CashPwdSetActivity extends GwxActivity {
	
	private EditText mEtSetPwd;
	private EditText mEtConfirmPwd;
	
	private Dialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capital_pay_account_set_pwd);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.set_cash_pwd);
	}

	@Override
	protected void initContentView() {
		mEtSetPwd = (EditText) findViewById(R.id.etSetPwd);
		mEtConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
		findViewById(R.id.tvAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onCompletedViewClick();
            }
        });
	}
	
	/**
	 * 完成
	 */
	private void onCompletedViewClick() {
		// Checks stop at the first problem, in this order: empty password, fewer than 6
		// characters, empty confirmation, then mismatch. For example, "12345" gets the too-short
		// toast even when the confirmation is blank.
		if(ViewUtil.checkTextViewEmpty(mEtSetPwd)) {
			showToast(R.string.toast_input_cash_pwd);
		} else if(mEtSetPwd.getText().length() < 6) {
			showToast(R.string.toast_pwd_too_short);
		} else if(ViewUtil.checkTextViewEmpty(mEtConfirmPwd)) {
			showToast(R.string.toast_input_confirm_pwd);
		} else {
			String setPwd = mEtSetPwd.getText().toString();
			String confirmPwd = mEtConfirmPwd.getText().toString();
			if(!setPwd.equals(confirmPwd)) {
				showToast(R.string.toast_input_set_confirm_diff);
			} else {
				// The account and code come from the extras set by startActivity, and the oauth
				// token comes from the user cache.
				executeHttpTask(0,CapitalHttpTaskFactory
						.getCashAccountAdd(GwxApp.getUserCache().getOauthToken(),
								(CashAccount)getIntent().getSerializableExtra("cashAccount"), setPwd,
								getIntent().getStringExtra("smsCode")));
			}
		}
	}

	@Override
	public void onHttpTaskPre(int requestId) {
		showPwdLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int requestId, String json) {
		return HttpTaskJsonUtil.getGwxResponseBoolean(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpTaskSuccess(int requestId, Object result) {
		GwxResponse<Boolean> resp = (GwxResponse<Boolean>)result;
		// getData() returns a Boolean, so it is checked for null before it is unboxed. A success
		// status that carries false is still treated as a failure.
		if(resp!=null&&resp.isSuccess()&&resp.getData()!=null&&resp.getData()) {
			dismissPwdLoadingDialog();
			// Listeners for the account-added action are told before this screen closes.
			sendBroadcast(new Intent(CashAccountAddActivity.INTENT_ACTION_APP_CASH_ACCOUNT_ADD));
			showToast(R.string.toast_set_pwd_success);
			CashAccountProfileActivity.startActivityForResume(this);
			finish();
		} else {
			// -1 only routes the reply into the shared failure path, because onHttpTaskFailed
			// ignores the code.
			onHttpTaskFailed(requestId, -1);
		}
	}

	@Override
	public void onHttpTaskFailed(int requestId, int failedCode) {
		dismissPwdLoadingDialog();
		showToast(R.string.toast_set_pwd_failed);
	}
	
    public void showPwdLoadingDialog() {
    	if(mLoadingDialog == null) {
    		mLoadingDialog = DialogUtil.getGwxLoadingDimDialog(this, false);
    	}
    	if(!mLoadingDialog.isShowing()) {
    		mLoadingDialog.show();
    	}
    }
    
	private void dismissPwdLoadingDialog() {
    	if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.dismiss();
    	}
    }
	
	/**
	 * The extras are keyed "cashAccount" and "smsCode", matching the reads in
	 * onCompletedViewClick.
	 */
	public static void startActivity(Activity activity, CashAccount ca, String smsCode) {
		Intent i = new Intent();
		i.setClass(activity, CashPwdSetActivity.class);
		i.putExtra("cashAccount", ca);
		i.putExtra("smsCode", smsCode);
		activity.startActivity(i);
	}
	
}
