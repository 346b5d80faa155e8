/*
 * Second step of a cash withdrawal: the user types the SMS code, the code is checked, and then the
 * withdrawal request is sent with the amount and account that startActivity passed in. A
 * Handler-driven countdown, started in onCreate, keeps the resend link inactive for about a
 * minute. Once the countdown runs out, tapping the link requests a new code through the inherited
 * executeHttpTask, and that request's callbacks restart the countdown. The withdrawal request and
 * the resend request share one lazily created loading dialog.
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

import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

public class CashTakeSmsCheckActivity extends GwxActivity {

    private EditText mEtSmsCode;
    private TextView mTvReSend;

    private String mSmsCode;

    private Dialog mSmsCodeLoadingDialog;

    /**
     * These two message codes drive invalidateSmsCodeWaitView: START resets the counter and MINUS
     * counts down by one second.
     */
    private final int HANDLER_WHAT_WAIT_SMS_CODE_START = 0;
    private final int HANDLER_WHAT_WAIT_SMS_CODE_MINUS = 1;
    /**
     * Seconds left before a new code may be requested. A negative value means the resend link is
     * active, which is what onSmsCodeWaitViewClick checks.
     */
    private int mSmsCodeWaitSecond = 59;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Delayed ticks can still arrive while the activity is closing, so they are dropped
            // here instead of touching its views.
            if (!isFinishing()) {
                invalidateSmsCodeWaitView(msg.what);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capital_sms_check);
        // Starts the countdown as soon as the screen is created, so the resend link begins
        // inactive.
        mHandler.sendEmptyMessage(HANDLER_WHAT_WAIT_SMS_CODE_START);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending ticks are cleared only when the activity is really finishing, so an ordinary
        // pause leaves the countdown running.
        if (isFinishing()) {
            mHandler.removeMessages(HANDLER_WHAT_WAIT_SMS_CODE_START);
            mHandler.removeMessages(HANDLER_WHAT_WAIT_SMS_CODE_MINUS);
        }
    }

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

        TextView tv = (TextView) findViewById(R.id.tvAction);
        tv.setText(R.string.completed);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNextViewClick();
            }
        });

    }

    /**
     * Each call shows the current count and, while the count is not negative, posts the next MINUS
     * one second later, so the chain ends by itself. Starting from 59, the text shows 59 down to 0
     * over 60 ticks. The tick after 0 takes the count to -1, which switches to the resend text in
     * white and posts nothing more.
     */
    private void invalidateSmsCodeWaitView(int what) {
        if (what == HANDLER_WHAT_WAIT_SMS_CODE_START) {
            mSmsCodeWaitSecond = 59;
            mTvReSend.setTextColor(0xffaaaaaa);
        } else {
            mSmsCodeWaitSecond--;
        }

        if (mSmsCodeWaitSecond < 0) {
            mTvReSend.setText(R.string.sms_code_second);
            mTvReSend.setTextColor(0xffffffff);
        } else {
            mTvReSend.setText(getResources().getString(R.string.fmt_sms_code_second, String.valueOf(mSmsCodeWaitSecond)));
            mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_WAIT_SMS_CODE_MINUS, 1000);
        }
    }

    private void onNextViewClick() {
        // An empty field stops here with a toast and sends no request.
        if (ViewUtil.checkTextViewEmpty(mEtSmsCode)) {
            showToast(R.string.toast_sms_code_empty);
            return;
        }

        final String inputSmsCode = mEtSmsCode.getText().toString();
        // The Runnable that sends the withdrawal is handed to checkSmsCode together with the
        // user's mobile number and the "cash" type. checkSmsCode decides whether and when that
        // Runnable runs.
        checkSmsCode(GwxApp.getUserCache().getMobile(), "cash", inputSmsCode, new Runnable() {
            @Override
            public void run() {
                executeTakeCashHttpTask(inputSmsCode);
            }
        });

    }

    private void executeTakeCashHttpTask(String smsCode) {
        // The amount and the account come from the extras put by startActivity, and the code
        // passed in is the one the user typed.
        HttpTask ht = CapitalHttpTaskFactory.getTakeCashAdd(GwxApp.getUserCache().getOauthToken(), getIntent().getStringExtra("money"), (CashAccount) getIntent().getSerializableExtra("cashAccount"), smsCode);
        ht.setListener(new HttpTaskTextListener() {

            @Override
            public void onTaskPre() {
                showSmsCodeLoadingDialog();
            }

            @Override
            public Object onTaskResponse(String text) {
                return HttpTaskJsonUtil.getGwxResponseBoolean(text);
            }

            @Override
            public void onTaskSuccess(Object result) {
                GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
                // Only a successful response whose data is Boolean true counts as a withdrawal. A
                // null response, a failed status, or a false or null data value all go to
                // onTaskFailed(-1) and show the same toast as a network failure.
                if (resp != null && resp.isSuccess() && resp.getData() != null && resp.getData()) {
                    dismissSmsCodeLoadingDialog();
                    CashTakeSuccessActivity.startActivity(CashTakeSmsCheckActivity.this);
                    // Calls the superclass finish directly after launching the success screen, so
                    // this screen does not stay on the back stack.
                    CashTakeSmsCheckActivity.super.finish();
                } else {
                    onTaskFailed(-1);
                }
            }

            @Override
            public void onTaskFailed(int failedCode) {
                dismissSmsCodeLoadingDialog();
                showToast(R.string.toast_task_cash_falied);
            }
        });
        ht.execute();
    }

    private void onSmsCodeWaitViewClick() {
        // Taps while the countdown is still running (a count of 0 or above) are ignored.
        if (mSmsCodeWaitSecond < 0) {
            executeHttpTask(0, CapitalHttpTaskFactory.getCashAccountPwdSmsCode(GwxApp.getUserCache().getMobile()));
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

        // On success the new code replaces mSmsCode and a START message restarts the countdown
        // from 59. Otherwise the response status is passed on as the failure code.
        if (resp.isSuccess()) {
            dismissSmsCodeLoadingDialog();
            mSmsCode = resp.getData();
            mHandler.sendEmptyMessage(HANDLER_WHAT_WAIT_SMS_CODE_START);
        } else {
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissSmsCodeLoadingDialog();
        // Status 700004 gets its own toast. Every other failure, including network errors, shows
        // the generic SMS-code failure message.
        if (failedCode == 700004) {
            showToast(R.string.toast_phone_num_exists);
        } else {
            showToast(R.string.toast_sms_code_failed);
        }
    }

    /**
     * The dialog is created on first use and then reused. The isShowing check stops a second
     * request from showing it twice.
     */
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

    /**
     * The extra keys here must match the ones read in initData and executeTakeCashHttpTask.
     */
    public static void startActivity(Activity activity, String smsCode, String money, CashAccount ca) {
        Intent intent = new Intent();
        intent.setClass(activity, CashTakeSmsCheckActivity.class);
        intent.putExtra("smsCode", smsCode);
        intent.putExtra("money", money);
        intent.putExtra("cashAccount", ca);

        activity.startActivity(intent);
    }

}
