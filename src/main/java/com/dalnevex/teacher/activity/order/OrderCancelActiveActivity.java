/*
 * Presents a floating form where the user cancels an order by entering a refund amount and
 * choosing a reason, then returns both to the caller. The caller passes the order price through
 * startActivityForResult, and onCommitViewClick checks the amount against it and picks the reason.
 * After a confirm dialog, finishForResult puts RESULT_KEY_INT_MONEY and RESULT_KEY_STRING_REASON
 * into a RESULT_OK intent. Focus on the root layout ties the pieces together: gaining it hides the
 * keyboard, and moving focus between the root and the free-text field keeps only one reason
 * selected.
 */
package com.dalnevex.teacher.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.dialog.BaseDialog;
import com.dalnevex.teacher.util.DialogUtil;

public class OrderCancelActiveActivity extends GwxActivity implements
	View.OnClickListener {

    public static final String RESULT_KEY_INT_MONEY = "refundMoney";
    public static final String RESULT_KEY_STRING_REASON = "reason";

    private EditText mEtRefundMoney;
    private EditText mEtOtherReason;
    private RelativeLayout mRlLayoutRoot;
    /**
     * The preset reason TextView currently selected, or null when none is chosen or the free-text
     * field has taken over.
     */
    private TextView mSelectedReasonView;
    private InputMethodManager mInputMethodManager;
    /**
     * Upper bound for the refund. It is 0 when the caller left out the extra, which makes every
     * amount fail the range check.
     */
    private int mOrderPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentViewWithFloatTitle(R.layout.act_order_cancel_active);
    }

    @Override
    public void finish() {
	super.finish();
	overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
    }

    @Override
    protected void initData() {
	mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	mOrderPrice = getIntent().getIntExtra("orderPrice", 0);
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
	getExDecorView().setBackgroundColor(0xEEFFFFFF);
	mRlLayoutRoot = (RelativeLayout) findViewById(R.id.rlLayoutRoot);
	// Touching empty parts of the root pulls focus away from the edit fields, and returning false
	// leaves the event unconsumed.
	mRlLayoutRoot.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		mRlLayoutRoot.requestFocus();
		return false;
	    }
	});
	mRlLayoutRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
		    hideInputMethod();
		}
	    }
	});
	// Taking focus at the start keeps the edit fields from holding it when the form opens.
	mRlLayoutRoot.requestFocus();

	AsyncImageView aivPattern = (AsyncImageView) findViewById(R.id.aivPattern);
	aivPattern.setAsyncCacheImage("resource://2130837781");

	mEtRefundMoney = (EditText) findViewById(R.id.etRefundMoney);

	findViewById(R.id.tvPersonalReason).setOnClickListener(this);
	findViewById(R.id.tvStudentReason).setOnClickListener(this);
	findViewById(R.id.tvTimeReason).setOnClickListener(this);
	findViewById(R.id.tvTrafficReason).setOnClickListener(this);
	findViewById(R.id.tvCommit).setOnClickListener(this);

	mEtOtherReason = (EditText) findViewById(R.id.etOtherReason);
	mEtOtherReason
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
			onOtherReasonEditTextFocusChanged(hasFocus);
		    }
		});
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.tvCommit) {
	    onCommitViewClick();
	} else {
	    onReasonRadioViewClick(v);
	}
    }

    /**
     * Moving focus to the root first makes the free-text field lose focus, which clears its
     * selected look. The tapped preset then becomes the only selected reason.
     */
    private void onReasonRadioViewClick(View v) {
	mRlLayoutRoot.requestFocus();
	if (mSelectedReasonView != null) {
	    mSelectedReasonView.setSelected(false);
	}
	v.setSelected(true);
	mSelectedReasonView = (TextView) v;
    }

    private void onCommitViewClick() {
	if (ViewUtil.checkTextViewEmpty(mEtRefundMoney)) {
	    showToast(R.string.toast_input_refund_money);
	} else {
	    String money = mEtRefundMoney.getText().toString();
	    // Only digits pass, so signs, decimals and spaces are rejected here, for example "-5" or
	    // "1.5".
	    if (!TextUtils.isDigitsOnly(money)) {
		showToast(R.string.toast_input_refund_money_format_error);
	    } else {
		int refundMoney;
		try {
		    refundMoney = Integer.parseInt(money);
		} catch (NumberFormatException e) {
		    // 超出 int 范围的数字，按格式错误提示
		    refundMoney = 0;
		}
		// With an order price of 200, "150" passes. "0", "250" and an overflowing "99999999999"
		// (parsed as 0) are all rejected.
		if (refundMoney <= 0 || refundMoney > mOrderPrice) {
		    showToast(R.string.toast_input_refund_money_format_error);
		} else {
		    // A reason counts as missing only when no preset is selected and the free-text field
		    // is empty. A selected preset wins over typed text.
		    if (mSelectedReasonView == null
			    && ViewUtil.checkTextViewEmpty(mEtOtherReason)) {
			showToast(R.string.toast_choice_input_refund_money_reason);
		    } else {
			showOrderCancelEditTipDialog(
				refundMoney,
				mSelectedReasonView == null ? mEtOtherReason
					.getText().toString().trim()
					: mSelectedReasonView.getText()
						.toString());
		    }
		}
	    }
	}
    }

    /**
     * Focusing the free-text field drops any preset selection, so the two kinds of reason are
     * never selected together.
     */
    private void onOtherReasonEditTextFocusChanged(boolean hasFocus) {
	mEtOtherReason.setSelected(hasFocus);
	if (hasFocus && mSelectedReasonView != null) {
	    mSelectedReasonView.setSelected(false);
	    mSelectedReasonView = null;
	}
    }

    private void hideInputMethod() {
	mInputMethodManager.hideSoftInputFromWindow(
		mRlLayoutRoot.getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showOrderCancelEditTipDialog(final int refundMoney,
	    final String reason) {
	Dialog dialog = DialogUtil.getTipConfirmDialog(this,
		R.string.confirm_commit, new BaseDialog.OnClickListener() {
		    @Override
		    public void onClick(BaseDialog dialog) {
			dialog.dismiss();
			finishForResult(refundMoney, reason);
		    }
		});
	dialog.show();
    }

    private void finishForResult(int refundMoney, String reason) {
	Intent intent = new Intent();
	intent.putExtra(RESULT_KEY_INT_MONEY, refundMoney);
	intent.putExtra(RESULT_KEY_STRING_REASON, reason);
	// RESULT_OK is set only here, after the confirm dialog. Closing through the X button leaves
	// the default canceled result.
	setResult(RESULT_OK, intent);
	finish();
    }

    public static void startActivityForResult(Activity activity,
	    int requestCode, int orderPrice) {
	Intent intent = new Intent();
	intent.putExtra("orderPrice", orderPrice);
	intent.setClass(activity, OrderCancelActiveActivity.class);
	activity.startActivityForResult(intent, requestCode);
	activity.overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
    }

}
