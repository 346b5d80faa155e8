/*
 * Collects the phone number for password recovery and asks the server to send a verification SMS
 * to it. Once the number passes local checks, one HTTP task runs. The base class's callbacks show
 * a dim loading dialog, parse the reply, and then either open the SMS step with the number and the
 * returned code, or show an error toast. This activity is not finished when the SMS step opens. It
 * stays below that step and closes itself only when the recovery-success broadcast arrives, so the
 * receiver must stay registered for the whole lifetime of the activity.
 */
package com.dalnevex.teacher.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 找回密码手机号输入
 */
public class GetBackPwdPhoneActivity extends GwxActivity {

    private InputMethodManager mInputMethodManager;
    private Dialog mSmsCodeLoadingDialog;
    private FrameLayout mFlLayoutRoot;
    private EditText mEtPhoneNum;

    /**
     * Action of the broadcast that closes this screen. Any Intent sent with this action finishes
     * the activity while it is alive.
     */
    public static final String INTENT_ACTION_APP_GETPWD_SUCCESS = "android.intent.app.action.getpwd.success";
    // 监听找回密码成功并关闭此页面
    private BroadcastReceiver mGetPwdSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls super.finish() rather than the override, so the exit transition is skipped
            // while the screen closes behind others. The isFinishing check avoids finishing twice.
            if (!isFinishing()) {
                GetBackPwdPhoneActivity.super.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_getbackpwd_phone);
        // Registered here and unregistered in onDestroy, so the receiver also covers the time this
        // screen sits hidden under the SMS step.
        registerGetPwdSuccessReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterGetPwdSuccessReceiver();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish() call from this class and reverses the enter transition set in
        // startActivity.
        overridePendingTransition(R.anim.push_exit_left_in, R.anim.push_exit_right_out);
    }

    @Override
    protected void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initTitleView() {
        addTitleLeftImageView(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the root already has focus, the keyboard is closed and the screen can exit
                // at once.
                if (mFlLayoutRoot.isFocused()) {
                    finish();
                } else {
                    mFlLayoutRoot.requestFocus();
                    // Moving focus to the root fires its focus listener, which hides the keyboard.
                    // The 300 ms delay lets that happen before finishing, and isFinishing stops a
                    // second finish if the user pressed back twice.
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
        });
        addTitleMiddleTextView(R.string.forgotpwd);
    }

    @Override
    protected void initContentView() {
        mFlLayoutRoot = (FrameLayout) findViewById(R.id.flLayoutRoot);
        mFlLayoutRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every requestFocus on the root therefore also hides the keyboard. The back
                // button and the Next button both rely on this.
                if (hasFocus) {
                    hideInputMethod();
                }
            }
        });
        mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        // The phone field takes the initial focus, so the root is unfocused at start and the first
        // back press takes the delayed path.
        mEtPhoneNum.requestFocus();

        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextViewClick();
            }
        });
    }

    private void onNextViewClick() {
        // Checks run in order: empty text is caught first, then the format check. For example,
        // "123" passes the empty check but fails isMobile and shows toast_phone_num_error.
        if (ViewUtil.checkTextViewEmpty(mEtPhoneNum)) {
            ToastUtil.showToast(R.string.toast_phone_num_empty);
            return;
        }
        String phoneNum = mEtPhoneNum.getText().toString();
        if (!TextUtil.isMobile(phoneNum)) {
            ToastUtil.showToast(R.string.toast_phone_num_error);
            return;
        }
        // Hides the keyboard before the loading dialog appears. The request id is 0, so the
        // callbacks below ignore their what argument.
        mFlLayoutRoot.requestFocus();
        executeHttpTask(0, UserHttpTaskFactory.getUpdatePwdSmsCode(phoneNum));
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
        // The cast depends on onHttpTaskResponse returning the result of parseUserRegisterSmsCode.
        GwxResponse<String> resp = (GwxResponse<String>) result;
        if (resp.isSuccess()) {
            dismissSmsCodeLoadingDialog();
            // The phone number is read again from the field. resp.getData() is passed on as the
            // SMS code extra. This screen stays open underneath.
            GetBackPwdSmsActivity.startActivity(this, mEtPhoneNum.getText().toString(), resp.getData());
        } else {
            // A reply with a non-success status is routed to the failure handler, which dismisses
            // the dialog and picks the toast from the status.
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissSmsCodeLoadingDialog();
        // Status 700004 selects toast_phone_num_exists. Every other code, including non-success
        // statuses forwarded from onHttpTaskSuccess, gets the generic SMS failure toast.
        if (failedCode == 700004) {
            showToast(R.string.toast_phone_num_exists);
        } else {
            showToast(R.string.toast_sms_code_failed);
        }
    }

    private void hideInputMethod() {
        // Uses the phone field's window token. Any view in this window would give the same token.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEtPhoneNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSmsCodeLoadingDialog() {
        // The dialog is built once and reused. The isShowing check keeps repeated pre-callbacks
        // from stacking it.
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

    private void registerGetPwdSuccessReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(INTENT_ACTION_APP_GETPWD_SUCCESS);
            registerReceiver(mGetPwdSuccessReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void unRegisterGetPwdSuccessReceiver() {
        try {
            unregisterReceiver(mGetPwdSuccessReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Entry point from the login screen. It pairs the push-enter transition with the push-exit
     * transition used in finish().
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GetBackPwdPhoneActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_enter_right_in, R.anim.push_enter_left_out);
    }

}
