/*
 * Lets the user withdraw money to a saved cash account after checking the amount. onCreate
 * registers a receiver for CashAccountAddActivity's account-added action and starts the account
 * request through the getNetworkTask, onNetworkTaskResponse and onNetworkTaskSuccess overrides. An
 * empty result shows the no-account tip and drops the stored default account. A non-empty result
 * checks the stored default against the list, stores a replacement if needed, and shows that
 * account. The receiver only sets a flag, and onRestart acts on it by reloading the accounts. The
 * action button checks the typed amount against the maximum from the intent, then passes the
 * amount and the stored default account to the password screen.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkActivity;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CapitalJsonUtil;
import com.dalnevex.teacher.util.GwxDataUtil;

import java.util.List;

/**
 * 账户管理界面
 */
public class CashAccountProfileActivity extends GwxNetworkActivity<List<CashAccount>> {
    /**
     * 账户最大可提现金额
     */
    private static final String EXTRA_KEY_INT_MAX_CASH = "maxCash";
    /**
     * 账户是否已设置过提现密码
     */
    private static final String EXTRA_KEY_BOOLEAN_HAS_CASH_PWD = "hasCashPwd";
    /**
     * 是否有新添加的提现账户
     */
    private boolean mCashAccountAdd;
    /**
     * 提现账户添加广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Only records the event. The reload waits for onRestart, so the list is fetched again
        // when the user comes back to this screen, not while another screen is in front.
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("~~~receive");
            mCashAccountAdd = true;
        }
    };

    private RelativeLayout mRlAccountNullTipDiv;
    private ImageView mIvTip;
    private RelativeLayout mRlCashDiv;
    private ImageView mIvAccountIcon;
    private TextView mBTvAccountName;
    private TextView mTvAccountId;
    private EditText mEtCashMoney;
    /**
     * 最大可提现金额
     */
    private int mMaxCash;
    /**
     * 提现密码是否设置过
     */
    private boolean mIsPwded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capital_pay_account_profile);

        // Registered before the first load and unregistered in onDestroy, so an account added on a
        // later screen still sets mCashAccountAdd while this screen sits in the back stack.
        registerAccountUpdateReceiver();
        executeNetworkTask();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads only after the receiver fired, then clears the flag so a later restart with no
        // new account does not fetch again.
        if (mCashAccountAdd) {
            executeNetworkTask();

            mCashAccountAdd = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterAccountUpdateReceiver();
    }

    @Override
    protected void initData() {
        // Both extras fall back to defaults when absent; startActivityForResume sends none, so
        // maxCash reads as 0 and hasCashPwd as false.
        mMaxCash = getIntent().getIntExtra(EXTRA_KEY_INT_MAX_CASH, 0);
        mIsPwded = getIntent().getBooleanExtra(EXTRA_KEY_BOOLEAN_HAS_CASH_PWD, false);
    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack(R.string.cash);
    }

    @Override
    protected void initContentView() {
        mRlAccountNullTipDiv = (RelativeLayout) findViewById(R.id.rlAccountNullTipDiv);
        mIvTip = (ImageView) findViewById(R.id.ivTip);
        findViewById(R.id.tvAddBankAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashAccountAddActivity.startActivity(CashAccountProfileActivity.this, mIsPwded);
            }
        });

        mRlCashDiv = (RelativeLayout) findViewById(R.id.rlCashDiv);
        mIvAccountIcon = (ImageView) findViewById(R.id.ivAccountIcon);
        mBTvAccountName = (TextView) findViewById(R.id.btvAccountName);
        mTvAccountId = (TextView) findViewById(R.id.tvAccountId);
        mEtCashMoney = (EditText) findViewById(R.id.etCashMoney);
        // The hint shows the withdrawal limit, e.g. mMaxCash 500 fills the fmt_max_cash_money
        // placeholder with 500.
        mEtCashMoney.setHint(getString(R.string.fmt_max_cash_money, mMaxCash));

        findViewById(R.id.tvAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionViewClick();
            }
        });
    }

    /**
     * Empty text, text that Integer.parseInt rejects (such as "12.5"), 0, or anything above
     * mMaxCash all show the same toast and stop here. With mMaxCash 500, "300" goes on and "600"
     * is rejected.
     */
    private void onActionViewClick() {
        if (ViewUtil.checkTextViewEmpty(mEtCashMoney)) {
            showToast(R.string.toast_input_right_money);
            return;
        } else {
            // 检测输入金额
            int cashMoney;
            try {
                cashMoney = Integer.parseInt(mEtCashMoney.getText().toString());
            } catch (Exception e) {
                showToast(R.string.toast_input_right_money);
                return;
            }

            if (cashMoney == 0 || cashMoney > mMaxCash) {
                showToast(R.string.toast_input_right_money);
                return;
            }
        }

        // The amount passed on is the typed text, not the parsed int. The account is read back
        // from prefs, so it is the one switchDefaultPayAccountView last stored.
        CashInputPwdActivity.startActivity(this, mEtCashMoney.getText().toString(), GwxApp
                .getCommonPrefs().getDefaultCashAccount());
    }

    @Override
    protected HttpTask getNetworkTask() {
        // Same request CashAccountsActivity uses, sent with the cached OAuth token.
        return CapitalHttpTaskFactory.getCashAccountAll(GwxApp.getUserCache().getOauthToken());
    }

    @Override
    protected GwxResponse<List<CashAccount>> onNetworkTaskResponse(String jsonText) {
        return CapitalJsonUtil.parsePayAccounts(jsonText);
    }

    @Override
    protected void onNetworkTaskSuccess(List<CashAccount> result) {
        // The empty branch hides the withdrawal panel; the other picks the account to show and
        // store.
        if (CollectionUtil.isEmpty(result)) {
            switchEmptyPayAccountView();
        } else {
            switchDefaultPayAccountView(result);
        }
    }

    /**
     * 切换到提现账户为空界面
     */
    private void switchEmptyPayAccountView() {
        hideView(mRlCashDiv);
        // Drops the stored default so it does not outlive a server reply with no accounts.
        GwxApp.getCommonPrefs().removeDefaultCashAccount();

        mIvTip.setImageResource(R.drawable.ic_tip_null_pay_account);
        showView(mRlAccountNullTipDiv);
    }

    /**
     * 切换到普通最新提现提现账户界面
     * 
     * @param accounts
     *            账户集合
     */
    private void switchDefaultPayAccountView(final List<CashAccount> accounts) {
        hideView(mRlAccountNullTipDiv);
        mIvTip.setImageDrawable(null);

        showView(mRlCashDiv);
        // The listener is set again on every load, so the list screen receives the latest fetched
        // accounts.
        findViewById(R.id.llAccountInfoDiv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashAccountListActivity.startActivity(CashAccountProfileActivity.this, accounts);
            }
        });

        // 默认提现账户
        CashAccount def = GwxApp.getCommonPrefs().getDefaultCashAccount();
        // The stored default is kept only if its number matches an account in the fetched list.
        // For example, with stored number A and fetched [B, C], the loop finds no match, so B
        // becomes the default and is saved.
        boolean checkOk = false;
        if (def != null) {
            for (int i = 0; i < accounts.size(); i++) {
                if (def.getNum().equals(accounts.get(i).getNum())) {
                    checkOk = true;
                    break;
                }
            }
        }

        if (!checkOk) {
            // accounts is non-empty here because onNetworkTaskSuccess sends empty results to the
            // other view.
            def = accounts.get(0);
            GwxApp.getCommonPrefs().setDefaultCashAccount(def);
        }
        mBTvAccountName.setText(def.getName());
        mTvAccountId.setText(def.getNum());

        // 帐号ICon
        if (def.getType() == CashAccount.TYPE_ZHIFUBAO) {
            mIvAccountIcon.setImageResource(R.drawable.ic_bank_zhifubao);
        } else {
            int resId = GwxDataUtil.getBankIconResIdByName(def.getDepositBank());
            if (resId > 0) {
                mIvAccountIcon.setImageResource(resId);
            } else {
                mIvAccountIcon.setImageDrawable(null);
            }
        }
    }

    /**
     * Listens for the account-added action so onRestart knows whether to reload.
     */
    private void registerAccountUpdateReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CashAccountAddActivity.INTENT_ACTION_APP_CASH_ACCOUNT_ADD);
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unRegisterAccountUpdateReceiver() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 启动账户管理界面
     * 
     * @param activity
     *            {@link Activity}
     * @param maxCash
     *            本次可提现金额
     * @param hasCashPwd
     *            是否已设置过提现密码
     */
    public static void startActivity(Activity activity, int maxCash, boolean hasCashPwd) {
        // initData reads both extras back.
        Intent intent = new Intent();
        intent.setClass(activity, CashAccountProfileActivity.class);
        intent.putExtra(EXTRA_KEY_INT_MAX_CASH, maxCash);
        intent.putExtra(EXTRA_KEY_BOOLEAN_HAS_CASH_PWD, hasCashPwd);
        activity.startActivity(intent);
    }

    /**
     * 直接返回账户管理界面
     * 
     * @param activity
     *            {@link Activity}
     */
    public static void startActivityForResume(Activity activity) {
        // Sends no extras, so the screen opens with initData's defaults.
        Intent intent = new Intent();
        intent.setClass(activity, CashAccountProfileActivity.class);
        activity.startActivity(intent);
    }
}
