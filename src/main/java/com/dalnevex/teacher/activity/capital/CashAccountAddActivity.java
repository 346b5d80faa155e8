/*
 * Collects a withdrawal account, either a Zhifubao account or a bank card, and either saves it or
 * starts the cash password setup with it. A radio group chooses the kind and swaps which input
 * section is visible. The action button checks the fields of that section in order and builds a
 * CashAccount from them. When the launch intent says a cash password exists, the account is posted
 * at once; on success it becomes the default account in common prefs, a broadcast announces it and
 * the account profile screen opens. Otherwise an SMS code is requested and the unsaved account
 * goes on to the SMS check screen.
 */
package com.dalnevex.teacher.activity.capital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.capital.Bank;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.dialog.BankListDialog;
import com.dalnevex.teacher.httptask.CapitalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.httptask.response.HttpTaskJsonUtil;
import com.dalnevex.teacher.jsonutil.CapitalJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;
import com.dalnevex.teacher.util.GwxDataUtil;

import java.util.List;

public class CashAccountAddActivity extends GwxActivity implements UmengEvent {

	private static final String EXTRA_KEY_BOOLEAN_HAS_CASH_PWD = "hasPwd";
	/**
	 * Broadcast action sent after an account is saved here; CashAccountListActivity sends the same
	 * action when the user picks a default account.
	 */
	public static final String INTENT_ACTION_APP_CASH_ACCOUNT_ADD = "android.intent.app.action.cash_account_add";

	/**
	 * Tags passed to executeCashAccountAddHttpTask; they only choose which success or failure
	 * toast names the account kind.
	 */
	private final int HTTP_TASK_ACCOUNT_ADD_BANK = 1;
	private final int HTTP_TASK_ACCOUNT_ADD_ZHIFUBAO = 2;
	private RadioGroup mRgPayAccountType;
	private EditText mEtZhifubaoName;
	private EditText mEtZhifubaoAccount;
	private TextView mTvDepositBank;
	private EditText mEtCardOwner;
	private EditText mEtCardNum;
	private EditText mEtDepositBranchBank;
	private EditText mEtDepositArea;

	private InputMethodManager mInputMethodManager;
	private View mBankDiv;
	private View mZhifubaoDiv;
	private View mFlAccountDiv;
	/**
	 * Read from the launch extra and false when the extra is absent, so a caller that omits it
	 * gets the SMS and password flow.
	 */
	private boolean mHasPwd;
	private Dialog mLoadingDialog;
	private BankListDialog mBankListDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capital_pay_account_add);
	}

	@Override
	protected void initData() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mHasPwd = getIntent().getBooleanExtra(EXTRA_KEY_BOOLEAN_HAS_CASH_PWD, false);
	}

	@Override
	protected void initTitleView() {
		addTitleMiddleTextViewWithBack(R.string.add_pay_account);
	}

	@Override
	protected void initContentView() {
		mRgPayAccountType = (RadioGroup) findViewById(R.id.rgPayAccountType);
		mRgPayAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onAccountTypeChanged(checkedId);
			}
		});
		// Focusing this container drops the keyboard: onAccountTypeChanged requests focus here,
		// and gaining focus calls hideInputMethod.
		mFlAccountDiv = findViewById(R.id.flAccountDiv);
		mFlAccountDiv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideInputMethod();
				}
			}
		});

		mZhifubaoDiv = findViewById(R.id.llZhifubaoDiv);
		mEtZhifubaoName = (EditText) findViewById(R.id.etZhifubaoName);
		mEtZhifubaoAccount = (EditText) findViewById(R.id.etZhifubaoAccount);

		mBankDiv = findViewById(R.id.rlBankDiv);
		mTvDepositBank = (TextView) findViewById(R.id.tvDepositBank);
		mTvDepositBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBankListDialog();
			}
		});
		mEtCardOwner = (EditText) findViewById(R.id.etCardOwner);
		mEtCardNum = (EditText) findViewById(R.id.etBankAccount);
		mEtDepositBranchBank = (EditText) findViewById(R.id.etDepositBranchBank);
		mEtDepositArea = (EditText) findViewById(R.id.etDepositArea);

		TextView tvAction = (TextView) findViewById(R.id.tvAction);
		// The label hints at the next step: commit saves the account at once, while next leads to
		// the password setup.
		if (mHasPwd) {
			tvAction.setText(R.string.commit);
		} else {
			tvAction.setText(R.string.next);
		}
		tvAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionViewClick();
			}
		});

		// Done last, after the listener and every view are set, because onAccountTypeChanged uses
		// mFlAccountDiv and both section views; when the listener fires, this sets up the initial
		// Zhifubao layout.
		mRgPayAccountType.check(R.id.rbZhifubao);
	}

	private void onAccountTypeChanged(int checkedId) {
		mFlAccountDiv.requestFocus();
		// Any checked id other than rbBank shows the Zhifubao section and hides the bank section.
		if (checkedId == R.id.rbBank) {
			showView(mBankDiv);
			goneView(mZhifubaoDiv);
		} else {
			showView(mZhifubaoDiv);
			goneView(mBankDiv);
		}
	}

	private void onActionViewClick() {
		// Fields are checked top to bottom and only the first empty one is reported; nothing is
		// sent until every field of the chosen kind has text. For example, with bank chosen and no
		// deposit bank picked, only the choose-a-bank toast appears, even if the other fields are
		// empty too.
		if (mRgPayAccountType.getCheckedRadioButtonId() == R.id.rbZhifubao) {
			if (ViewUtil.checkTextViewEmpty(mEtZhifubaoName)) {
				showToast(R.string.toast_input_zhifubao_name);
			} else if (ViewUtil.checkTextViewEmpty(mEtZhifubaoAccount)) {
				showToast(R.string.toast_input_zhifubao_account);
			} else {
				final CashAccount ca = new CashAccount();
				ca.setType(CashAccount.TYPE_ZHIFUBAO);
				ca.setName(mEtZhifubaoName.getText().toString());
				ca.setNum(mEtZhifubaoAccount.getText().toString());

				if (mHasPwd) {
					executeCashAccountAddHttpTask(HTTP_TASK_ACCOUNT_ADD_ZHIFUBAO, ca);
				} else {
					executeRegisterCashPwdHttpTask(ca);
				}
			}
		} else {
			// The deposit bank is a TextView filled only by choosing from the bank list dialog, so
			// this check fails until a bank is picked.
			if (ViewUtil.checkTextViewEmpty(mTvDepositBank)) {
				showToast(R.string.please_choice_deposit_bank);
			} else if (ViewUtil.checkTextViewEmpty(mEtCardOwner)) {
				showToast(R.string.toast_input_bank_name);
			} else if (ViewUtil.checkTextViewEmpty(mEtCardNum)) {
				showToast(R.string.toast_input_bank_account);
			} else if (ViewUtil.checkTextViewEmpty(mEtDepositBranchBank)) {
				showToast(R.string.toast_input_deposit_branch_bank);
			} else if (ViewUtil.checkTextViewEmpty(mEtDepositArea)) {
				showToast(R.string.toast_input_deposit_area);
			} else {
				final CashAccount ca = new CashAccount();
				ca.setType(CashAccount.TYPE_BANK);
				ca.setDepositBank(mTvDepositBank.getText().toString());
				ca.setName(mEtCardOwner.getText().toString());
				ca.setNum(mEtCardNum.getText().toString());
				ca.setDepositBankBranch(mEtDepositBranchBank.getText().toString());
				ca.setDepositArea(mEtDepositArea.getText().toString());

				if (mHasPwd) {
					executeCashAccountAddHttpTask(HTTP_TASK_ACCOUNT_ADD_BANK, ca);
				} else {
					executeRegisterCashPwdHttpTask(ca);
					onUmengEvent("setWithdrawPwd");
				}
			}
		}
	}
	
	/**
	 * Without a cash password, the account is not saved here. An SMS code is texted to the
	 * user's mobile number, and the filled account is passed on to CashPwdSetSmsCheckActivity.
	 */
	private void executeRegisterCashPwdHttpTask(final CashAccount ca){
		// The code is requested for the mobile number held in the user cache, not for anything
		// typed on this form.
		HttpTask ht = CapitalHttpTaskFactory.getCashAccountPwdSmsCode(GwxApp.getUserCache().getMobile());
		ht.setListener(new HttpTaskTextListener() {

			@Override
			public void onTaskPre() {
				showLoadingDialogs();
			}

			@Override
			public Object onTaskResponse(String text) {
				return CapitalJsonUtil.parseCashPwdRegisterSmsCode(text);
			}

			@Override
			public void onTaskSuccess(Object result) {
				@SuppressWarnings("unchecked")
				GwxResponse<String> resp = (GwxResponse<String>) result;
				// A null response and a failed response take the same failure path, which
				// dismisses the loading dialog and shows the SMS toast.
				if (resp == null || !resp.isSuccess()) {
					onTaskFailed(-1);
				} else {
					dismissLoadingDialogs();
					CashPwdSetSmsCheckActivity.startActivity(CashAccountAddActivity.this, resp.getData(), ca);
				}
			}

			@Override
			public void onTaskFailed(int failedCode) {
				dismissLoadingDialogs();
				showToast(R.string.toast_sms_code_failed);
			}

		});
		ht.execute();
	}

	/**
	 * The server must report success and a data value of Boolean true. A null response, a failure
	 * flag, null data or false all go to onTaskFailed with -1, which shows the failure toast for
	 * the account kind.
	 */
	private void executeCashAccountAddHttpTask(final int what, final CashAccount ca) {
		HttpTask ht = CapitalHttpTaskFactory.getCashAccountAdd(GwxApp.getUserCache().getOauthToken(), ca);
		ht.setListener(new HttpTaskTextListener() {

			@Override
			public void onTaskPre() {
				showLoadingDialogs();
			}

			@Override
			public Object onTaskResponse(String text) {
				return HttpTaskJsonUtil.getGwxResponseBoolean(text);
			}

			@Override
			public void onTaskSuccess(Object result) {
				@SuppressWarnings("unchecked")
				GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
				// Dismissed before the checks; the second dismiss inside onTaskFailed then does
				// nothing, since dismissLoadingDialogs only acts on a showing dialog.
				dismissLoadingDialogs();
				if (resp == null || !resp.isSuccess()) {
					onTaskFailed(-1);
				} else if (resp.getData() == null || !resp.getData()) {
					onTaskFailed(-1);
				} else {
					if (what == HTTP_TASK_ACCOUNT_ADD_BANK) {
						showToast(R.string.toast_account_bank_add_success);
					} else {
						showToast(R.string.toast_account_zhifubao_add_success);
					}

					// Order on success: store the new account as the default, announce it by
					// broadcast, then open the account profile screen.
					GwxApp.getCommonPrefs().setDefaultCashAccount(ca);
					sendBroadcast(new Intent(INTENT_ACTION_APP_CASH_ACCOUNT_ADD));
					CashAccountProfileActivity.startActivityForResume(CashAccountAddActivity.this);
				}
			}

			@Override
			public void onTaskFailed(int failedCode) {
				dismissLoadingDialogs();
				if (what == HTTP_TASK_ACCOUNT_ADD_BANK) {
					showToast(R.string.toast_account_bank_add_failed);
				} else {
					showToast(R.string.toast_account_zhifubao_add_failed);
				}
			}

		});
		ht.execute();
	}

	/**
	 * Creates the dialog on first use and reuses it after that; a call while it is already showing
	 * does nothing, so overlapping requests do not stack dialogs.
	 */
	public void showLoadingDialogs() {
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.getGwxLoadingDimDialog(this, false);
		}

		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void dismissLoadingDialogs() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	private void showBankListDialog() {
		// The dialog and its bank list are built only once. The item listener indexes the same
		// banks list the dialog was given, so the position maps straight to the chosen Bank, whose
		// name fills mTvDepositBank.
		if (mBankListDialog == null) {
			final List<Bank> banks = GwxDataUtil.getBankList();
			mBankListDialog = new BankListDialog(this);
			mBankListDialog.setTitleText(R.string.deposit_bank);
			mBankListDialog.setListData(banks);
			mBankListDialog.setCancelable(true);
			mBankListDialog.setCanceledOnTouchOutside(true);
			mBankListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			mBankListDialog.setOnDialogItemClickListener(new BankListDialog.OnDialogItemClickListener() {

				@Override
				public void onDialogItemClick(Dialog dialog, int position) {
					mTvDepositBank.setText(banks.get(position).getName());
					dialog.dismiss();
				}
			});
		}

		if (mBankListDialog != null && !mBankListDialog.isShowing()) {
			mBankListDialog.show();
		}
	}

	private void hideInputMethod() {
		// With HIDE_IMPLICIT_ONLY the keyboard is hidden only if the user did not open it
		// explicitly, so a keyboard opened on purpose can stay up.
		mInputMethodManager.hideSoftInputFromWindow(mFlAccountDiv.getWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * hasPwd sets both the button label and whether the action saves the account or starts the SMS
	 * password flow.
	 */
	public static void startActivity(Activity activity, boolean hasPwd) {
		Intent intent = new Intent();
		intent.setClass(activity, CashAccountAddActivity.class);
		intent.putExtra(EXTRA_KEY_BOOLEAN_HAS_CASH_PWD, hasPwd);
		activity.startActivity(intent);
	}
}
