/*
 * Shows a floating notice of a student's cancellation request and lets the user accept or decline
 * it. The student name, reason and formatted refund amount come from intent extras. The static
 * startActivityForResult helper packs those three strings and fades the screen in. onClick sets
 * RESULT_OK only for the yes button, and each finish fades out through the overridden finish.
 */
package com.dalnevex.teacher.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.util.GwxTextUtil;

public class OrderCancelReceiveActivity extends GwxActivity implements
	View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentViewWithFloatTitle(R.layout.act_order_cancel_receive);
    }

    @Override
    public void finish() {
	super.finish();
	overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
    }

    @Override
    protected void initData() {
	// empty
    }

    @Override
    protected void initTitleView() {
	getTitleView().setBackgroundDrawable(null);
	addTitleRightImageView(R.drawable.ic_title_x, new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
    }

    @Override
    protected void initContentView() {
	// Mostly opaque white background (alpha 0xEE) behind the float-title layout.
	getExDecorView().setBackgroundColor(0xEEFFFFFF);

	ImageView aivPattern = (ImageView) findViewById(R.id.aivPattern);
	aivPattern.setImageResource(R.drawable.ic_pattern_logo);

	ImageView aivTip = (ImageView) findViewById(R.id.aivTip);
	aivTip.setImageResource(R.drawable.ic_student_cancel_tip);

	TextView tvStudentName = (TextView) findViewById(R.id.tvStudentName);
	tvStudentName.setText(getIntent().getStringExtra("studentName"));

	TextView tvReason = (TextView) findViewById(R.id.tvReason);
	tvReason.setText(getIntent().getStringExtra("reason"));

	TextView tvRefundMoney = (TextView) findViewById(R.id.tvRefundMoney);
	// The refund arrives as a String extra, and GwxTextUtil.getRefundMoney formats it with the app
	// resources before display.
	tvRefundMoney.setText(GwxTextUtil.getRefundMoney(getResources(),
		getIntent().getStringExtra("refundMoney")));

	TextView tvYes = (TextView) findViewById(R.id.tvYes);
	tvYes.setOnClickListener(this);

	TextView tvNo = (TextView) findViewById(R.id.tvNo);
	tvNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// Only the yes button sets RESULT_OK. The no button and the close icon finish with the default
	// canceled result.
	if (v.getId() == R.id.tvYes) {
	    setResult(RESULT_OK);
	}
	finish();
    }

    /**
     * Here the refund is taken as a String, unlike the int result that OrderCancelActiveActivity
     * returns.
     */
    public static void startActivityForResult(Activity activity,
	    String studentName, String reason, String refundMoney,
	    int requestCode) {
	Intent intent = new Intent();
	intent.setClass(activity, OrderCancelReceiveActivity.class);
	intent.putExtra("studentName", studentName);
	intent.putExtra("reason", reason);
	intent.putExtra("refundMoney", refundMoney);

	activity.startActivityForResult(intent, requestCode);
	activity.overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
    }

}
