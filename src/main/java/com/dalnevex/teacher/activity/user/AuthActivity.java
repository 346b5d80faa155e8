/*
 * Shows the signed-in teacher's verification status and lets them upload a verification photo.
 * onCreate starts a status request, and its parsed result is saved to preferences and drawn by
 * invalidateAuthStatusViews. When the status is 0 or 3, the clicker swaps the status panel for the
 * upload panel. A photo from the camera (decoded on the main thread) or the gallery (decoded in an
 * AsyncTask) fills the preview. Confirming compresses the preview to JPEG and uploads it under
 * request code HTTP_TASK_WHAT_USER_AUTH_UPLOAD. An accepted upload switches the status panel to
 * the authing state without fetching the status again.
 */
package com.dalnevex.teacher.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.ActivityUtil;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.GwxApp;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxNetworkActivity;
import com.dalnevex.teacher.bean.user.UserAuthStatus;
import com.dalnevex.teacher.httptask.UserHttpTaskFactory;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.jsonutil.UserJsonUtil;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.umeng.UmengEvent;
import com.dalnevex.teacher.util.DialogUtil;
import com.dalnevex.teacher.util.GwxStorageUtil;

import java.io.File;

/**
 * The type argument UserAuthStatus is what onNetworkTaskResponse returns inside a GwxResponse and
 * what onNetworkTaskSuccess receives.
 */
public class AuthActivity extends GwxNetworkActivity<UserAuthStatus> implements UmengEvent {

    /* views */
    private View mLlAuthStatusDiv;
    private RelativeLayout mRlUploadImageDiv;
    private ImageView mIvAuthStatus;
    private TextView mTvAuthClicker;
    private ImageView mIvImagePreView;
    private TextView mTvImagePreViewTip;

    /* dialogs */
    private Dialog mDialog;
    private Dialog mLoadingDialog;

    /* http code */
    private final int HTTP_TASK_WHAT_USER_AUTH_UPLOAD = 1;

    /* image picking */
    private final int REQUEST_CODE_CAMERA = 1;
    /**
     * The two request codes must differ because onActivityResult tells camera and gallery results
     * apart only by them.
     */
    private final int REQUEST_CODE_IMAGE_LIB = 2;
    /**
     * Holds the current gallery decode so that a new pick, a cancel of the loading dialog, or
     * onDestroy can cancel it. onCancelled clears it only while it still points at the cancelled
     * task.
     */
    private AsyncTask<Uri, Void, Bitmap> mUriBmpTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_auth);
        // Starts the status request built by getNetworkTask. Both panels stay hidden until a
        // status arrives.
        executeNetworkTask();
    }

    @Override
    protected void onDestroy() {
        // 界面销毁时取消还在进行的图片解码，它不再碰这个界面的对话框和控件
        if (mUriBmpTask != null && mUriBmpTask.getStatus() == AsyncTask.Status.RUNNING)
            mUriBmpTask.cancel(true);
        // The loading dialog is dismissed before super.onDestroy so that it is not left showing on
        // a finished activity.
        dismissLoadingDimDialog();
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initTitleView() {
        addTitleMiddleTextViewWithBack(R.string.auth_data);
    }

    @Override
    protected void initContentView() {
        initAuthStatusViews();
        initImageUploadViews();
    }

    /* -------------------------- auth status views -------------------------- */
    private void initAuthStatusViews() {
        mLlAuthStatusDiv = findViewById(R.id.llAuthStatusDiv);
        // Stays hidden until invalidateAuthStatusViews shows it with a status icon.
        hideView(mLlAuthStatusDiv);
        mIvAuthStatus = (ImageView) findViewById(R.id.ivAuthStatus);
        mTvAuthClicker = (TextView) findViewById(R.id.tvAuthClicker);
    }

    /* -------------------------- image upload views -------------------------- */
    private void initImageUploadViews() {
        mRlUploadImageDiv = (RelativeLayout) findViewById(R.id.rlImageUploadDiv);
        // Shown only when the user taps the want_auth clicker in switchUnAuthView.
        hideView(mRlUploadImageDiv);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes scale with screen height. With heightPixels 1920: divWidth 750, splitLen 42,
        // cameraLen 270, file box width 750 - 270 - 42 = 438, preview height 765, confirm top
        // margin 138.
        int divWidth = (int) (dm.heightPixels / 2.56);
        int splitLen = (int) (dm.heightPixels / 45.71);
        int cameraLen = (int) (dm.heightPixels / 7.11);

        /* init row 1 */
        ImageView iv = (ImageView) findViewById(R.id.ivCamrea);
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rllp.width = cameraLen;
        rllp.height = cameraLen;
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes to the fixed file from getAuthImageSavePath.
                // onCameraActivityResultSuccess reads that same file back, so both must use the
                // same path.
                ActivityUtil.startCameraActivityForResult(AuthActivity.this, GwxStorageUtil.getAuthImageSavePath(), REQUEST_CODE_CAMERA);
                UmengAgent.onEvent(AuthActivity.this, "clickCamera");
            }
        });

        FrameLayout flFile = (FrameLayout) findViewById(R.id.flFile);
        RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) flFile.getLayoutParams();
        rllp1.leftMargin = splitLen;
        // The file box takes the row width left after the camera square and the gap, so the row
        // spans exactly divWidth.
        rllp1.width = divWidth - cameraLen - splitLen;
        rllp1.height = cameraLen;
        TextView tv = (TextView) findViewById(R.id.tvAddFile);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startImageLibActivity(AuthActivity.this, REQUEST_CODE_IMAGE_LIB);
                UmengAgent.onEvent(AuthActivity.this, "clickMyAlbum");
            }
        });

        /* init row 2 */
        mIvImagePreView = (ImageView) findViewById(R.id.aivImagePreView);
        RelativeLayout.LayoutParams rllp2 = (RelativeLayout.LayoutParams) mIvImagePreView.getLayoutParams();
        rllp2.topMargin = splitLen;
        rllp2.width = divWidth;
        // The preview is about 2% taller than it is wide.
        rllp2.height = (int) (divWidth * 1.02);

        mTvImagePreViewTip = (TextView) findViewById(R.id.tvImagePreViewTip);

        /* init row 3 */
        TextView tvConfirmView = (TextView) findViewById(R.id.tvConfirmUpload);
        RelativeLayout.LayoutParams rllp3 = (RelativeLayout.LayoutParams) tvConfirmView.getLayoutParams();
        rllp3.topMargin = (int) (dm.heightPixels / 13.91);
        rllp3.width = divWidth;
        tvConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthImageUploadClick();
                UmengAgent.onEvent(AuthActivity.this, "clickUploadPicture");
            }
        });
    }

    @Override
    protected HttpTask getNetworkTask() {
        // The status request is tied to the cached user's OAuth token, so a user must be signed
        // in.
        return UserHttpTaskFactory.getUserAuthStatus(GwxApp.getUserCache().getOauthToken());
    }

    @Override
    protected GwxResponse<UserAuthStatus> onNetworkTaskResponse(String jsonText) {
        return UserJsonUtil.parseUserAuthStatus(jsonText);
    }

    @Override
    protected void onNetworkTaskSuccess(UserAuthStatus result) {
        // The status is saved to the common prefs before the views change, so other screens can
        // read the latest value.
        GwxApp.getCommonPrefs().saveUserAuthStatus(result.getStatus());
        invalidateAuthStatusViews(result.getStatus());
    }

    private void onAuthImageUploadClick() {
        // A null drawable means no image is set in the preview, so the user is asked to choose one
        // instead of sending a request.
        if (mIvImagePreView.getDrawable() == null) {
            showToast(R.string.toast_choice_auth_image);
        } else {
            // The cast relies on the preview having been set with setImageBitmap, which stores a
            // BitmapDrawable. The bitmap is sent as JPEG at quality 80.
            Bitmap bmp = ((BitmapDrawable) mIvImagePreView.getDrawable()).getBitmap();
            executeHttpTask(HTTP_TASK_WHAT_USER_AUTH_UPLOAD, UserHttpTaskFactory.getUploadAuthImage(GwxApp.getUserCache().getOauthToken(), ImageUtil.compressJpegBytes(bmp, 80)));
        }
    }

    @Override
    public void onHttpTaskPre(int what) {
        // Only the upload request shows the progress dialog; any other request code is ignored.
        switch (what) {
            case HTTP_TASK_WHAT_USER_AUTH_UPLOAD:
                showUploadingDialog();
                break;
        }
    }

    @Override
    public Object onHttpTaskResponse(int what, String text) {
        GwxResponse<Boolean> response = null;
        // Any other request code falls through and returns null.
        switch (what) {
            case HTTP_TASK_WHAT_USER_AUTH_UPLOAD:
                response = UserJsonUtil.parseUserAuthImageUpload(text);
                break;
        }
        return response;
    }

    @Override
    public void onHttpTaskSuccess(int what, Object result) {
        switch (what) {
            case HTTP_TASK_WHAT_USER_AUTH_UPLOAD:
                onUploadSuccess((GwxResponse<Boolean>) result);
                break;
        }
    }

    @Override
    public void onHttpTaskFailed(int what, int failedCode) {
        switch (what) {
            case HTTP_TASK_WHAT_USER_AUTH_UPLOAD:
                onUploadFailed(failedCode);
                break;
        }
    }

    private void onUploadSuccess(GwxResponse<Boolean> resp) {
        // The upload counts as accepted only when the response reports success and its data is
        // non-null and true. Checking for null first keeps the Boolean unboxing from failing.
        if (resp.isSuccess() && resp.getData() != null && resp.getData()) {
            dismissUploadingDialog();
            hideAndClearImageUploadView();
            // Status 2 (authing) is shown right away without a new status request. The value saved
            // in the prefs is not changed here.
            invalidateAuthStatusViews(2);
            showToast(R.string.toast_auth_upload_success);
        } else {
            // A rejected response takes the same dialog-dismiss-and-toast path as a network
            // failure.
            onUploadFailed(resp.getStatus());
        }
    }

    private void onUploadFailed(int failedCode) {
        dismissUploadingDialog();
        showToast(R.string.toast_auth_upload_failed);
    }

    /* ------------------------------- on activity result ------------------------------- */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request code, leaves the preview as it was.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK)
            onCameraActivityResultSuccess();
        else if (requestCode == REQUEST_CODE_IMAGE_LIB && resultCode == Activity.RESULT_OK)
            onImageLibActivityResultSuccess(data);
    }

    /* ------------------------------- switch auth status view ------------------------------- */
    /* status: 0 not authed, 1 authed, 2 authing, 3 auth failed */
    private void invalidateAuthStatusViews(int authStatus) {
        // The panel is shown for any value. A status outside 0 to 3 matches no case, so the icon
        // and clicker stay as they were.
        showView(mLlAuthStatusDiv);
        switch (authStatus) {
            case 0:
            case 3:
                switchUnAuthView(authStatus);
                break;
            case 1:
                switchAuthedView();
                break;
            case 2:
                switchAuthingView();
                break;
        }
    }

    private void switchUnAuthView(int status) {
        // Status 0 shows the idle icon and status 3 the not-passed icon. Both offer the same
        // clicker.
        mIvAuthStatus.setImageResource(status == 0 ? R.drawable.ic_auth_idle_large : R.drawable.ic_auth_unpass_large);
        mTvAuthClicker.setText(R.string.want_auth);
        mTvAuthClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the clicker swaps the status panel for the upload panel and clears the
                // status icon.
                hideAndClearAuthStatusView();
                showView(mRlUploadImageDiv);
            }
        });
        showView(mTvAuthClicker);
    }

    private void switchAuthingView() {
        mIvAuthStatus.setImageResource(R.drawable.ic_auth_verifying_large);
        goneView(mTvAuthClicker);
    }

    private void switchAuthedView() {
        mIvAuthStatus.setImageResource(R.drawable.ic_auth_pass_large);
        goneView(mTvAuthClicker);
    }

    private void hideAndClearAuthStatusView() {
        hideView(mLlAuthStatusDiv);
        mIvAuthStatus.setImageDrawable(null);
    }

    private void hideAndClearImageUploadView() {
        hideView(mRlUploadImageDiv);
        // After an accepted upload the preview bitmap is cleared and recycled along with hiding
        // the panel.
        ViewUtil.clearAndRecycleImageViewDrawable(mIvImagePreView);
    }

    /* ------------------------------- refresh preview image ------------------------------- */
    private void onCameraActivityResultSuccess() {
        // The old preview is cleared and the tip shown first, so on either failure below the
        // preview stays empty with the tip visible.
        ViewUtil.clearAndRecycleImageViewDrawable(mIvImagePreView);
        showView(mTvImagePreViewTip);
        File photoFile = GwxStorageUtil.getAuthImageSavePath();

        // Decoding here runs on the main thread, unlike the gallery path. The file is first
        // subsampled with 1080 as the bound and then scaled to the same bound.
        Bitmap sampleSizeBmp = ImageUtil.getSampleSizeImage(photoFile, 1080);

        if (sampleSizeBmp == null) {
            showToast(R.string.auth_image_create_failed);
        } else {
            Bitmap scaleBmp = ImageUtil.getScaleImage(sampleSizeBmp, 1080, photoFile);
            if (scaleBmp == null) {
                showToast(R.string.auth_image_create_failed);
            } else {
                // The intermediate bitmap is recycled only after the scaled copy exists, and only
                // then does the tip give way to the new image.
                ImageUtil.recycleBitmap(sampleSizeBmp);
                hideView(mTvImagePreViewTip);
                mIvImagePreView.setImageBitmap(scaleBmp);
            }
        }
    }

    private void onImageLibActivityResultSuccess(Intent data) {
        ViewUtil.clearAndRecycleImageViewDrawable(mIvImagePreView);
        showView(mTvImagePreViewTip);
        if (data == null) {
            showToast(R.string.auth_image_create_failed);
        } else {
            Uri uri = data.getData();
            if (uri == null) {
                showToast(R.string.auth_image_create_failed);
            } else {
                // A decode still running for an earlier pick is cancelled. A cancelled AsyncTask
                // never reaches onPostExecute, so its bitmap cannot replace the new one.
                if (mUriBmpTask != null && mUriBmpTask.getStatus() == AsyncTask.Status.RUNNING)
                    mUriBmpTask.cancel(true);

                mUriBmpTask = new AsyncTask<Uri, Void, Bitmap>() {
                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the decode starts. The dialog can be
                        // cancelled to abort the decode.
                        showLoadingDimDialog();
                    }

                    @Override
                    protected Bitmap doInBackground(Uri... params) {
                        // Runs off the main thread. The same subsample-then-scale steps as the
                        // camera path are used, but with a null path argument.
                        Bitmap sampleSizeBmp = ImageUtil.getSampleSizeImage(params[0], 1080);
                        Bitmap scaleBmp = ImageUtil.getScaleImage(sampleSizeBmp, 1080, (String) null);
                        ImageUtil.recycleBitmap(sampleSizeBmp);
                        return scaleBmp;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // onPostExecute runs on the main thread, so it may touch the dialog and
                        // views. A null bitmap from either decode step ends in the failure toast.
                        dismissLoadingDimDialog();
                        if (result == null) {
                            showToast(R.string.auth_image_create_failed);
                        } else {
                            hideView(mTvImagePreViewTip);
                            mIvImagePreView.setImageBitmap(result);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        // A newer pick may already have replaced the field, so only this task's
                        // own reference is cleared.
                        if (mUriBmpTask == this)
                            mUriBmpTask = null;
                    }
                }.execute(uri);
            }
        }
    }

    /* ------------------------------- dialogs ------------------------------- */
    public void showUploadingDialog() {
        // The progress dialog is built once and reused by later uploads. The isShowing check
        // prevents a second show.
        if (mDialog == null)
            mDialog = DialogUtil.getSystemProgressDialog(this, R.string.auth_image_uploading, false);
        if (!mDialog.isShowing())
            mDialog.show();
    }

    public void dismissUploadingDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    private void showLoadingDimDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.getLoadingDimDialog(this, true);
            // Cancelling the dim dialog, for example with the back key, also cancels a running
            // gallery decode.
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mUriBmpTask != null && mUriBmpTask.getStatus() == AsyncTask.Status.RUNNING)
                        mUriBmpTask.cancel(true);
                }
            });
        }
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    private void dismissLoadingDimDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /* ------------------------------- start activity ------------------------------- */
    public static void startActivity(Activity activity) {
        // An explicit intent with no extras; the screen loads everything it needs through its own
        // status request.
        Intent intent = new Intent();
        intent.setClass(activity, AuthActivity.class);
        activity.startActivity(intent);
    }
}
