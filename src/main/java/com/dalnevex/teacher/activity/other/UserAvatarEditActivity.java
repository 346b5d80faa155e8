/*
 * Shows one picture in a zoomable view with clipping turned on, lets the user position it, and
 * returns the clipped bitmap as the avatar. The picture path arrives in the "imageUri" extra and
 * is loaded with a listener that rotates the bitmap by the degree read from that file. Cancel just
 * finishes. The right title button clips the picture and returns the bitmap under
 * RESULT_EXTRA_BITMAP_USER_AVATAR with RESULT_OK.
 */
package com.dalnevex.teacher.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DeviceUtil;
import com.rentalor.view.scaleimageview.PhotoView;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;
import com.dalnevex.teacher.util.BitmapUtil;

public class UserAvatarEditActivity extends GwxActivity
{
    /**
     * The result extra key; the caller reads a Bitmap from the result intent under this name.
     */
    public static final String RESULT_EXTRA_BITMAP_USER_AVATAR = "userAvatar";

    private PhotoView mPvAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithFloatTitle(R.layout.activity_user_avatar_edit);
    }

    @Override
    protected void onCreateClearAsyncImageCache()
    {
        // clear the cache, leaving at most about 4M of memory for the local picture loaded next
        AsyncImageView.clearCacheIfOverFlow(1920 * 1080 * 2);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initTitleView()
    {
        getTitleView().setBackgroundResource(R.color.transparent);
        addTitleLeftTextView(R.string.cancel, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        addTitleRightTextView("使用图片", new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // clip(200) produces the bitmap that is returned; Cancel sets no result, so the
                // caller then sees RESULT_CANCELED.
                finishForResult(mPvAvatar.clip(200));
            }
        });
    }

    @Override
    protected void initContentView()
    {
        mPvAvatar = (PhotoView) findViewById(R.id.pvcAvatar);
        mPvAvatar.setClipable(true);
        final String path = getIntent().getStringExtra("imageUri");
        // The second argument is the screen's pixel count; for example, 1080 x 1920 gives
        // 2,073,600.
        mPvAvatar.setAsyncCacheScaleImage(path, DeviceUtil.getScreenWidth() * DeviceUtil.getScreenHeight());
        mPvAvatar.setAsyncImageListener(new AsyncImageView.AsyncImageListener()
        {

            @Override
            public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap)
            {
                // Uses the path captured from the intent rather than imageUri, so the degree
                // always comes from the file this screen was opened with.
                return BitmapUtil.rotateBitmap(BitmapUtil.readPictureDegree(path), bitmap);
            }
        });
    }

    private void finishForResult(Bitmap bitmap)
    {
        Intent intent = new Intent();
        // The bitmap travels inside the intent as a Parcelable extra.
        intent.putExtra(RESULT_EXTRA_BITMAP_USER_AVATAR, bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * start the image clipping Activity and return the clipped bitmap as the result
     * 
     * @param activity
     * @param imageUri picture to be clipped
     * @param requestCode
     */
    public static void startActivityForResult(Activity activity, String imageUri, int requestCode)
    {
        // A null activity or path starts nothing and reports nothing.
        if (activity != null && imageUri != null)
        {
            Intent intent = new Intent();
            intent.setClass(activity, UserAvatarEditActivity.class);
            intent.putExtra("imageUri", imageUri);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
