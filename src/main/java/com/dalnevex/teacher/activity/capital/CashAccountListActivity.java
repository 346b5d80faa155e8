/*
 * Lists the user's withdrawal accounts, received as a serialized list in the launch intent, and
 * lets the user pick one as the default. A tap on an item broadcasts the account-added action,
 * stores that account as the default in common prefs and closes the screen. The add button in the
 * title opens CashAccountAddActivity in its has-password mode.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rentalor.adapter.OnItemViewClickListener;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.adapter.capital.CashAccountAdapter;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.umeng.UmengEvent;

import java.io.Serializable;
import java.util.List;

public class CashAccountListActivity extends GwxActivity implements UmengEvent{
	
	private CashAccountAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cash_account_list);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		mAdapter = new CashAccountAdapter();
		// The list is read from the same accounts key that startActivity writes.
		mAdapter.setData((List<CashAccount>)getIntent().getSerializableExtra("accounts"));
		mAdapter.setOnItemViewClickListener(new OnItemViewClickListener() {
			
			@Override
			public void onItemViewClick(int position, View view) {
				CashAccount account = mAdapter.getItem(position);
				// A null item is ignored, so the tap neither broadcasts nor closes the screen.
				if(account != null){
					sendBroadcast(new Intent(CashAccountAddActivity.INTENT_ACTION_APP_CASH_ACCOUNT_ADD));
					GwxApp.getCommonPrefs().setDefaultCashAccount(account);
					finish();
				}
			}
		});
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.choice_cash_account);
		addTitleRightImageView(R.drawable.ic_jia, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CashAccountAddActivity.startActivity(CashAccountListActivity.this, true);
				onUmengEvent("clickAddAccount");
			}
		});
	}

	@Override
	protected void initContentView() {
		ListView lv = (ListView) findViewById(R.id.lvData);
		// mAdapter is created in initData, so this relies on initData having run first.
		lv.setAdapter(mAdapter);
	}
	
	public static void startActivity(Activity activity, List<CashAccount> cas) {
		Intent intent = new Intent();
		intent.setClass(activity, CashAccountListActivity.class);
		// The cast needs a Serializable list implementation such as ArrayList; any other kind of
		// list fails here with a ClassCastException.
		intent.putExtra("accounts", (Serializable)cas);
		activity.startActivity(intent);
	}
}
