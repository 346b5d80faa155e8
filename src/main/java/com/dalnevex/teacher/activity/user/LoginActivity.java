/*
 * Login screen: validates the phone number and password locally, sends one login request, and on
 * success saves the returned user, announces the login with a broadcast and replaces itself with
 * the main screen. Register and forgot-password links open the other account flows. A receiver
 * registered for the activity's lifetime closes this screen when the registration-success
 * broadcast arrives.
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

import com.rentalor.util.TextUtil;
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
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;

/**
 * 登录
 */
public class LoginActivity extends GwxActivity implements UmengEvent {

    /**
     * Action broadcast after every successful login. This class sends it but never listens for it.
     */
    public static final String INTENT_ACTION_APP_LOGIN_SUCCESS = "android.intent.app.action.login.success";

    private EditText mEtPhoneNum;
    private EditText mEtPwd;
    private Dialog mLoadingDialog;
    private InputMethodManager mInputMethodManager;

    // 监听注册成功并关闭此登录页面
    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the plain finish(), since this class does not override it. isFinishing prevents
            // a second finish.
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithFloatTitle(R.layout.act_user_login);
        // Registered here and removed in onDestroy. The receiver stays active while the
        // registration screens are on top.
        registerUserRegBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterUserRegBroadcastReceiver();
    }

    @Override
    protected void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initTitleView() {
        // Makes the title bar and decor transparent, so the layout set with
        // setContentViewWithFloatTitle shows behind the floating title.
        getTitleView().setBackgroundColor(0x00000000);
        getExDecorView().setBackgroundColor(0x00000000);
    }

    @Override
    protected void initContentView() {
        mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        mEtPwd = (EditText) findViewById(R.id.etPwd);
        findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three actions hides the keyboard before acting.
                hideInputMethod();
                onLoginClick();
            }
        });
        findViewById(R.id.tvReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                RegisterPhoneActivity.startActivity(LoginActivity.this);
                // The analytics event is recorded after the register screen has been launched.
                onUmengEvent("clickRegister");
            }
        });
        findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                GetBackPwdPhoneActivity.startActivity(LoginActivity.this);
            }
        });
    }

    /**
     * Checks run in order: phone empty, password empty, phone format, password length. The first
     * failure shows its toast and stops the request.
     */
    private void onLoginClick() {
        if (ViewUtil.checkTextViewEmpty(mEtPhoneNum)) {
            ToastUtil.showToast(R.string.toast_phone_num_empty);
            return;
        }
        if (ViewUtil.checkTextViewEmpty(mEtPwd)) {
            ToastUtil.showToast(R.string.toast_pwd_empty);
            return;
        }
        final String phoneNum = mEtPhoneNum.getText().toString();
        final String pwd = mEtPwd.getText().toString();
        if (!TextUtil.isMobile(phoneNum)) {
            ToastUtil.showToast(R.string.toast_phone_num_error);
            return;
        }
        // Only a minimum length is enforced. For example, "abc12" (5 chars) is rejected, while
        // "abc123" is sent.
        if (pwd.length() < 6) {
            ToastUtil.showToast(R.string.toast_pwd_short);
            return;
        }
        executeHttpTask(0, UserHttpTaskFactory.getUserLogin(phoneNum, pwd));
    }

    @Override
    public void onHttpTaskPre(int what) {
        showLoadingDimDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String text) {
        return UserJsonUtil.parseUserLogin(text);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        // The dialog is dismissed before the branch. On failure onHttpTaskFailed dismisses it
        // again, which is harmless because of the isShowing check.
        dismissLoadingDimDialog();
        GwxResponse<User> resp = (GwxResponse<User>) result;
        if (resp.isSuccess()) {
            final User user = resp.getData();
            // The user must be saved first, because resetUserCacheFromPrefs reloads the cache from
            // those prefs.
            GwxApp.getCommonPrefs().saveUser(user);
            GwxApp.resetUserCacheFromPrefs();
            showToast(R.string.toast_login_success);
            // The broadcast goes out before MainActivity starts, so listeners learn of the login
            // first.
            sendBroadcast(new Intent(INTENT_ACTION_APP_LOGIN_SUCCESS));
            // 跳转到首页面
            MainActivity.startActivity(this);
            // Finishing removes the login screen once MainActivity has been started.
            finish();
        } else {
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissLoadingDimDialog();
        // 100001 selects toast_account_or_pwd_error and 100005 selects toast_account_type_error.
        // Any other code, including non-success statuses, shows toast_login_failed.
        switch (failedCode) {
            case 100001:
                showToast(R.string.toast_account_or_pwd_error);
                break;
            case 100005:
                showToast(R.string.toast_account_type_error);
                break;
            default:
                showToast(R.string.toast_login_failed);
                break;
        }
    }

    private void showLoadingDimDialog() {
        if (mLoadingDialog == null) {
            // Built lazily with getLoadingDimDialog and reused for later requests.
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

    private void registerUserRegBroadcastReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RegisterPwdActivity.INTENT_ACTION_APP_REGISTER_SUCCESS);
            registerReceiver(mRegisterReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void unRegisterUserRegBroadcastReceiver() {
        try {
            unregisterReceiver(mRegisterReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the recovery screens, no transition is set here, so the default animation plays.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    private void hideInputMethod() {
        // The phone field's window token is enough to hide the keyboard even when the password
        // field has focus, since both views share the window.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mEtPhoneNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
