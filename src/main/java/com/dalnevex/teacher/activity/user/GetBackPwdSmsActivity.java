/*
 * Second step of password recovery: shows which number the code was sent to, takes the typed code,
 * and runs a 59-second countdown before another code can be requested. The countdown is driven by
 * a Handler that posts one message per second. START resets the counter and MINUS decrements it,
 * and each tick schedules the next until the counter drops below zero, which enables resending. A
 * resend reuses the same HTTP callbacks as the first screen, stores the new code and restarts the
 * countdown. Next hands the typed code to checkSmsCode with a continuation that opens the confirm
 * screen and closes this one.
 */
package com.dalnevex.teacher.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 找回密码--短信验证
 */
public class GetBackPwdSmsActivity extends GwxActivity {

    private String mPhoneNum;
    /**
     * Starts as the code passed in the Intent and is replaced by the data of each successful
     * resend.
     */
    private String mSmsCode;

    private FrameLayout mFlLayoutRoot;
    private EditText mEtSmsCode;
    private TextView mTvSmsCodeWait;

    private InputMethodManager mInputMethodManager;
    private Dialog mSmsCodeLoadingDialog;

    /**
     * Handler message ids. START resets the countdown to 59 and MINUS counts down one second.
     */
    private final int HANDLER_WHAT_WAIT_SMS_CODE_START = 0;
    private final int HANDLER_WHAT_WAIT_SMS_CODE_MINUS = 1;
    /**
     * Seconds left before resending is allowed. Any negative value means the resend view is
     * active.
     */
    private int mSmsCodeWaitSecond = 59;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finishing are dropped, so the views are not touched while
            // closing.
            if (!isFinishing()) {
                invalidateSmsCodeWaitView(msg.what);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_getbackpwd_sms_code);
        // The countdown starts at once, because the previous screen has just sent a code.
        mHandler.sendEmptyMessage(HANDLER_WHAT_WAIT_SMS_CODE_START);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending ticks are removed only when the activity is finishing. A plain pause leaves the
        // countdown running.
        if (isFinishing()) {
            mHandler.removeMessages(HANDLER_WHAT_WAIT_SMS_CODE_START);
            mHandler.removeMessages(HANDLER_WHAT_WAIT_SMS_CODE_MINUS);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_exit_left_in, R.anim.push_exit_right_out);
    }

    @Override
    protected void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        // Missing extras become "" so the format string and later requests never receive null.
        if (mPhoneNum == null) {
            mPhoneNum = "";
        }
        mSmsCode = getIntent().getStringExtra("smsCode");
        if (mSmsCode == null) {
            mSmsCode = "";
        }
    }

    @Override
    protected void initTitleView() {
        addTitleLeftImageView(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleViewBackClick();
            }
        });
        addTitleMiddleTextView(R.string.forgotpwd);
    }

    @Override
    protected void initContentView() {
        mFlLayoutRoot = (FrameLayout) findViewById(R.id.flLayoutRoot);
        mFlLayoutRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideInputMethod();
                }
            }
        });
        TextView tvPhoneNumDesc = (TextView) findViewById(R.id.tvPhoneNumDesc);
        // Fills fmt_phone_num_sms_code with the number this code was sent to.
        tvPhoneNumDesc.setText(getResources().getString(R.string.fmt_phone_num_sms_code, mPhoneNum));
        mEtSmsCode = (EditText) findViewById(R.id.etSmsCode);
        mEtSmsCode.requestFocus();

        mTvSmsCodeWait = (TextView) findViewById(R.id.tvSmsCodeWait);
        mTvSmsCodeWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSmsCodeWaitViewClick();
            }
        });

        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextViewClick();
            }
        });
    }

    private void onTitleViewBackClick() {
        // Same back logic as the phone screen: finish at once if the root holds focus. Otherwise
        // focus the root to hide the keyboard and finish 300 ms later.
        if (mFlLayoutRoot.isFocused()) {
            finish();
        } else {
            mFlLayoutRoot.requestFocus();
            mFlLayoutRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 300L);
        }
    }

    private void onSmsCodeWaitViewClick() {
        // Clicks during the countdown do nothing. For example, at mSmsCodeWaitSecond 12 the click
        // is ignored, and at -1 it focuses the root and sends request 0.
        if (mSmsCodeWaitSecond < 0) {
            mFlLayoutRoot.requestFocus();
            executeHttpTask(0, UserHttpTaskFactory.getUpdatePwdSmsCode(mPhoneNum));
        }
    }

    private void onNextViewClick() {
        if (ViewUtil.checkTextViewEmpty(mEtSmsCode)) {
            showToast(R.string.toast_sms_code_empty);
            return;
        }
        final String inputSmsCode = mEtSmsCode.getText().toString();
        // Passes the phone number, the literal "reset" and the typed code to checkSmsCode. The
        // Runnable forwards the typed code, not mSmsCode, to the confirm screen.
        checkSmsCode(mPhoneNum, "reset", inputSmsCode, new Runnable() {
            @Override
            public void run() {
                mFlLayoutRoot.requestFocus();
                GetBackPwdConfirmActivity.startActivity(GetBackPwdSmsActivity.this, mPhoneNum, inputSmsCode);
                // Calls super.finish() so this class's exit transition is skipped and only the
                // confirm screen's enter transition plays.
                GetBackPwdSmsActivity.super.finish();
            }
        });
    }

    private void invalidateSmsCodeWaitView(int what) {

        // START resets the counter to 59 and greys the text. Any other id decrements the counter.
        if (what == HANDLER_WHAT_WAIT_SMS_CODE_START) {
            mSmsCodeWaitSecond = 59;
            mTvSmsCodeWait.setTextColor(0xffaaaaaa);
        } else {
            mSmsCodeWaitSecond--;
        }

        // Trace: START shows 59, and each MINUS a second later shows 58 down to 0. The next tick
        // makes -1, shows sms_code_second in dark text and schedules nothing more, so resend opens
        // after about 60 seconds.
        if (mSmsCodeWaitSecond < 0) {
            mTvSmsCodeWait.setText(R.string.sms_code_second);
            mTvSmsCodeWait.setTextColor(0xff444444);
        } else {
            mTvSmsCodeWait.setText(getResources().getString(R.string.fmt_sms_code_second, String.valueOf(mSmsCodeWaitSecond)));
            // Each tick that is still at zero or above schedules exactly one more tick.
            mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_WAIT_SMS_CODE_MINUS, 1000);
        }
    }

    @Override
    public void onHttpTaskPre(int what) {
        showSmsCodeLoadingDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String jsonText) {
        return UserJsonUtil.parseUserRegisterSmsCode(jsonText);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        GwxResponse<String> resp = (GwxResponse<String>) result;
        if (resp.isSuccess()) {
            dismissSmsCodeLoadingDialog();
            // Stores the new code and restarts the countdown from 59 with a START message.
            mSmsCode = resp.getData();
            mHandler.sendEmptyMessage(HANDLER_WHAT_WAIT_SMS_CODE_START);
        } else {
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissSmsCodeLoadingDialog();
        // 700004 selects toast_phone_num_exists and 800003 shows the rate-limit text. All other
        // codes show the generic SMS failure toast.
        if (failedCode == 700004) {
            showToast(R.string.toast_phone_num_exists);
        } else if (failedCode == 800003) {
            showToast("操作频率太高");
        } else {
            showToast(R.string.toast_sms_code_failed);
        }
    }

    public void showSmsCodeLoadingDialog() {
        if (mSmsCodeLoadingDialog == null) {
            mSmsCodeLoadingDialog = DialogUtil.getGwxLoadingDimDialog(this, false);
        }
        if (!mSmsCodeLoadingDialog.isShowing()) {
            mSmsCodeLoadingDialog.show();
        }
    }

    private void dismissSmsCodeLoadingDialog() {
        if (mSmsCodeLoadingDialog != null && mSmsCodeLoadingDialog.isShowing()) {
            mSmsCodeLoadingDialog.dismiss();
        }
    }

    private void hideInputMethod() {
        if (mInputMethodManager.isActive()) {
            // Hides the keyboard using the SMS field's window token.
            mInputMethodManager.hideSoftInputFromWindow(mEtSmsCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The extra keys "phoneNum" and "smsCode" must match the keys read in initData.
     */
    public static void startActivity(Activity activity, String phoneNum, String smsCode) {
        Intent intent = new Intent();
        intent.setClass(activity, GetBackPwdSmsActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("smsCode", smsCode);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_enter_right_in, R.anim.push_enter_left_out);
    }
}
