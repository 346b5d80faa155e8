/*
 * Lets the user set a new password after recovering the account by phone. The phone number and
 * code come from the intent extras set by startActivity. The password is entered twice and checked
 * locally, then sent with an update request. On success the activity broadcasts
 * GetBackPwdPhoneActivity's success action, sets RESULT_OK and finishes with a slide-out
 * animation.
 */
package com.dalnevex.teacher.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;

public class GetBackPwdConfirmActivity extends GwxActivity {
    private EditText etPwd, etPwd2;
    private FrameLayout mFlLayoutRoot;
    private String phoneNum,code;
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_getbackpwd_confirm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 退出动画
     */
    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after finish so it replaces the default close
        // transition.
        overridePendingTransition(R.anim.push_exit_left_in, R.anim.push_exit_right_out);
    }

    @Override
    protected void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keys must match the ones written in startActivity. A missing extra gives null, which
        // is passed on to the update request unchanged.
        phoneNum = getIntent().getStringExtra("phoneNum");
        code = getIntent().getStringExtra("code");

    }

    @Override
    protected void initTitleView() {
        addTitleLeftImageView(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the root already has focus, no input field does, so the screen can close at
                // once.
                if (mFlLayoutRoot.isFocused()) {
                    finish();
                } else {
                    // move focus away so the input method hides before leaving
                    mFlLayoutRoot.requestFocus();
                    // The 300 ms delay gives the keyboard time to hide after the root takes focus.
                    // The isFinishing check keeps a second back tap from finishing the activity
                    // twice.
                    mFlLayoutRoot.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                                finish();
                        }
                    }, 300);
                }
            }
        });
        addTitleMiddleTextView(R.string.forgotpwd);
        addTitleRightTextView(R.string.completed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompletedViewClick();
            }
        });
    }

    private void onCompletedViewClick() {
        // Both entries are trimmed, so leading and trailing spaces are dropped and the 6-character
        // minimum counts only the trimmed text.
        String pwd = etPwd.getText().toString().trim();
        String pwd2 = etPwd2.getText().toString().trim();
        if (TextUtil.isEmptyTrim(pwd)) {
            showToast(R.string.toast_pwd_empty);
        } else if (pwd.length() < 6) {
            showToast(R.string.toast_pwd_short);
        } else if (!pwd2.equals(pwd)) {
            showToast("两次密码不一致，请重新输入");
            // Only the confirmation field is cleared and focused; the first password is kept.
            etPwd2.setText("");
            etPwd2.requestFocus();
        } else {
            // Moving focus to the root fires its focus listener, which hides the keyboard before
            // the request starts.
            mFlLayoutRoot.requestFocus();
            // Request code 0 is the only request here, and every callback below ignores the code.
            executeHttpTask(0, UserHttpTaskFactory.updateUserPwd(phoneNum,pwd,code));
        }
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
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPwd2 = (EditText) findViewById(R.id.etPwd2);
        // The first password field takes focus first, so the keyboard targets it when the screen
        // opens.
        etPwd.requestFocus();
    }

    @Override
    public void onHttpTaskPre(int what) {
        showLoadingDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String jsonText) {
        // The response is parsed into a GwxResponse<Boolean>, which onHttpTaskSuccess casts back.
        return UserJsonUtil.parseUserAuthImageUpload(jsonText);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
        if (resp.isSuccess()) {
            showToast("修改成功，请重新登录");
            // Sends the success action declared by GetBackPwdPhoneActivity to any receiver
            // registered for it.
            sendBroadcast(new Intent(GetBackPwdPhoneActivity.INTENT_ACTION_APP_GETPWD_SUCCESS));
            hideInputMethod();
            setResult(RESULT_OK);
            finish();
        } else {
            // A rejected response reuses the failure path, which only dismisses the loading dialog
            // and shows no message.
            onHttpTaskFailed(what, resp.getStatus());
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        dismissLoadingDialog();
    }

    private void hideInputMethod() {
        // The keyboard is hidden only when the input method reports itself active.
        if (mInputMethodManager.isActive())
            mInputMethodManager.hideSoftInputFromWindow(etPwd.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

/**
 * The enter animation is set on the calling activity right after startActivity, so it applies to
 * this transition.
 */
public static void startActivity(Activity activity, String phoneNum, String code) {
    Intent intent = new Intent();
    intent.setClass(activity, GetBackPwdConfirmActivity.class);
    intent.putExtra("phoneNum",phoneNum);
    intent.putExtra("code",code);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.push_enter_right_in, R.anim.push_enter_left_out);
}


}
