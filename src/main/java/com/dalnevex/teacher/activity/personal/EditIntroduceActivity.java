/*
 * Edits the text of one section of a teacher's introduction and saves the whole PersonalInfo.
 * initData reads the info, the PersonShare naming the section, and a flag for where the screen was
 * opened from. doSubmitSave writes the text into the matching section and sends one update, and on
 * success the info goes back to the caller under "key". The right title button either closes the
 * page or opens EditIntroducePhotosActivity, whose OK result onActivityResult passes straight
 * back.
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

import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.personal.PersonShare;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.umeng.UmengEvent;

public class EditIntroduceActivity extends GwxActivity implements UmengEvent {
	private static final String KEY_PERSON_INFO = "KEY_PERSON_INFO";
	private static final String KEY_PERSON_SHARE = "PERSON_SHARE";
	private static final String KEY_PERSON_FROM = "PERSON_FROM";

	public static final int REQ_EDIT_INTRODUCE = 0X555;

	private TextView tvTitle; // 标题
	private EditText etContent; // 内容
	private TextView mBtSave;

	private PersonalInfo mPersonalInfo = null;
	private PersonShare mPersonShare = null;
	/**
	 * initData always overwrites this, and a missing extra gives false.
	 */
	private boolean isFromEditPhoto = true;//来自相册页面编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_personal_edit_introduce);
	}

	@Override
	protected void initData() {
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(
				KEY_PERSON_INFO);
		mPersonShare = (PersonShare) getIntent().getSerializableExtra(
				KEY_PERSON_SHARE);
		isFromEditPhoto = getIntent().getBooleanExtra(
				KEY_PERSON_FROM, false);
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
		TextView tv = addTitleRightTextView("上传资料", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened from the photo page, going back there just means closing; otherwise the
				// photo editor opens for a result.
				if(isFromEditPhoto) {
					finish();
				}else {
					EditIntroducePhotosActivity.startActivity4ResultFromTxt(EditIntroduceActivity.this, mPersonalInfo, mPersonShare);
				}
			}
		});
		tv.setTextColor(getResources().getColor(R.color.app_text_black));
	}
	/*收起键盘后延迟关闭页面*/
	private void hideKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Closes after 200 ms without setting a result, so the caller gets the default cancelled
		// result.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 200);
	}

	@Override
	protected void initContentView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					etContent.clearFocus();
					InputMethodManager imm = (InputMethodManager) EditIntroduceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				}
			}
		});
		mBtSave = (TextView) findViewById(R.id.btSave);
		mBtSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmitSave();
			}
		});
		refreshView();
	}

	protected void doSubmitSave() {
		String content = etContent.getText().toString();
		if (TextUtil.isEmptyTrim(content)) {
			showToast("请输入详细描述");
		} else {
			// Any key other than experience or success writes into the other section; for example,
			// key "success" updates only getSuccess(). The full PersonalInfo is then sent.
			if (mPersonShare.getKey().equals("experience")) {
				mPersonalInfo.getExperience().setContent(content);
			} else if (mPersonShare.getKey().equals("success")) {
				mPersonalInfo.getSuccess().setContent(content);
			} else {
				mPersonalInfo.getOther().setContent(content);
			}
			// onHttpTaskResponse parses every reply the same way, so this what value is never
			// checked.
			executeHttpTask(1, PersonalHttpTaskFactory.updatePersonal(mPersonalInfo));
		}
	}

	private void refreshView() {
		if (mPersonShare != null) {
			tvTitle.setText(mPersonShare.getTitle());
			etContent.setText(mPersonShare.getContent());
		}
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		showLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int what, String text) {
		return PersonalJsonUtil.parseUpdatePersonInfo(text);
	}

	@Override
	public void onHttpTaskSuccess(int what, Object obj) {
		super.onHttpTaskSuccess(what, obj);
		dismissLoadingDialog();
		// A false status goes to onHttpTaskFailed, which closes the loading dialog and leaves the
		// page open to try again.
		GwxResponse<Boolean> resp = (GwxResponse<Boolean>) obj;
		if (resp.isSuccess()) {
			Intent data = new Intent();
			data.putExtra("key", mPersonalInfo);
			setResult(RESULT_OK, data);
			finish();
		} else {
			onHttpTaskFailed(what, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		dismissLoadingDialog();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path, including the delayed one in hideKeyBoard, passes through here and
		// gets the fade transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Sets KEY_PERSON_FROM to false, so the right button leads on to the photo editor. Building
	 * the intent also records the clickAddMyData event.
	 */
	public static Intent getIntent(Activity activity, PersonalInfo info,
			PersonShare share) {
		Intent intent = new Intent();
		intent.setClass(activity, EditIntroduceActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		intent.putExtra(KEY_PERSON_SHARE, share);
		intent.putExtra(KEY_PERSON_FROM, false);
		UmengAgent.onEvent(activity, "clickAddMyData");
		return intent;
	}
	
	
	/**
	 * Marks the photo page as the origin, so the right button simply closes.
	 */
	public static Intent getIntent4photo(Activity activity, PersonalInfo info,
			PersonShare share) {
		Intent intent = new Intent();
		intent.setClass(activity, EditIntroduceActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		intent.putExtra(KEY_PERSON_SHARE, share);
		intent.putExtra(KEY_PERSON_FROM, true);
		UmengAgent.onEvent(activity, "clickAddMyData");
		return intent;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		    // Only an OK result with data is passed on, and it also closes this page; other
		    // results leave it open.
		    if(resultCode==RESULT_OK&&data!=null){
		    	setResult(resultCode, data);
	    		finish();
		}
	}
}
