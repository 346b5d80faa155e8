/*
 * Shows one album's photos in a grid and returns the paths the user picks. In single mode a tap
 * adds that photo's path and ends the pick at once. In multi mode each tap toggles the photo's
 * selection flag and its path in mSelectedPhotoPaths, and the title's confirm button ends the
 * pick. Ending returns the path list under the "images" key with RESULT_OK, or only shows a toast
 * when nothing was picked, and finishes either way.
 */
package com.dalnevex.teacher.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

import java.util.ArrayList;

public class PhotoItemPickActivity extends GwxActivity
{
    /**
     * Paths in the order they were picked; the flags on the PhotoItem objects drive the check
     * marks, and the two are changed together.
     */
    private ArrayList<String> mSelectedPhotoPaths;
    private PhotoSystemAlbum mPhotoSystemAlbum;
    private PhotoItemAdapter mPhotoAdapter;
    private GridView gv;
    private boolean isSingleSelected;
    private final int PHOTO_COUNT_MAX_VALUE = 500;
    private static final String EXTRA_SERIALIZABLE_PHOTO_SYS_ALBUM = "PhotoSystemAlbum";
    private static final String IS_SINGLE_SELECTED_TYPE = "is_single";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_item_pick);
    }

    @Override
    protected void initData()
    {
        mPhotoSystemAlbum = (PhotoSystemAlbum) getIntent().getExtras().get(EXTRA_SERIALIZABLE_PHOTO_SYS_ALBUM);
        // When the extra is absent, the screen runs in single mode.
        isSingleSelected = getIntent().getBooleanExtra(IS_SINGLE_SELECTED_TYPE, true);
    }

    @Override
    protected void initTitleView()
    {
        // Reads mPhotoSystemAlbum, so initData must have run first. Only multi mode gets a confirm
        // button.
        if (isSingleSelected)
        {
            addTitleMiddleTextViewWithBack(mPhotoSystemAlbum.getName());
        }
        else
        {
            addTitleMiddleTextViewWithBack(mPhotoSystemAlbum.getName());
            addTitleRightTextView(R.string.confirm_ding, new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    endPickPhotos();
                }
            });
        }
    }

    @Override
    protected void initContentView()
    {
        mSelectedPhotoPaths = new ArrayList<String>();
        mPhotoAdapter = new PhotoItemAdapter();
        // The grid's items are the album's photo list, so a click position indexes that list.
        mPhotoAdapter.setData(mPhotoSystemAlbum.getBitList());
        gv = (GridView) findViewById(R.id.photo_gridview);
        gv.setAdapter(mPhotoAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (isSingleSelected)
                {
                    onSinglePhotoItemClick(position);
                    endPickPhotos();
                }
                else
                {
                    onPhotoMultItemClick(position);
                }
            }

        });
    }

    private void onSinglePhotoItemClick(int position)
    {
        PhotoItem pi = mPhotoAdapter.getItem(position);
        mSelectedPhotoPaths.add(pi.getDir());
    }

    private void onPhotoMultItemClick(int position)
    {
        // Checked before toggling: once the list holds more than 500 paths, every tap only shows
        // the toast, including a tap on a photo that is already selected.
        if (mSelectedPhotoPaths.size() > PHOTO_COUNT_MAX_VALUE)
        {
            showToast(R.string.toast_max_pick_count);
        }
        else
        {
            PhotoItem pi = mPhotoAdapter.getItem(position);
            if (pi.isSelect())
            {
                pi.setSelect(false);
                // Removes the first path string equal to this one.
                mSelectedPhotoPaths.remove(pi.getDir());
            }
            else
            {
                pi.setSelect(true);
                mSelectedPhotoPaths.add(pi.getDir());
            }

            // Redraws the grid so each cell's check mark follows the new flags.
            mPhotoAdapter.notifyDataSetChanged();
        }
    }

    private void endPickPhotos()
    {
        if (mSelectedPhotoPaths.size() > 0)
        {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("images", mSelectedPhotoPaths);
            setResult(RESULT_OK, intent);
        }
        else
        {
            showToast("you have not picked photo!");
        }
        // When no result was set, the caller receives RESULT_CANCELED.
        finish();
    }

    /**
     * Starts this screen for one album; isSingleSelected chooses between single and multi mode.
     */
    public static void startActivityForResult(Activity activity, PhotoSystemAlbum sysAlbum, int requestCode, boolean isSingleSelected)
    {
        Intent intent = new Intent(activity, PhotoItemPickActivity.class);
        intent.putExtra(EXTRA_SERIALIZABLE_PHOTO_SYS_ALBUM, sysAlbum);
        intent.putExtra(IS_SINGLE_SELECTED_TYPE, isSingleSelected);
        activity.startActivityForResult(intent, requestCode);
    }
}
