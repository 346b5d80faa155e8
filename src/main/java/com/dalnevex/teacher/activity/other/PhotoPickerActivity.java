/*
 * Offers a choice between taking a photo with the camera and picking one from the albums, then
 * passes the chosen image paths back to its caller and closes. The static start methods put the
 * mode, title and camera-cache flag into the intent, and onCreate copies them into static fields.
 * A camera tap creates the target file and launches the camera; an album tap launches the album
 * picker in the same mode. onActivityResult turns a camera result into an "images" path list,
 * forwards an album result unchanged, and finishes in every case.
 */
package com.dalnevex.teacher.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentalor.util.ActivityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.ToastUtil;
import com.dalnevex.teacher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PhotoPickerActivity extends Activity
{
    /**
     * Static, so every instance shares the mode and the camera flag; each onCreate overwrites them
     * from its own intent.
     */
    private static boolean isSingleType;
    private static final String TYPE = "type_single";
    private static boolean needCameraCache;
    private static final String CAMERA_CACHE = "camera_cache";
    private static final String TITLE = "title";
    /**
     * These request codes tell the camera result apart from the album result in onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 39168;
    private static final int REQUEST_ALBUM_CODE = 39169;

    /**
     * The file the current camera shot is written to; it stays null until the camera is started or
     * saved state is restored.
     */
    private File mCurrentCameraPhotoFile;

    private void initContentView()
    {
        View.OnClickListener clickLisn = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                case R.id.rlPickFromCamera:
                    onPickCameraClick();
                    break;
                case R.id.rlPickFromAlbum:
                    onPickAlbumClick();
                    break;
                default:
                    break;
                }
            }
        };

        findViewById(R.id.rlPickFromCamera).setOnClickListener(clickLisn);
        findViewById(R.id.rlPickFromAlbum).setOnClickListener(clickLisn);
    }

    private void updateTitle(String title)
    {
        // An empty or missing title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title))
        {
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_photo_options);
        isSingleType = getIntent().getBooleanExtra(TYPE, true);
        // Both flags default to true when the caller did not set them.
        needCameraCache = getIntent().getBooleanExtra(CAMERA_CACHE, true);
        updateTitle(getIntent().getStringExtra(TITLE));
        initContentView();
        // Restores the camera target after the process was recreated, so a result that arrives
        // then still has a path.
        if (savedInstanceState != null)
        {
            mCurrentCameraPhotoFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera may run long enough for this process to be recreated.
        outState.putSerializable("cameraFile", mCurrentCameraPhotoFile);
    }

    private void onPickAlbumClick()
    {
        // Albums are only browsed when external storage is reported available; otherwise a toast
        // is shown and this screen stays open.
        if (DeviceUtil.sdcardIsEnable())
        {
            PhotoAlbumPickActivity.startActivityForResult(this, REQUEST_ALBUM_CODE, isSingleType);
        }
        else
        {
            ToastUtil.showToast(R.string.toast_sd_card_no_found);
        }
    }

    private void onPickCameraClick()
    {
        String fileName;
        if (needCameraCache)
        {
            // A name shaped like yyyyMMdd_kkmmss.jpg (24-hour clock), so shots taken in different
            // seconds land in separate files.
            fileName = DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        }
        else
        {
            // A fixed name, so each new shot replaces the previously cached file.
            fileName = CAMERA_CACHE + ".jpg";
        }

        // Kept in a field, and in the saved state, so that after the camera returns,
        // saveImageFromCamera can report the same path the camera was told to write.
        mCurrentCameraPhotoFile = new File(DeviceUtil.getCameraDir(), fileName);
        ActivityUtil.startCameraActivityForResult(this, mCurrentCameraPhotoFile, REQUEST_CAMERA_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (LogMgr.isDebug())
        {
            LogMgr.e("onActivityResult");
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sets no result, so the caller sees RESULT_CANCELED.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case REQUEST_CAMERA_CODE:
                if (LogMgr.isDebug())
                {
                    LogMgr.i("get photo from camera!");
                }
                saveImageFromCamera();
                break;
            case REQUEST_ALBUM_CODE:
                if (LogMgr.isDebug())
                {
                    LogMgr.i("get photo from album!");
                }
                // The album picker's result intent is passed on as it is.
                setResult(RESULT_OK, data);
                break;
            default:
                break;
            }
        }
        else
        {
            if (LogMgr.isDebug())
            {
                LogMgr.i("get photo faild!");
            }
        }
        // Finishes for every request code and result, so this screen never stays open after a
        // screen it launched returns.
        finish();
    }

    private void saveImageFromCamera()
    {
        try
        {
            Intent data = new Intent();
            ArrayList<String> selectedPhotoPaths = new ArrayList<String>();
            // The list holds exactly one path, the camera target, in the same "images" form that
            // the multi-photo picker returns.
            selectedPhotoPaths.add(mCurrentCameraPhotoFile.getAbsolutePath());
            data.putStringArrayListExtra("images", selectedPhotoPaths);
            setResult(RESULT_OK, data);
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touch events that no view consumes reach this method, so lifting a finger on such an
        // area closes the screen without a result.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            finish();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Single mode with no title and a time-stamped camera file.
     */
    public static void startSinglePhotoPick(Activity act, int requestCode)
    {
        startSinglePhotoPick(act, "", true, requestCode);
    }

    /**
     * Puts the same extras as startSinglePhotoPick(act, requestCode).
     */
    public static void startSinglePhotoPickWithCancel(Activity act, int requestCode)
    {
        Intent intent = new Intent();
        intent.setClass(act, PhotoPickerActivity.class);
        intent.putExtra(TYPE, true);
        intent.putExtra(TITLE, "");
        intent.putExtra(CAMERA_CACHE, true);
        act.startActivityForResult(intent, requestCode);
    }

    public static void startSinglePhotoPick(Activity act, String title, boolean needCameraCache, int requestCode)
    {
        Intent intent = new Intent();
        intent.setClass(act, PhotoPickerActivity.class);
        intent.putExtra(TYPE, true);
        intent.putExtra(TITLE, title);
        intent.putExtra(CAMERA_CACHE, needCameraCache);
        act.startActivityForResult(intent, requestCode);
    }

    public static void startSinglePhotoPick(Fragment fragment, int requestCode)
    {
        startSinglePhotoPick(fragment, "", true, requestCode);
    }

    /**
     * The fragment starts the activity, so the fragment's onActivityResult receives the result.
     */
    public static void startSinglePhotoPick(Fragment fragment, String title, boolean needCameraCache, int requestCode)
    {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), PhotoPickerActivity.class);
        intent.putExtra(TYPE, true);
        intent.putExtra(TITLE, title);
        intent.putExtra(CAMERA_CACHE, needCameraCache);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startMultiPhotoPick(Activity act, int requestCode)
    {
        startMultiPhotoPick(act, "", true, requestCode);
    }

    /**
     * Multi mode opens the album picker with multi-select; a camera shot still returns one path.
     */
    public static void startMultiPhotoPick(Activity act, String title, boolean needCameraCache, int requestCode)
    {
        Intent intent = new Intent();
        intent.setClass(act, PhotoPickerActivity.class);
        intent.putExtra(TYPE, false);
        intent.putExtra(TITLE, title);
        intent.putExtra(CAMERA_CACHE, needCameraCache);
        act.startActivityForResult(intent, requestCode);
    }

    public static void startMultiPhotoPick(Fragment fragment, int requestCode)
    {
        startMultiPhotoPick(fragment, "", true, requestCode);
    }

    public static void startMultiPhotoPick(Fragment fragment, String title, boolean needCameraCache, int requestCode)
    {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), PhotoPickerActivity.class);
        intent.putExtra(TYPE, false);
        intent.putExtra(TITLE, title);
        intent.putExtra(CAMERA_CACHE, needCameraCache);
        fragment.startActivityForResult(intent, requestCode);
    }
}
