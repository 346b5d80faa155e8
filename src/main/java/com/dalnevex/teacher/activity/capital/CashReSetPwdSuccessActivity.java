/*
 * Shows a confirmation after the withdrawal password is reset. It reuses the cash-withdrawal
 * success layout and swaps its tip icon at runtime.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

/**
 * 重置密码成功
 */
public class CashReSetPwdSuccessActivity extends GwxActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capital_pay_account_cash_take_success);
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.cash_reset_success);
	}

	@Override
	protected void initContentView() {
		((ImageView) findViewById(R.id.ivTip)).setImageResource(R.drawable.ic_take_cash_success);
		// The action button opens the account profile but leaves this screen on the back stack,
		// because finish is never called here.
		findViewById(R.id.tvAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CashAccountProfileActivity.startActivityForResume(CashReSetPwdSuccessActivity.this);
            }
        });
	}
	
	public static void startActivity(Activity activity) {
		Intent i = new Intent();
		i.setClass(activity, CashReSetPwdSuccessActivity.class);
		activity.startActivity(i);
	}
	
}
