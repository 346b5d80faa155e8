/*
 * Lets the user confirm an SMS code before the withdrawal password is reset. A Handler countdown
 * starts in onCreate and ticks once a second on the re-send label. Only after it runs out does a
 * tap on that label request a new code, and a successful request restarts the countdown. The next
 * button passes the typed code to checkSmsCode, and its Runnable opens CashPwdReSetActivity with
 * that code and finishes this screen. All HTTP callbacks share request id 0 and one lazily built
 * loading dialog.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 重置提现密码-短信验证
 */
public class CashPwdReSetSmsCheckActivity extends GwxActivity{
	
	/**
	 * Built on first use by showSmsCodeLoadingDialog and reused for every later request.
	 */
	private Dialog mSmsCodeLoadingDialog;
	
	private EditText mEtSmsCode;
	private TextView mTvReSend;
	
	private String mSmsCode;//服务器端返回的验证码（一般为空，验证码由服务器校验）
	
	private final int HANDLER_WHAT_WAIT_SMS_CODE_START = 0;
	private final int HANDLER_WHAT_WAIT_SMS_CODE_MINUS = 1;
	/**
	 * Seconds left on the countdown. A value below zero means the wait is over and re-sending is
	 * allowed.
	 */
	private int mSmsCodeWaitSecond = 59;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capital_sms_check);
		// The message is queued and handled on a later pass of the main looper, so mTvReSend must
		// already be assigned by then.
		mHandler.sendEmptyMessage(HANDLER_WHAT_WAIT_SMS_CODE_START);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Pending ticks are dropped only when the screen is really closing, so a pause for any
        // other reason leaves the countdown running.
        if(isFinishing()) {
            mHandler.removeMessages(HANDLER_WHAT_WAIT_SMS_CODE_START);
            mHandler.removeMessages(HANDLER_WHAT_WAIT_SMS_CODE_MINUS);
        }
	};
	
	@Override
	protected void initData() {
		mSmsCode = getIntent().getStringExtra("smsCode");
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.sms_check);
	}

	@Override
	protected void initContentView() {
		mEtSmsCode = (EditText) findViewById(R.id.etSmsCode);
		mTvReSend = (TextView) findViewById(R.id.tvReSend);
		mTvReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		onSmsCodeWaitViewClick();
            }
        });
		findViewById(R.id.tvAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onNextViewClick();
            }
        });
	}
	
	/**
	 * Both start and tick messages go to invalidateSmsCodeWaitView. Messages that arrive while
	 * finishing are ignored, so no further tick is scheduled.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!isFinishing()) {
            	invalidateSmsCodeWaitView(msg.what);//短信验证码等待读秒
            }
        };
    };
	
	/**
	 * 短信验证码等待读秒
	 * @param what
	 */
	private void invalidateSmsCodeWaitView(int what) {
		// START resets the count to 59 and shows 59, and each later tick subtracts one and
		// schedules the next tick a second later. After the tick that shows 0, the next one takes
		// the value to -1, restores the plain re-send text and colour, and schedules nothing more,
		// so the wait lasts about 60 seconds.
		if(what == HANDLER_WHAT_WAIT_SMS_CODE_START) {
			mSmsCodeWaitSecond = 59;
			mTvReSend.setTextColor(0xffaaaaaa);
		} else {
			mSmsCodeWaitSecond--;
		}
		if(mSmsCodeWaitSecond < 0) {
			mTvReSend.setText(R.string.sms_code_second);
			mTvReSend.setTextColor(0xffffffff);
		} else {
			mTvReSend.setText(getResources().getString(R.string.fmt_sms_code_second, String.valueOf(mSmsCodeWaitSecond)));
			mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_WAIT_SMS_CODE_MINUS, 1*1000);
		}
	}
	
	/**
	 * 下一页
	 */
	private void onNextViewClick() {
		if(ViewUtil.checkTextViewEmpty(mEtSmsCode)) {
			showToast(R.string.toast_sms_code_empty);
		} else {
			final String inputSmsCode = mEtSmsCode.getText().toString();
			checkSmsCode(GwxApp.getUserCache().getMobile(), "cash", inputSmsCode, new Runnable() {
				@Override
				public void run() {
					CashPwdReSetActivity.startActivity(CashPwdReSetSmsCheckActivity.this, inputSmsCode);
					finish();
				}
			});
		}
	}
	
	/**
	 * 读秒结束后重新获取短信验证码
	 */
	private void onSmsCodeWaitViewClick() {
		// Taps are ignored while the count is still zero or above.
		if(mSmsCodeWaitSecond < 0) {
			executeHttpTask(0, CapitalHttpTaskFactory
					.getCashAccountPwdSmsCode(GwxApp.getUserCache().getMobile()));
		}
	}

	@Override
	public void onHttpTaskPre(int requestId) {
		showSmsCodeLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int requestId, String json) {
		return UserJsonUtil.parseUserRegisterSmsCode(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpTaskSuccess(int requestId, Object result) {
		GwxResponse<String> resp = (GwxResponse<String>)result;
		// On a success status the returned code is stored and the countdown restarts from 59. Any
		// other status goes to onHttpTaskFailed with the server's status code.
		if(resp.isSuccess()) {
			dismissSmsCodeLoadingDialog();
			mSmsCode=resp.getData();
			mHandler.sendEmptyMessage(HANDLER_WHAT_WAIT_SMS_CODE_START);
		} else {
			onHttpTaskFailed(requestId, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int requestId, int failedCode) {
		dismissSmsCodeLoadingDialog();
		// This one status code gets its own toast, and every other code shows the generic SMS
		// failure toast.
		if(failedCode == 700004) {
			showToast(R.string.toast_phone_num_exists);
		} else {
			showToast(R.string.toast_sms_code_failed);
		}
	}
	
    public void showSmsCodeLoadingDialog() {
    	// Creating the dialog once and checking isShowing means repeated calls show a single
    	// dialog.
    	if(mSmsCodeLoadingDialog == null) {
    		mSmsCodeLoadingDialog = DialogUtil.getGwxLoadingDimDialog(this, false);
    	}
    	if(!mSmsCodeLoadingDialog.isShowing()) {
    		mSmsCodeLoadingDialog.show();
    	}
    }
    
	private void dismissSmsCodeLoadingDialog() {
    	if(mSmsCodeLoadingDialog != null && mSmsCodeLoadingDialog.isShowing()) {
    		mSmsCodeLoadingDialog.dismiss();
    	}
    }
	
	/**
	 * 
	 * @param activity
	 * @param smsCode 服务器端返回的验证码（一般为空，验证码由服务器校验）
	 */
	public static void startActivity(Activity activity, String smsCode) {
		Intent i = new Intent();
		i.setClass(activity, CashPwdReSetSmsCheckActivity.class);
		i.putExtra("smsCode", smsCode);
		activity.startActivity(i);
	}
	
}
