/*
 * Lets a teacher edit profile header data (avatar, name, sex, office and teaching age), starting
 * from the PersonalInfo passed in by startActivity4Result. Choices are kept as view tags: the sex
 * code on tvBoy and the office code on tvOffice01, and doSubmitSave reads them back from there.
 * Saving sends the whole PersonalInfo through executeHttpTask, and the what code picks the branch
 * in onHttpTaskResponse and onHttpTaskSuccess. The avatar changes through its own chain: photo
 * picker, then UserAvatarEditActivity, then an immediate upload, with each step routed through
 * onActivityResult by request code.
 */
package com.dalnevex.teacher.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.activity.other.PhotoPickerActivity;
import com.dalnevex.teacher.activity.other.UserAvatarEditActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.bean.user.AvatarUpload;
import com.dalnevex.teacher.httptask.PersonalHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.PersonalJsonUtil;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.GwxStorageUtil;
import com.dalnevex.teacher.util.GwxTextUtil;

import java.io.File;
import java.util.List;

public class EditHeadActivity extends GwxActivity implements View.OnClickListener,UmengEvent {
    /**
     * Intent extra key shared by startActivity4Result, which writes it, and initData, which reads
     * it.
     */
    private static final String KEY_PERSON_INFO = "KEY_PERSON_INFO";
    /**
     * The caller gets RESULT_OK in two cases: with the updated PersonalInfo under "key" after a
     * successful save, or with no data when the X button closes the page.
     */
    public static final int REQ_EDIT_HEAD = 1;
    private static final String CAMERA_CACHE = "camera_cache";
    private static final String HAS_CANCEL = "has_cancel";
    private static final String TITLE = "title";
    private static final String TYPE = "type_single";
    
    private TextView tvBoy;
    private TextView tvGirl;
    private TextView tvOffice01;
    private TextView tvOffice02;
    private TextView tvOffice03;
    private TextView tvOffice04;
    private EditText etAge;
    private ImageView ivTip;

    private AsyncImageView ivHead;
    private EditText etName;
    private TextView btSavePwd;
    
    /**
     * what codes for executeHttpTask; onHttpTaskResponse parses any code other than the submit one
     * as an avatar upload reply.
     */
    private final int HTTP_TASK_WHAT_USER_AVATAR_UPLOAD = 0X111;
    private final int HTTP_TASK_WHAT_USER_DATA_SUBMIT = 0X222;
    
    /**
     * Request codes for the avatar chain: the picker (4) returns a path, and the editor (3)
     * returns a Bitmap extra.
     */
    private final int REQUEST_CODE_AVATAR_EDIT = 3;
    private final int REQUEST_CODE_AVATAR_PHOTO = 4;
    /**
     * Last bitmap from the avatar editor, kept so onHttpUploadSuccess can show it once the server
     * accepts the upload.
     */
    private Bitmap mBitmap = null;

    /**
     * Stays null if the extra is missing, and refreshDataView then leaves the form at its
     * defaults.
     */
    private PersonalInfo mPersonalInfo = null; //自己的个人信息json
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithFloatTitle(R.layout.act_personal_edit_head);
    }
    
    @Override
    protected void initData() {
    	mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(KEY_PERSON_INFO);  	
    }
    
    @Override
    protected void initTitleView() { 
    	getTitleView().setBackgroundDrawable(null);

    	addTitleLeftImageView(R.drawable.ic_title_x,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {            
                    	// The X button goes through hideKeyBoard, which closes with RESULT_OK but
                    	// no data, so no edits made here are returned.
                    	hideKeyBoard();
                    }
                });
        TextView tvRight = addTitleRightTextView("保存",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	doSubmitSave();
                    }
                });
        tvRight.setTextColor(getResources().getColor(R.color.app_text_black));        
    }
    
    /*收起键盘后延迟关闭页面*/
    private void hideKeyBoard() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The Handler is created on the UI thread, so setResult and finish run there 200 ms after
		// the hide request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 200);
	}
    
    
    /*信息保存*/
	protected void doSubmitSave() {
		// Every field is read from the views, not from mPersonalInfo, so the saved name is
		// whatever etName shows, including the masked form set by changeSecrecyStatus.
		String username = etName.getText().toString();
		String sex = "";
		// tvBoy's tag holds the sex code; clickSexStatus(1) in initContentView sets it, so the tag
		// is present once the view is built.
		if(tvBoy.getTag() != null){
			sex = tvBoy.getTag().toString();
		}
		String office = "";
		// tvOffice01's tag holds the office code. It stays null if the loaded office is outside
		// 1–4 and nothing was tapped, and the second check below then stops the save.
		if(tvOffice01.getTag() != null){
			office = tvOffice01.getTag().toString();
		}
		String lecture_age = etAge.getText().toString();
		// Checks run in order and only the first failing one shows a toast; age 60 passes because
		// the test is > 60, while 61 is rejected.
		if (TextUtil.isEmptyTrim(username)) {
			showToast("用户名不可以为空");
		} else if(TextUtil.isEmptyTrim(office)){
			showToast("请选择任职情况");
		} else if(TextUtil.isEmptyTrim(lecture_age)){
			showToast("请输入教育年龄");
		} else if(Integer.parseInt(lecture_age) > 60){
			showToast("请输入小于60的教龄");
		} else {
			// All checks passed: the form is copied into mPersonalInfo and the whole object is
			// sent, with the reply arriving as HTTP_TASK_WHAT_USER_DATA_SUBMIT.
			mPersonalInfo.setUsername(username);
			mPersonalInfo.setSex(Integer.parseInt(sex));
			mPersonalInfo.setOffice(Integer.parseInt(office));
			mPersonalInfo.setLecture_age(lecture_age);
			executeHttpTask(HTTP_TASK_WHAT_USER_DATA_SUBMIT, PersonalHttpTaskFactory.updatePersonal(mPersonalInfo));//提交信息
		}
	}
    
    @Override
    protected void initContentView() {
    	ivTip = (ImageView) findViewById(R.id.ivTip);
    	ivHead = (AsyncImageView) findViewById(R.id.ivHead);
        // Locally loaded avatar bitmaps are made round before display; a null result stays null.
        ivHead.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
            @Override
            public Bitmap onImageLocalBitmap(String uri, Bitmap result) { 
            	LogMgr.i("===========onImageLocalBitmap=:" + uri+"  ;result  "+result);
                return result == null ? null : ImageUtil.toRoundBitmap(result);
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {
            	onUmengEvent("UM_CLICkPhoto");
            	showGetPhotoDialog();
            }
        });
        
        
        etName = (EditText) findViewById(R.id.etName);
        btSavePwd = (TextView) findViewById(R.id.btSavePwd);
        tvBoy = (TextView) findViewById(R.id.tvBoy);
        tvGirl = (TextView) findViewById(R.id.tvGirl);
        tvOffice01 = (TextView) findViewById(R.id.tvOffice0);
        tvOffice02 = (TextView) findViewById(R.id.tvOffice1);
        tvOffice03 = (TextView) findViewById(R.id.tvOffice2);
        tvOffice04 = (TextView) findViewById(R.id.tvOffice3);
        etAge = (EditText) findViewById(R.id.etAge);
        
        btSavePwd.setOnClickListener(this);
        tvBoy.setOnClickListener(this);
        tvGirl.setOnClickListener(this);
        tvOffice01.setOnClickListener(this);
        tvOffice02.setOnClickListener(this);
        tvOffice03.setOnClickListener(this);
        tvOffice04.setOnClickListener(this);
        
        // A default sex of 1 is set before refreshDataView, so the sex tag exists even when
        // mPersonalInfo is null.
        clickSexStatus(1);
        refreshDataView();
    }
    
    /**
     * Reuses clickSexStatus and clickOfficeStatus so the tags and selected states match the loaded
     * values.
     */
    private void refreshDataView() {
    	if(mPersonalInfo != null) {
    		LogMgr.i(" mPersonalInfo url:  "+mPersonalInfo.getAvatar());
    		ivHead.setAsyncCacheScaleImage(mPersonalInfo.getAvatar(), DensityUtil.dip2px(80) * DensityUtil.dip2px(80), R.drawable.bg_head_defult);//头像
    		
    		etName.setText(mPersonalInfo.getUsername());
    		clickSexStatus(mPersonalInfo.getSex());
    		clickOfficeStatus(mPersonalInfo.getOffice());
    		etAge.setText(mPersonalInfo.getLecture_age());
		}
    }
    
    /**
     * The info travels as a Serializable extra and is read back in initData.
     */
    public static void startActivity4Result(Activity context, PersonalInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, EditHeadActivity.class);
        intent.putExtra(KEY_PERSON_INFO, info);
        context.startActivityForResult(intent, REQ_EDIT_HEAD);
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onClick(View view) {
    	if (view == tvBoy) {
    		clickSexStatus(1);//男
		} else if(view == tvGirl) {
			clickSexStatus(2);//女
		} else if(view == tvOffice01) {
			clickOfficeStatus(1);
		} else if(view == tvOffice02) {
			clickOfficeStatus(2);
		}else if(view == tvOffice03) {
			clickOfficeStatus(3);
		}else if(view == tvOffice04) {
			clickOfficeStatus(4);
		} else if(view == btSavePwd) {
			// A missing or false tag means the name is shown in full, so this tap hides it;
			// otherwise it restores it.
			boolean isSavePwd = (btSavePwd.getTag() == null) || !Boolean.parseBoolean(btSavePwd.getTag().toString());
            changeSecrecyStatus(isSavePwd);         
		}
	}
    
    	//性别选择  1男  2女
	private void clickSexStatus(int type) {
		// Any value other than 1 selects 2, so a loaded sex of 0 shows and is saved as 2.
		if (type == 1) {
			tvBoy.setTag(1);//性别记录    男
			tvBoy.setSelected(true);//背景图片   男
			tvGirl.setSelected(false);//背景图片   女
		} else {
			tvBoy.setTag(2);//性别记录   女
			tvBoy.setSelected(false);//背景图片   男
			tvGirl.setSelected(true);//背景图片   女
		}
	}
	
	//任职情况选择，结果记录在 tvOffice01 的 tag 中
	private void clickOfficeStatus(int type) {
		// Values outside 1–4 change nothing and leave the previous tag and highlights in place.
		if (type == 1) {
			tvOffice01.setTag(1);
			tvOffice01.setSelected(true);
			tvOffice02.setSelected(false);
			tvOffice03.setSelected(false);
			tvOffice04.setSelected(false);
		} else if(type == 2) {
			tvOffice01.setTag(2);
			tvOffice02.setSelected(true);
			tvOffice01.setSelected(false);
			tvOffice03.setSelected(false);
			tvOffice04.setSelected(false);
		} else if(type == 3) {
			tvOffice01.setTag(3);
			tvOffice03.setSelected(true);
			tvOffice01.setSelected(false);
			tvOffice02.setSelected(false);
			tvOffice04.setSelected(false);
		} else if(type == 4) {
			tvOffice01.setTag(4);
			tvOffice04.setSelected(true);
			tvOffice01.setSelected(false);
			tvOffice03.setSelected(false);
			tvOffice02.setSelected(false);
		}
	}

    @Override
    public void onHttpTaskPre(int what) {
        super.onHttpTaskPre(what);
        showLoadingDialog();
    }

    @Override
    public Object onHttpTaskResponse(int what, String text) {
        return HTTP_TASK_WHAT_USER_DATA_SUBMIT == what ? PersonalJsonUtil.parseUpdatePersonInfo(text)
                : PersonalJsonUtil.parseUserAvatarImageUpload(text);
    }

    @Override
    public void onHttpTaskSuccess(int what, Object obj) {
        super.onHttpTaskSuccess(what, obj);
        dismissLoadingDialog();
        // The casts match what onHttpTaskResponse parsed for the same what code.
        if (HTTP_TASK_WHAT_USER_DATA_SUBMIT == what) {
            onHttpSubmitSuccess((GwxResponse<Boolean>) obj);
        } else if (HTTP_TASK_WHAT_USER_AVATAR_UPLOAD == what) {
        	onHttpUploadSuccess((GwxResponse<AvatarUpload>) obj);
        }
    }
    
    /**
     * On success the new URL goes into mPersonalInfo, the async image is cleared before the local
     * bitmap is shown round, and the user cache is updated and persisted at once, apart from any
     * later profile save.
     */
    private void onHttpUploadSuccess(GwxResponse<AvatarUpload> resp) {
        if (resp.isSuccess()) {
        	LogMgr.i(" back url:  "+resp.getData().getAvatar());
        	mPersonalInfo.setAvatar(resp.getData().getAvatar());
        	ivHead.clearAsyncImage(true);
        	if (mBitmap != null) {
        		ivHead.setImageBitmap(ImageUtil.toRoundBitmap(mBitmap));
			}
        	GwxApp.getUserCache().setAvatar(resp.getData().getAvatar());
            GwxApp.getCommonPrefs().saveUser(GwxApp.getUserCache());
		} else {
			showToast("上传失败，稍后重试");
		}
    }
    
    /**
     * Only the name is copied into the user cache; the other fields reach the caller inside the
     * "key" extra. A failed status goes to onHttpTaskFailed, which closes the loading dialog.
     */
    private void onHttpSubmitSuccess(GwxResponse<Boolean> resp) { 	
        if (resp.isSuccess()) {
        	GwxApp.getUserCache().setName(mPersonalInfo.getUsername());//更新本地缓存
            GwxApp.getCommonPrefs().saveUser(GwxApp.getUserCache()); 
            
            Intent data = new Intent();
			data.putExtra("key", mPersonalInfo);
			setResult(RESULT_OK, data);
			finish();
        } else {
            onHttpTaskFailed(HTTP_TASK_WHAT_USER_DATA_SUBMIT, resp.getStatus());
        }
    }
    
    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        super.onHttpTaskFailed(what, failedCode);
        dismissLoadingDialog();
    }
    
    /**
     * 切换姓名的保密显示模式
     * 
     * @param isHide True.只显示姓氏加“老师”，反之则恢复完整姓名
     */
    private void changeSecrecyStatus(boolean isHide) {
    	String str = etName.getText().toString().trim();
        // Names shorter than two characters are refused in both directions, because hiding keeps
        // only the first character.
        if (TextUtil.isEmptyTrim(str) || str.length()<2) {
            showToast("请输入完整的姓名");
            return;
        }
        if (isHide) {
        	// On hide, the full name is stored in etName's tag and replaced by its first character
        	// plus 老师, so a three-character name becomes two characters. The field is disabled so
        	// the mask can't be edited.
        	if (GwxTextUtil.checkNameChinese(str)) {
        		etName.setTag(str);
        		etName.setText(str.substring(0, 1)+"老师");
            	btSavePwd.setTag(true);
            	etName.setEnabled(false);
            	btSavePwd.setBackgroundResource(R.drawable.selector_bg_red_pink);
			} else {
	             showToast("只能输入中文汉字");
				 return;
			}
        } else {
        	// On restore, the stored tag is used; without one, only the first character of the
        	// current text is put back.
        	if (etName.getTag() != null) {
        		etName.setText(etName.getTag().toString());
			} else {
				etName.setText(str.substring(0, 1));
        	}
        	btSavePwd.setTag(false);
        	etName.setEnabled(true);
        	etName.setFocusable(true);
        	etName.setSelection(etName.getText().toString().trim().length());//修复光标位置
        	btSavePwd.setBackgroundResource(R.drawable.selector_bg_gray_pink);
        }
        
    }
    
    /**
     * The picked path comes back in onActivityResult under REQUEST_CODE_AVATAR_PHOTO.
     */
    private void showGetPhotoDialog() {
		PhotoPickerActivity.startSinglePhotoPick(this, REQUEST_CODE_AVATAR_PHOTO);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked for the picker; a cancel without data yields a null path, so
        // nothing happens.
        if (REQUEST_CODE_AVATAR_PHOTO == requestCode) {
        	onActivityAvatarResult(data);
        } else if (REQUEST_CODE_AVATAR_EDIT == requestCode) {
            onActivityAvatarEditResult(resultCode, data);
        }
    }
    
    /**
     * Opens the avatar editor on the first picked path, and does nothing when there is no path or
     * no mPersonalInfo.
     */
    private void onActivityAvatarResult(Intent data) {
		String path = getImagePathFromPhotoPickerIntent(data);
		if (!TextUtil.isEmpty(path)) {
			if (mPersonalInfo == null) {
				return;
			}
			UserAvatarEditActivity.startActivityForResult(this,
					path, REQUEST_CODE_AVATAR_EDIT);
		}
	}
    
    private void onActivityAvatarEditResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode && data != null) {
        	// The edited avatar arrives as a Parcelable Bitmap. It is uploaded at once with the
        	// user's OAuth token, or a network toast is shown and nothing is sent.
        	mBitmap = data.getParcelableExtra(UserAvatarEditActivity.RESULT_EXTRA_BITMAP_USER_AVATAR);
            if (mBitmap != null) {
                if (DeviceUtil.isNetworkEnable()) {
                    executeHttpTask(HTTP_TASK_WHAT_USER_AVATAR_UPLOAD,
                            PersonalHttpTaskFactory.getUploadAvatarImage(GwxApp.getUserCache().getOauthToken(),
                                    ImageUtil.compressJpegBytes(mBitmap, 80)));
                } else {
                    showToast(R.string.toast_network_failed);
                }
            }
        }
    }
    
    
    	/*相机返回处理*/
    private void onCameraActivityResultSuccess() {
        // The bitmap is decoded only to check that the file at the auth save path is readable; the
        // editor is then given the file path, not this bitmap.
        File file = GwxStorageUtil.getAuthImageSavePath();
        Bitmap bitmap = ImageUtil.getSampleSizeImage(file, 1080);
        if (null == bitmap) {
            showToast(R.string.auth_image_create_failed);
        } else {
            onActivityAvatarResult(file.getAbsolutePath());
        }
    }

       /*相册返回处理*/
    private void onImageLibActivityResultSuccess(Intent data) {
    	// Uses the path part of the returned Uri; missing data or a missing Uri shows the failure
    	// toast.
    	if (null == data) {
            showToast(R.string.auth_image_create_failed);
            return;
        }
        // 选择的照片
        Uri selectedImage = data.getData();
        if (selectedImage == null) {
            showToast(R.string.auth_image_create_failed);
            return;
        }
        onActivityAvatarResult(selectedImage.getPath());
    }
    
    /**
     * Unlike the Intent overload, this one does not check mPersonalInfo before opening the editor.
     */
    private void onActivityAvatarResult(String path) {
    	LogMgr.i("============path=============="+path);
		if (!TextUtil.isEmpty(path)) {
			UserAvatarEditActivity.startActivityForResult(this,
					path, REQUEST_CODE_AVATAR_EDIT);
		}
	}
    
    /**
     * Returns the first entry of the "images" list, or null when there is no intent or no images.
     */
    private String getImagePathFromPhotoPickerIntent(Intent intent) {
    	String path = null;
    	if (intent != null) {
    		List<String> images = intent.getStringArrayListExtra("images");
        	if (!CollectionUtil.isEmpty(images)) {
    			path = images.get(0);
    		}
		}
    	return path;
	}
}
