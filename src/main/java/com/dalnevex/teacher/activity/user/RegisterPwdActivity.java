/*
 * Last step of registration: collects a password and an optional invitation code, then sends them
 * with the phone number and SMS code carried in the launching intent. The server's reply is parsed
 * as a login response. On success the returned user is saved to prefs and the cache is reloaded. A
 * success broadcast is then sent so earlier screens can close, and the main screen opens. Failures
 * close the loading dialog and show a toast chosen by status code.
 */
package com.dalnevex.teacher.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rentalor.util.ToastUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.activity.main.MainActivity;
import com.dalnevex.teacher.bean.user.User;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;

public class RegisterPwdActivity extends GwxActivity {

    /**
     * Action of the success broadcast; RegisterPhoneActivity listens for it to close itself.
     */
    public static final String INTENT_ACTION_APP_REGISTER_SUCCESS = "android.intent.app.action.register.success";

    private FrameLayout mFlLayoutRoot;
    private InputMethodManager mInputMethodManager;
    private EditText mEtPwd;// 请输入密码
    /**
     * Read with getEditableText and sent as-is, so an empty field sends an empty string.
     */
    private EditText mEtInvitationCode; // 邀请码,可不填
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_register_pwd);
    }

    /**
     * Adds the slide-out animation matching the one in startActivity.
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
                // Same back rule as the other registration screens: close at once if the root has
                // focus, otherwise move focus to hide the keyboard and close 300 ms later.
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
                    }, 300);
                }
            }

        });
        addTitleMiddleTextView(R.string.reg);
        // The Completed button in the title bar is this screen's only submit action.
        addTitleRightTextView(R.string.completed, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCompletedViewClick();
            }
        });
    }

    @Override
    protected void initContentView() {
        mFlLayoutRoot = (FrameLayout) findViewById(R.id.flLayoutRoot);
        // Focus on the root hides the keyboard through hideInputMethod.
        mFlLayoutRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideInputMethod();
                }
            }
        });

        mEtPwd = (EditText) findViewById(R.id.etPwd);
        mEtPwd.requestFocus();
        mEtInvitationCode = (EditText) findViewById(R.id.etInvitationCode);
    }

    private void onCompletedViewClick() {
        // An empty password and one under 6 characters are each rejected with a toast before any
        // request; for example "12345" is 5 characters and is refused.
        if (ViewUtil.checkTextViewEmpty(mEtPwd)) {
            ToastUtil.showToast(R.string.toast_pwd_empty);
        } else {
            String pwd = mEtPwd.getText().toString();
            if (pwd.length() < 6) {
                ToastUtil.showToast(R.string.toast_pwd_short);
            } else {
                // 很有可能输入框弹出了输入法,所以让根View获取Focus
                mFlLayoutRoot.requestFocus();
                // Phone number and SMS code come from the intent extras set in startActivity; if
                // they are missing, getStringExtra gives null and that is what gets passed on.
                executeHttpTask(0,
                        UserHttpTaskFactory.getUserReg(getIntent().getStringExtra("phoneNum"), pwd, mEtInvitationCode.getEditableText().toString(),
                                getIntent().getStringExtra("smsCode")));
            }
        }
    }

    @Override
    public void onHttpTaskPre(int what) {
        showLoadingDimDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String text) {
        // A successful registration is answered like a login, so it is parsed into a User
        // response.
        return UserJsonUtil.parseUserLogin(text);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        // The dialog is closed up front; on the failure branch onHttpTaskFailed closes it again,
        // which is harmless because it checks isShowing.
        dismissLoadingDimDialog();
        GwxResponse<User> resp = (GwxResponse<User>) result;
        if (resp.isSuccess()) {
            // 注册成功且自动登录成功
            User user = resp.getData();
            // Saving to prefs first and then reloading the cache keeps GwxApp.getUserCache in step
            // with what was stored.
            GwxApp.getCommonPrefs().saveUser(user);
            GwxApp.resetUserCacheFromPrefs();

            showToast(R.string.toast_reg_success);
            // Sent before this screen closes so that RegisterPhoneActivity, lower in the stack,
            // finishes too.
            sendBroadcast(new Intent(RegisterPwdActivity.INTENT_ACTION_APP_REGISTER_SUCCESS));

            MainActivity.startActivity(this);
            // Base finish is called directly, skipping this class's exit animation while
            // MainActivity opens.
            super.finish();
        } else {
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissLoadingDimDialog();
        // Status 700004 gets the phone-exists toast; every other code gets the generic
        // registration failure toast.
        if (failedCode == 700004) {
            showToast(R.string.toast_phone_num_exists);
        } else {
            showToast(R.string.toast_reg_failed);
        }
    }

    private void showLoadingDimDialog() {
        if (mLoadingDialog == null) {
            // Built once and reused on later submits.
            mLoadingDialog = DialogUtil.getLoadingDimDialog(this, false);
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDimDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void hideInputMethod() {
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEtPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both extras are read back in onCompletedViewClick when the request is built.
     */
    public static void startActivity(Activity activity, String phoneNum, String smsCode) {
        Intent intent = new Intent();
        intent.setClass(activity, RegisterPwdActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("smsCode", smsCode);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_enter_right_in, R.anim.push_enter_left_out);
    }
}
