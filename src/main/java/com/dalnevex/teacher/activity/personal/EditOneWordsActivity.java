/*
 * Lets the user edit the one-line introduce text of a PersonalInfo passed in the starting intent
 * and save it to the server. Save trims and length-checks the text, copies it into the info and
 * runs the update HTTP task. The task callbacks show and dismiss a loading dialog, and only a
 * response reporting success sends the edited info back to the caller with RESULT_OK and closes
 * the page.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;

public class EditOneWordsActivity extends GwxActivity {

	public static final String KEY_PERSON_INFO = "KEY_PERSON_INFO";
	public static final int REQ_EDIT_ONEWORD = 0x2;
	private EditText etOneWords;
	private PersonalInfo mPersonalInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_personal_edit_onewords);
	}

	@Override
	protected void initData() {
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(KEY_PERSON_INFO);
	}
	
	@Override
	protected void initTitleView() {
		getTitleView().setBackgroundDrawable(null);
		addTitleLeftImageView(R.drawable.ic_title_x, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
			}
		});
		TextView tvRight = addTitleRightTextView("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmitSave();
			}
		});
		tvRight.setTextColor(getResources().getColor(R.color.app_text_black));
	}

	/**
	 * Closes without setting a result, so the caller gets RESULT_CANCELED; the keyboard is hidden
	 * only when some view has focus, otherwise the page still closes.
	 */
	private void hideKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// finish runs 200 ms later on a Handler, giving the keyboard time to hide before the page
		// goes away.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 200);
	}
	
	protected void doSubmitSave() {
		// Length is taken after trimming, so "  hello  " counts as 5; anything over 28 shows a
		// toast and sends no request.
		if (etOneWords.getText().toString().trim().length()>28) {
			showToast("最多28个文字");
			return;
		}
		// The info object is changed before the request, so after a failed save it still holds the
		// new text.
		mPersonalInfo.setIntroduce(etOneWords.getText().toString().trim());
		executeHttpTask(1, PersonalHttpTaskFactory.updatePersonal(mPersonalInfo));
	}
	
	@Override
	protected void initContentView() {
		etOneWords = (EditText) findViewById(R.id.etOnewords);
		etOneWords.selectAll();
		refreshDataView();
	}
	
	private void refreshDataView() {
		// With no info extra, the field is left empty.
		if (mPersonalInfo!=null) {
			etOneWords.setText(mPersonalInfo.getIntroduce());
		}
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		showLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int what, String json) {
		return PersonalJsonUtil.parseUpdatePersonInfo(json);
	}

	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		super.onHttpTaskSuccess(what, result);
		dismissLoadingDialog();
		// A parsed response that reports failure goes down the same path as a failed request, with
		// its status used as the error code.
		GwxResponse<Boolean> resp = (GwxResponse<Boolean>) result;
		if (resp.isSuccess()) {
			Intent intent = new Intent();
			// The caller reads the updated info from the "key" extra.
			intent.putExtra("key", mPersonalInfo);
			setResult(RESULT_OK, intent);
			finish();
		}else {
			onHttpTaskFailed(what, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int errorCode) {
		super.onHttpTaskFailed(what, errorCode);
		dismissLoadingDialog();
	}
	
	/**
	 * REQ_EDIT_ONEWORD (2) is the request code the caller's onActivityResult receives back for
	 * this page.
	 */
	public static void startActivity4Result(Activity activity, PersonalInfo info) {
		Intent intent = new Intent();
		intent.setClass(activity, EditOneWordsActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		activity.startActivityForResult(intent, REQ_EDIT_ONEWORD);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
