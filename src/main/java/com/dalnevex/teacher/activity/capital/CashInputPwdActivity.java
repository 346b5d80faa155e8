/*
 * Checks the cash password as a step of a withdrawal, then hands off to SMS verification. A
 * non-empty password with the network up goes to the server. A true reply requests an SMS code for
 * the cached mobile number and opens CashTakeSmsCheckActivity, passing on the amount and account
 * from this screen's intent. The forgot-password link skips the password check and sends the same
 * SMS request with what 2, which opens the reset verification screen. One lazily built loading
 * dialog stays up across the chained password and SMS requests and closes when the SMS step ends
 * or either request fails.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.jsonutil.CapitalJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 输入提现密码界面
 */
public class CashInputPwdActivity extends GwxActivity implements UmengEvent {
    /**
     * 提现金额
     */
    private static final String EXTRA_KEY_STRING_MONEY = "money";
    /**
     * 提现账户
     */
    private static final String EXTRA_KEY_SERIAL_CASH_ACCOUNT = "cashAccount";
    private EditText mEtPwd;
    /**
     * Built on first use and reused across both chained requests.
     */
    private Dialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capital_pay_account_input_pwd);
    }

    @Override
    protected void initData() {
        addTitleMiddleTextViewWithBack(R.string.cash_pwd);
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void initContentView() {
        mEtPwd = (EditText) findViewById(R.id.etPwd);

        // Requests the code straight away with what 2. No loading dialog is shown for this path
        // because the SMS task's onTaskPre does nothing.
        findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证码
                executeSmsCodeHttpTask(2);

                // 友盟事件
                onUmengEvent("clickForgetPwd");
            }
        });

        findViewById(R.id.tvAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionViewClick();
            }
        });
    }

    /**
     * Checks run in order: empty password, then network state. Only when both pass is a request
     * sent.
     */
    private void onActionViewClick() {
        if (ViewUtil.checkTextViewEmpty(mEtPwd)) {
            showToast(R.string.toast_input_cash_pwd);
        } else {
            if (DeviceUtil.isNetworkDisable()) {
                showToast(R.string.toast_network_failed);
            } else {
                // 提交密码
                executePwdCheckHttpTask();
            }
        }
    }

    /**
     * 提交密码网络请求
     */
    private void executePwdCheckHttpTask() {
        // The dialog opens in onTaskPre and stays open on success, because the SMS request follows
        // at once.
        HttpTask ht = CapitalHttpTaskFactory.getCheckPwd(GwxApp.getUserCache().getOauthToken(),
                mEtPwd.getText().toString());
        ht.setListener(new HttpTaskTextListener() {
            @Override
            public void onTaskPre() {
                showLoadDialog();
            }

            @Override
            public Object onTaskResponse(String resp) {
                return HttpTaskJsonUtil.getGwxResponseBoolean(resp);
            }

            @Override
            public void onTaskSuccess(Object result) {
                GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
                // Success needs a non-null response, a success flag, non-null data and data equal
                // to true. A successful reply whose data is false counts as a wrong password and
                // goes to onTaskFailed with -1.
                if (resp == null || !resp.isSuccess() || resp.getData() == null || !resp.getData()) {
                    onTaskFailed(-1);
                } else {
                    // 请求验证码
                    executeSmsCodeHttpTask(1);
                }
            }

            @Override
            public void onTaskFailed(int failedCode) {
                // Also closes the dialog that onTaskPre opened, for both server rejections and
                // transport failures.
                dismissLoadDialog();
                showToast(R.string.toast_input_pwd_failed);
            }

        });
        ht.execute();
    }

    /**
     * 验证码网络请求
     * 
     * @param what
     *            1：提现 2：重置提现密码
     */
    private void executeSmsCodeHttpTask(final int what) {
        // The code goes to the cached mobile number, not to anything typed here, and the same
        // request serves both what values.
        HttpTask ht = CapitalHttpTaskFactory.getCashAccountPwdSmsCode(GwxApp.getUserCache()
                .getMobile());
        ht.setListener(new HttpTaskTextListener() {
            @Override
            public void onTaskPre() {
            }

            @Override
            public Object onTaskResponse(String resp) {
                return CapitalJsonUtil.parseCashPwdRegisterSmsCode(resp);
            }

            @Override
            public void onTaskSuccess(Object result) {
                GwxResponse<String> resp = (GwxResponse<String>) result;
                // The code is texted to the phone, not returned: success opens the next screen.
                if (resp == null || !resp.isSuccess()) {
                    // A null or unsuccessful reply uses the transport-failure path, which also
                    // closes any dialog left open by the password check.
                    onTaskFailed(-1);
                } else {
                    dismissLoadDialog();
                    // For what 1, resp.getData() goes on together with the amount and account
                    // extras that CashAccountProfileActivity put on this intent. For what 2, only
                    // getData() goes on. Any other value closes the dialog and opens nothing.
                    if (what == 1) {
                        // 进入验证界面提现
                        CashTakeSmsCheckActivity.startActivity(CashInputPwdActivity.this, resp
                                .getData(), getIntent().getStringExtra(EXTRA_KEY_STRING_MONEY),
                                (CashAccount) getIntent().getSerializableExtra(
                                        EXTRA_KEY_SERIAL_CASH_ACCOUNT));
                    } else if (what == 2) {
                        // 进入验证界面重置密码
                        CashPwdReSetSmsCheckActivity.startActivity(CashInputPwdActivity.this, resp
                                .getData());
                    }
                }
            }

            @Override
            public void onTaskFailed(int failedCode) {
                dismissLoadDialog();
                showToast(R.string.toast_sms_code_failed);
            }
        });
        ht.execute();
    }

    /**
     * Does not show the dialog a second time if it is already visible, so the password and SMS
     * steps share one dialog.
     */
    public void showLoadDialog() {
        if (mLoadDialog == null) {
            mLoadDialog = DialogUtil.getGwxLoadingDimDialog(this, false);
        }
        if (!mLoadDialog.isShowing()) {
            mLoadDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so either failure
     * callback may call it.
     */
    private void dismissLoadDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * 启动界面
     * 
     * @param activity
     * @param money
     *            提现金额
     * @param ca
     *            提现账户
     */
    public static void startActivity(Activity activity, String money, CashAccount ca) {
        // The SMS step reads both extras back when what is 1.
        Intent intent = new Intent();
        intent.setClass(activity, CashInputPwdActivity.class);
        intent.putExtra(EXTRA_KEY_STRING_MONEY, money);
        intent.putExtra(EXTRA_KEY_SERIAL_CASH_ACCOUNT, ca);
        activity.startActivity(intent);
    }
}
