/*
 * Sets a new cash password after SMS verification. The user types the password twice. Once the
 * local checks pass, a reset request goes out with the OAuth token, the new password and the
 * smsCode extra that startActivity put on the intent. The request uses GwxActivity's HttpTask
 * callback hooks with what 0. A true reply shows a toast, opens the success screen and closes this
 * one; any other outcome closes the dialog and shows a failure toast.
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
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 重置提现密码界面
 */
public class CashPwdReSetActivity extends GwxActivity {
    /**
     * 密码输入框
     */
    private EditText mEtSetPwd;
    /**
     * 密码确认框
     */
    private EditText mEtConfirmPwd;
    /**
     * 加载框
     */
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
        addTitleMiddleTextViewWithBack(R.string.reset_cash_pwd);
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
     * Checks run in order: empty password, fewer than 6 characters, empty confirmation, mismatch.
     * For example, "12345" fails as too short before the confirmation is looked at, and "123456"
     * against "123465" fails as different. Only the first field is length-checked; the
     * confirmation passes that rule by having to match it.
     */
    private void onCompletedViewClick() {
        if (ViewUtil.checkTextViewEmpty(mEtSetPwd)) {
            showToast(R.string.toast_input_cash_pwd);
            return;
        } else if (mEtSetPwd.getText().length() < 6) {
            showToast(R.string.toast_pwd_too_short);
            return;
        } else if (ViewUtil.checkTextViewEmpty(mEtConfirmPwd)) {
            showToast(R.string.toast_input_confirm_pwd);
            return;
        } else {

            String setPwd = mEtSetPwd.getText().toString();
            String confirmPwd = mEtConfirmPwd.getText().toString();
            if (!setPwd.equals(confirmPwd)) {
                showToast(R.string.toast_input_set_confirm_diff);
                return;
            } else {
                // 设置提现密码网络请求
                executeHttpTask(
                        0,
                        CapitalHttpTaskFactory.getResetPwd(GwxApp.getUserCache()
                                .getOauthToken(), setPwd, getIntent().getStringExtra("smsCode")));
            }
        }
    }

    /**
     * what is always 0 because onCompletedViewClick makes the only call, so these callbacks ignore
     * it.
     */
    @Override
    public void onHttpTaskPre(int what) {
        showPwdLoadingDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String resp) {
        return HttpTaskJsonUtil.getGwxResponseBoolean(resp);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
        // Same success rule as the password check: the response, its success flag and its data
        // must be present, and the data must be true. Anything else goes to onHttpTaskFailed with
        // -1.
        if (resp == null || !resp.isSuccess() || resp.getData() == null || !resp.getData()) {
            onHttpTaskFailed(what, -1);
        } else {
            // The dialog closes before the screen changes. finish removes this form, so pressing
            // back from the success screen does not return to it.
            dismissPwdLoadingDialog();
            showToast(R.string.toast_set_pwd_success);

            // 进入设置密码成功界面
            CashReSetPwdSuccessActivity.startActivity(this);

            // 关闭当前界面
            finish();
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        // Covers both server rejections and transport failures with one toast.
        dismissPwdLoadingDialog();
        showToast(R.string.toast_set_pwd_failed);
    }

    /**
     * 展示加载框
     */
    public void showPwdLoadingDialog() {
        // Built on first use and not shown a second time if already visible.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.getGwxLoadingDimDialog(this, false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissPwdLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 启动重置密码界面
     * 
     * @param activity
     *            {@link Activity}
     * @param smsCode 用户输入的短信验证码，随重置请求交服务器校验
     */
    public static void startActivity(Activity activity, String smsCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CashPwdReSetActivity.class);
        // The "smsCode" key must match the literal that onCompletedViewClick reads back; a
        // mismatch would send null as the code.
        intent.putExtra("smsCode", smsCode);
        activity.startActivity(intent);
    }
}
