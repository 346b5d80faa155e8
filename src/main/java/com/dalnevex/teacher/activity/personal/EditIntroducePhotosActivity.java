/*
 * Lets a teacher attach a photo to one section of a personal introduction and upload it. The
 * caller passes a PersonalInfo, a PersonShare and a flag in the intent. initContentView reads the
 * share to choose between a fresh-upload layout and a re-upload layout. A photo comes from the
 * camera or the gallery through onActivityResult, is shrunk and shown in btAddPhoto, then sent as
 * JPEG bytes by an HTTP task. On success the task callbacks mark the section uploaded and return
 * the updated PersonalInfo to the caller.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.util.ActivityUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.bean.personal.PersonShare;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.bean.user.AvatarUpload;
import com.dalnevex.teacher.dialog.ListDialog;
import com.dalnevex.teacher.dialog.ListDialog.OnDialogItemClickListener;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;
import com.dalnevex.teacher.util.DialogUtil;
import com.dalnevex.teacher.util.GwxStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自我介绍_图片编辑页面
 */
public class EditIntroducePhotosActivity extends GwxActivity {

	/**
	 * Extra key for the incoming PersonalInfo; after a successful upload the updated info goes
	 * back under the extra "key".
	 */
	public static final String KEY_PERSON_INFO = "KEY_PERSON_INFO";
	private static final String KEY_PERSON_SHARE = "PERSON_SHARE";
	private static final String KEY_PERSON_SHARE_FROM = "PERSON_SHARE_FROM";

	/**
	 * Request code used by startActivity4ResultFromTxt; with getIntent the caller picks its own
	 * request code.
	 */
	public static final int REQ_EDIT_INTRODUCEPHOTOS = 1638;

	/** 上传图片 */
	private final int HTTP_TASK_WHAT_USER_AUTH_UPLOAD = 1;

	/** 拍照之后的操作 */
	private final int REQUEST_CODE_CAMERA = 1;
	/** 相册之后的操作 */
	private final int REQUEST_CODE_IMAGE_LIB = 2;

	/**
	 * Filled from the intent in initData; onHttpTaskSuccess marks one of its sections uploaded and
	 * returns it.
	 */
	private PersonalInfo mPersonalInfo = null;

	private ImageView ivTitlePhoto;
	private ImageView btAddPhoto;
	private TextView bgUpload;

	/** 是否从编辑自我介绍 过来*/
	private boolean isFromEditTxt = true;
	/**
	 * Read in initContentView and doUploadPhoto without a null check, so the intent must carry it;
	 * its key picks both the upload target and the section that is marked uploaded.
	 */
	private PersonShare mPersonShare = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithFloatTitle(R.layout.act_personal_edit_introduce_byphoto);
	}

	@Override
	protected void initData() {
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(KEY_PERSON_INFO);
		// A missing extra defaults to true, as startActivity4ResultFromTxt sets it; only getIntent
		// passes false.
		isFromEditTxt = getIntent().getBooleanExtra(KEY_PERSON_SHARE_FROM, true);
		mPersonShare = (PersonShare) getIntent().getSerializableExtra(KEY_PERSON_SHARE);
	}

	@Override
	protected void initTitleView() {
		getTitleView().setBackgroundDrawable(null);
		addTitleLeftImageView(R.drawable.ic_title_x, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv = addTitleRightTextView("文字编辑", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from the text editor, closing returns there; otherwise the text
				// editor opens on top, and onActivityResult forwards its OK result.
				if (isFromEditTxt) {
					doSubmitSave();
				} else {
					startActivityForResult(EditIntroduceActivity.getIntent4photo(EditIntroducePhotosActivity.this, mPersonalInfo, mPersonShare), EditIntroduceActivity.REQ_EDIT_INTRODUCE);
				}
			}
		});
		tv.setTextColor(getResources().getColor(R.color.app_text_black));
	}

	/**
	 * Sets no result, so the caller receives RESULT_CANCELED.
	 */
	protected void doSubmitSave() {
		finish();
	}

	@Override
	protected void initContentView() {
		ivTitlePhoto = (ImageView) findViewById(R.id.ivTitleAddphoto);
		btAddPhoto = (ImageView) findViewById(R.id.btAddPhoto);
		bgUpload = (TextView) findViewById(R.id.bgUpload);
		// A section that already has a photo starts in re-upload mode: the picker is hidden and
		// the Boolean tag is true, so the first tap on bgUpload switches the layout back instead
		// of uploading.
		if (mPersonShare.getContentIsPhoto()) {
			ivTitlePhoto.setImageResource(R.drawable.ic_title_upload_photo_again);
			btAddPhoto.setVisibility(View.GONE);
			bgUpload.setText("确认重传");
			bgUpload.setTag(true);
		} else {
			bgUpload.setTag(false);
		}

		btAddPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGetPhotoDialog();
			}
		});

		bgUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is set in both branches above and in doUploadAgain, so the Boolean cast
				// always finds a value; true means re-upload mode.
				if ((v != null) && ((Boolean) v.getTag())) {
					doUploadAgain();
				} else {
					doUploadPhoto();
				}
			}
		});
	}

	/**
	 * Restores the fresh-upload layout; the next tap on bgUpload uploads whatever btAddPhoto
	 * holds.
	 */
	private void doUploadAgain() {
		ivTitlePhoto.setImageResource(R.drawable.ic_title_upload_photo);
		btAddPhoto.setVisibility(View.VISIBLE);
		bgUpload.setText("确认上传");
		bgUpload.setTag(false);

	}

	/** 弹出获取图片的方式对话框 */
	private void showGetPhotoDialog() {
		List<String> list = new ArrayList<String>();
		list.add("拍照上传");
		list.add("从相册选取");
		ListDialog dialog = DialogUtil.getCommonListViewDialog(this, "选择照片", list, new OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(Dialog dialog, int position) {
				// Position 0 is the camera and any other position is the gallery; the camera
				// writes to the same file that onCameraActivityResultSuccess reads back.
				if (position == 0) {
					ActivityUtil.startCameraActivityForResult(EditIntroducePhotosActivity.this, GwxStorageUtil.getAuthImageSavePath(), REQUEST_CODE_CAMERA);
				} else {
					ActivityUtil.startImageLibActivity(EditIntroducePhotosActivity.this, REQUEST_CODE_IMAGE_LIB);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 执行上传认证图片 */
	private void doUploadPhoto() {
		if (btAddPhoto.getDrawable() == null) {
			showToast(R.string.toast_choice_auth_image);
		} else {
			// The bitmap is re-encoded as JPEG at quality 80 and sent with the share key, which
			// selects the section it is stored under.
			Bitmap bmp = ((BitmapDrawable) btAddPhoto.getDrawable()).getBitmap();
			executeHttpTask(HTTP_TASK_WHAT_USER_AUTH_UPLOAD, PersonalHttpTaskFactory.getUploadResumeImage(GwxApp.getUserCache().getOauthToken(), mPersonShare.getKey(), ImageUtil.compressJpegBytes(bmp, 80)));
		}
	}

	/** 图片上传失败 */
	private void onUploadFailed(int failedCode) {
		// The toast is the same for every failedCode.
		dismissLoadingDialog();
		showToast(R.string.toast_auth_upload_failed);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogMgr.i("   EditIntroducePhotosActivity  :  data = " + data + "   ;resultCode=" + resultCode + "  ;requestCode=" + requestCode);
		// Only OK results are acted on; a cancelled camera, gallery or text-edit screen leaves the
		// page unchanged.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			onCameraActivityResultSuccess();
		} else if (requestCode == REQUEST_CODE_IMAGE_LIB && resultCode == RESULT_OK) {
			onImageLibActivityResultSuccess(data);
		} else if ((requestCode == EditIntroduceActivity.REQ_EDIT_INTRODUCE) && (resultCode == RESULT_OK)) {
			// The text editor's result intent is passed straight on to this page's caller.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void onCameraActivityResultSuccess() {
		// The previous picture is cleared before decoding, so a failed decode leaves nothing new
		// in the picker.
		ViewUtil.clearAndRecycleImageViewDrawable(btAddPhoto);
		showView(btAddPhoto);
		File photoFile = GwxStorageUtil.getAuthImageSavePath();

		// The image is decoded with the limit 1080 and then scaled to 1080 using the same file;
		// the sampled bitmap is recycled only after the scaled one exists.
		Bitmap sampleSizeBmp = ImageUtil.getSampleSizeImage(photoFile, 1080);
		if (sampleSizeBmp == null) {
			showToast(R.string.auth_image_create_failed);
		} else {
			Bitmap scaleBmp = ImageUtil.getScaleImage(sampleSizeBmp, 1080, photoFile);
			if (scaleBmp == null) {
				showToast(R.string.auth_image_create_failed);
			} else {
				ImageUtil.recycleBitmap(sampleSizeBmp);
				btAddPhoto.setImageBitmap(scaleBmp);
			}
		}

	}

	private void onImageLibActivityResultSuccess(Intent data) {
		ViewUtil.clearAndRecycleImageViewDrawable(btAddPhoto);
		showView(btAddPhoto);
		// A gallery result carries the picked image as the intent's data Uri; a missing intent or
		// Uri is reported as a decode failure.
		if (data == null) {
			showToast(R.string.auth_image_create_failed);
		} else {
			Uri uri = data.getData();
			if (uri == null) {
				showToast(R.string.auth_image_create_failed);
			} else {
				Bitmap sampleSizeBmp = ImageUtil.getSampleSizeImage(uri, 1080);
				if (sampleSizeBmp == null) {
					showToast(R.string.auth_image_create_failed);
				} else {
					// Unlike the camera path there is no file to pass, so a null path is given.
					Bitmap scaleBmp = ImageUtil.getScaleImage(sampleSizeBmp, 1080, (String) null);
					if (scaleBmp == null) {
						showToast(R.string.auth_image_create_failed);
					} else {
						ImageUtil.recycleBitmap(sampleSizeBmp);
						btAddPhoto.setImageBitmap(scaleBmp);
					}
				}
			}
		}
	}

	@Override
	public void onHttpTaskPre(int what) {
		super.onHttpTaskPre(what);
		showLoadingDialog();
	}

	@Override
	public Object onHttpTaskResponse(int what, String text) {
		// The upload is the only HTTP task here, so every body is parsed as an upload response,
		// whatever the value of what.
		return PersonalJsonUtil.parseUserAvatarImageUpload(text);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpTaskSuccess(int what, Object result) {
		super.onHttpTaskSuccess(what, result);
		dismissLoadingDialog();
		GwxResponse<AvatarUpload> resp = (GwxResponse<AvatarUpload>) result;
		if (resp.isSuccess()) {
			// Key "experience" marks the experience section, "success" marks the success section,
			// and any other key marks the other section; for example, key "success" sets the
			// success section's upload_status to 1.
			if (mPersonShare.getKey().equals("experience")) {
				mPersonalInfo.getExperience().setUpload_status(1);
			} else if (mPersonShare.getKey().equals("success")) {
				mPersonalInfo.getSuccess().setUpload_status(1);
			} else {
				mPersonalInfo.getOther().setUpload_status(1);
			}
			Intent intent = new Intent();
			intent.putExtra("key", mPersonalInfo);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// A non-success status takes the same path as a network failure: the dialog closes and
			// the failure toast appears.
			onHttpTaskFailed(what, resp.getStatus());
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		super.onHttpTaskFailed(what, failedCode);
		onUploadFailed(failedCode);
	}

	/** 启动EditIntroducePhotosActivity */
	public static void startActivity4ResultFromTxt(Activity activity, PersonalInfo info, PersonShare share) {
		Intent intent = new Intent();
		intent.setClass(activity, EditIntroducePhotosActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		intent.putExtra(KEY_PERSON_SHARE, share);
		// True makes the title button close this page instead of opening the text editor.
		intent.putExtra(KEY_PERSON_SHARE_FROM, true);
		activity.startActivityForResult(intent, REQ_EDIT_INTRODUCEPHOTOS);
	}

	public static Intent getIntent(Activity activity, PersonalInfo info, PersonShare share) {
		Intent intent = new Intent();
		intent.setClass(activity, EditIntroducePhotosActivity.class);
		intent.putExtra(KEY_PERSON_INFO, info);
		intent.putExtra(KEY_PERSON_SHARE, share);
		// False makes the title button open EditIntroduceActivity; the caller starts this intent
		// itself.
		intent.putExtra(KEY_PERSON_SHARE_FROM, false);
		return intent;
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit, including a successful upload and a forwarded text-edit result, fades.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
