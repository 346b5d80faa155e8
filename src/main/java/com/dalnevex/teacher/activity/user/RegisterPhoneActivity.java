/*
 * First step of phone registration: checks the typed phone number, asks the server to send a
 * registration SMS code, and on success opens RegisterSmsCodeActivity with the number and the
 * returned code. The request reports back through the base class callbacks: onHttpTaskPre shows a
 * loading dialog, and onHttpTaskResponse parses the text. onHttpTaskSuccess or onHttpTaskFailed
 * then closes the dialog and moves on or shows a toast. A receiver registered in onCreate and
 * removed in onDestroy listens for the registration-success broadcast from RegisterPwdActivity, so
 * this screen closes once the whole flow has finished.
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

public class RegisterPhoneActivity extends GwxActivity {

    /**
     * Closes this screen when registration finishes further along the flow, so it does not stay on
     * the back stack.
     */
    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                // Calls the base finish directly, skipping this class's override and so its exit
                // animation, since the screen is not the visible one at that point.
                RegisterPhoneActivity.super.finish();
            }
        }
    };

    private FrameLayout mFlLayoutRoot;
    private InputMethodManager mInputMethodManager;
    private EditText mEtPhoneNum;
    /**
     * Created lazily on the first request and reused for later ones.
     */
    private Dialog mSmsCodeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_register_phone);

        // Registered here and removed in onDestroy so the receiver's lifetime matches the
        // activity.
        registerUserRegBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterUserRegBroadcastReceiver();
    }

    /**
     * Every normal close plays the slide-out animation that mirrors the one used in startActivity.
     */
    @Override
    public void finish() {
        super.finish();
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
                // If the root already holds focus the keyboard is down, so the screen can close at
                // once.
                if (mFlLayoutRoot.isFocused()) {
                    finish();
                } else {
                    mFlLayoutRoot.requestFocus();
                    // Otherwise the root takes focus, and its focus listener hides the keyboard;
                    // the 300 ms delay gives the keyboard time to close before finishing, and the
                    // isFinishing check skips a second finish.
                    mFlLayoutRoot.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 300);
                }
            }

        });
        addTitleMiddleTextView(R.string.reg);
    }

    @Override
    protected void initContentView() {
        mFlLayoutRoot = (FrameLayout) findViewById(R.id.flLayoutRoot);
        // Moving focus to this root is how the screen hides the soft keyboard.
        mFlLayoutRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideInputMethod();
                }
            }

        });

        mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        // Focus starts in the phone field so the user can type straight away.
        mEtPhoneNum.requestFocus();
        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNextViewClick();
            }
        });
    }

    private void onNextViewClick() {
        // Two checks run before any request: an empty field and a number that fails
        // TextUtil.isMobile each get their own toast and send nothing.
        if (ViewUtil.checkTextViewEmpty(mEtPhoneNum)) {
            ToastUtil.showToast(R.string.toast_phone_num_empty);
        } else {
            String phoneNum = mEtPhoneNum.getText().toString();
            if (!TextUtil.isMobile(phoneNum)) {
                ToastUtil.showToast(R.string.toast_phone_num_error);
            } else {
                //请求服务器注册获取验证码
                mFlLayoutRoot.requestFocus();
                // The only request on this screen, so what is always 0.
                executeHttpTask(0, UserHttpTaskFactory.getUserRegisterSmsCode(phoneNum));
            }
        }
    }

    @Override
    public void onHttpTaskPre(int what) {
        showSmsCodeLoadingDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String text) {
        return UserJsonUtil.parseUserRegisterSmsCode(text);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        // A parsed response can still report failure; its status is then passed on as the failure
        // code so both paths share one toast rule.
        GwxResponse<String> resp = (GwxResponse<String>) result;
        if (resp.isSuccess()) {
            dismissSmsCodeLoadingDialog();
            // The phone number is read again from the field, and the server-returned code travels
            // with it to the next screen.
            RegisterSmsCodeActivity.startActivity(this, mEtPhoneNum.getText().toString(), resp.getData());
        } else {
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissSmsCodeLoadingDialog();
        // Status 700004 gets the phone-already-exists toast; any other code, including non-success
        // statuses passed on from onHttpTaskSuccess, gets the generic SMS failure toast.
        if (failedCode == 700004) {
            showToast(R.string.toast_phone_num_exists);
        } else {
            showToast(R.string.toast_sms_code_failed);
        }
    }

    private void hideInputMethod() {
        // Uses the phone field's window token, which belongs to the same window as the root.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEtPhoneNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSmsCodeLoadingDialog() {
        // The isShowing check stops a second show if a request starts while the dialog is already
        // up.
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
     * Any exception from registering is swallowed, so the screen still opens without the receiver.
     */
    private void registerUserRegBroadcastReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RegisterPwdActivity.INTENT_ACTION_APP_REGISTER_SUCCESS);
            registerReceiver(mRegisterReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception is swallowed, so a receiver that was never registered does not crash
     * onDestroy.
     */
    private void unRegisterUserRegBroadcastReceiver() {
        try {
            unregisterReceiver(mRegisterReceiver);
        } catch (Exception e) {
        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterPhoneActivity.class);
        activity.startActivity(intent);
        // Slide-in animation, undone by the override of finish.
        activity.overridePendingTransition(R.anim.push_enter_right_in, R.anim.push_enter_left_out);
    }
}
