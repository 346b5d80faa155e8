/*
 * Shows the signed-in user's funds: the available balance, recent and cumulative revenue, and a
 * short list of recent trade records, all from one profile request. getNetworkTask builds that
 * request from the cached OAuth token. onNetworkTaskResponse parses the reply text into a
 * GwxResponse of CapitalProfile, and onNetworkTaskSuccess hands the profile to
 * invalidateCapitalInfoViews. That method fills the views and wires the tip, withdraw and
 * all-trades links. The request is issued on creation and again whenever a new intent reaches the
 * activity, so each arrival shows fresh figures.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.CollectionUtil;
import com.rentalor.view.LinearListView;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkActivity;
import com.dalnevex.teacher.adapter.capital.TradeRecordRecentAdapter;
import com.dalnevex.teacher.bean.capital.CapitalProfile;
import com.dalnevex.teacher.dialog.CapitalTipDialog;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.CapitalJsonUtil;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.GwxTextUtil;

public class CapitalProfileActivity extends GwxNetworkActivity<CapitalProfile> implements UmengEvent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capital_profile);
		// The layout is set before the request because the success path looks up its views by id
		// in this layout.
		executeNetworkTask();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when the running activity is reused with a new intent; it reloads the profile
		// instead of keeping the figures from the earlier load.
		executeNetworkTask();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.user_capital);
	}

	@Override
	protected void initContentView() {

	}

	@Override
	protected HttpTask getNetworkTask() {
		return CapitalHttpTaskFactory.getCapitalProfile(GwxApp.getUserCache().getOauthToken());
	}

	@Override
	protected GwxResponse<CapitalProfile> onNetworkTaskResponse(String jsonText) {
		return CapitalJsonUtil.parseCapitalProfile(jsonText);
	}

	@Override
	protected void onNetworkTaskSuccess(final CapitalProfile result) {
		invalidateCapitalInfoViews(result);
	}
	
	/**
	 * Runs on every successful load, so the listeners are set again each time and capture the
	 * newest result; the withdraw link therefore passes the latest free money and password flag.
	 */
	private void invalidateCapitalInfoViews(final CapitalProfile result){
		findViewById(R.id.tvTip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CapitalTipDialog ctd = new CapitalTipDialog(CapitalProfileActivity.this);
				ctd.setCancelable(true);
				ctd.setCanceledOnTouchOutside(true);
				ctd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				ctd.show();
			}
		});
		
		TextView tvFreeMoney = (TextView) findViewById(R.id.tvFreeMoney);
		// The free money is turned into text with String.valueOf before formatting, while the two
		// revenue figures below are passed to getRevenueMoney unchanged.
		tvFreeMoney.setText(GwxTextUtil.getMayCashMoney(getResources(), String.valueOf(result.getFreeMoney())));
		
		TextView tvCash = (TextView) findViewById(R.id.tvCash);
		tvCash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CashAccountProfileActivity.startActivity(CapitalProfileActivity.this, result.getFreeMoney(), result.isCashPwd());
				UmengAgent.onEvent(CapitalProfileActivity.this, "clickWithdraw");
			}
		});
		
		TextView tvRecentMoney = (TextView) findViewById(R.id.tvRecentMoney);
		tvRecentMoney.setText(GwxTextUtil.getRevenueMoney(getResources(), result.getRecentMoney()));
		
		TextView tvCumulativeMoney = (TextView) findViewById(R.id.tvCumulativeMoney);
		tvCumulativeMoney.setText(GwxTextUtil.getRevenueMoney(getResources(), result.getCumulativeMoney()));
		
		TextView tvAllTrade = (TextView) findViewById(R.id.tvAllTrade);
		tvAllTrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TradeRecordsActivity.startActivity(CapitalProfileActivity.this);
				UmengAgent.onEvent(CapitalProfileActivity.this, "clickDealList");
			}
		});
		
		// With no revenue records, the section title, the all-trades link and the list are all
		// hidden, so the full history screen is reachable from here only when at least one recent
		// record exists. The else branch shows them again, which matters when a reload brings
		// records after an empty result.
		if(CollectionUtil.isEmpty(result.getRevenueInfos())){
			hideView(findViewById(R.id.tvRecentTradeList));
			hideView(findViewById(R.id.tvAllTrade));
			hideView(findViewById(R.id.llvRecentTrade));
		}else{
			showView(findViewById(R.id.tvRecentTradeList));
			showView(findViewById(R.id.tvAllTrade));
			showView(findViewById(R.id.llvRecentTrade));
			LinearListView llvNearRevenue = (LinearListView) findViewById(R.id.llvRecentTrade);
			llvNearRevenue.setAdapter(new TradeRecordRecentAdapter(result.getRevenueInfos()));
		}
	}

	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CapitalProfileActivity.class);
		activity.startActivity(intent);
	}
}
