/*
 * Lists the user's cash accounts using the shared list screen base. The first refresh sends the
 * same all-accounts request and JSON parser as the withdrawal screen. onInitContentViews inflates
 * an empty-state layout into the frame the base provides and hides it.
 * onListViewInitRefreshSuccess then shows either that layout with its tip image or the title-bar
 * add button, depending on whether any accounts came back.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxCommonListActivity;
import com.dalnevex.teacher.adapter.capital.CashAccountAdapter;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CapitalJsonUtil;

import java.util.List;

/**
 * 提现账户列表
 */
public class CashAccountsActivity extends GwxCommonListActivity<List<CashAccount>> {
    private FrameLayout mFlLayoutRoot;
    private ImageView mIvTip;
    private View mTvAddPayAccount;

    @Override
    protected void initData() {
    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack(R.string.choice_capital_cash);

        // Created hidden and shown by onListViewInitRefreshSuccess once at least one account
        // exists.
        mTvAddPayAccount = addTitleRightTextView("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        hideView(mTvAddPayAccount);
    }

    @Override
    protected void onInitContentViews(FrameLayout frame, ListView listView, ImageView tipView) {
        listView.setAdapter(new CashAccountAdapter());

        // The empty-state layout goes into the frame the base supplies, and its views are then
        // looked up through the activity.
        frame.addView(getLayoutInflater().inflate(R.layout.act_capital_pay_accounts, null));
        mFlLayoutRoot = (FrameLayout) findViewById(R.id.flLayoutRoot);
        mIvTip = (ImageView) findViewById(R.id.ivTip);
        findViewById(R.id.tvAddBankAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Stays hidden until a refresh returns an empty list.
        hideView(mFlLayoutRoot);
    }

    @Override
    protected HttpTask getInitRefreshHttpTask() {
        return CapitalHttpTaskFactory.getCashAccountAll(GwxApp.getUserCache().getOauthToken());
    }

    @Override
    protected GwxResponse<List<CashAccount>> onHttpTaskResponseParse(String jsonText) {
        return CapitalJsonUtil.parsePayAccounts(jsonText);
    }

    @Override
    protected int getEmptyDrawableResId() {
        // Returns 0 for the base's empty drawable; an empty list instead shows
        // ic_tip_null_pay_account through mIvTip.
        return 0;
    }

    @Override
    protected void onListViewInitRefreshSuccess(GwxResponse<List<CashAccount>> resp) {
        // An empty list shows the empty-state layout with its tip. A non-empty list leaves that
        // layout hidden and reveals the title-bar add button.
        if (CollectionUtil.isEmpty(resp.getData())) {
            // 空界面
            mIvTip.setImageResource(R.drawable.ic_tip_null_pay_account);
            showView(mFlLayoutRoot);
        } else {
            showView(mTvAddPayAccount);
        }
    }

    /**
     * 启动界面
     * 
     * @param activity
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CashAccountsActivity.class);
        activity.startActivity(intent);
    }
}
