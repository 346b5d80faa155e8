/*
 * Lets the user pick a photo album, then hands off to PhotoItemPickActivity. initData queries
 * MediaStore once and groups the images by folder, and the list shows those albums. A tap starts
 * the item picker for the chosen album, passing the single-select flag through. When the item
 * picker returns RESULT_OK, its result Intent becomes this screen's result unchanged and the
 * screen closes. A cancel leaves the album list open.
 */
package com.dalnevex.teacher.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 系统相册列表：按目录分组列出 MediaStore 中的图片，点选一个相册后进入 PhotoItemPickActivity，
 * 把其选图结果（"images"）原样返回给调用方。
 */
public class PhotoAlbumPickActivity extends GwxActivity
{
    private static final String IS_SINGLE_SELECTED_TYPE = "is_single";
    private static final int REQUEST_CODE_PHOTO_ITEM_PICK = 1;

    private boolean isSingleSelected;
    private List<PhotoSystemAlbum> mAlbums;
    private PhotoAlbumAdapter mAlbumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_album_pick);
    }

    @Override
    protected void initData()
    {
        // Defaults to single select when the caller left the flag out.
        isSingleSelected = getIntent().getBooleanExtra(IS_SINGLE_SELECTED_TYPE, true);
        mAlbums = loadSystemAlbums();
        mAlbumAdapter = new PhotoAlbumAdapter();
        mAlbumAdapter.setData(mAlbums);
    }

    @Override
    protected void initTitleView()
    {
        addTitleMiddleTextViewWithBack("相册");
    }

    @Override
    protected void initContentView()
    {
        ListView lv = (ListView) findViewById(R.id.lvPhotoAlbum);
        lv.setAdapter(mAlbumAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                PhotoSystemAlbum album = mAlbumAdapter.getItem(position);
                // getItem returns null for an out-of-range position, and the tap is ignored in
                // that case.
                if (album != null)
                {
                    PhotoItemPickActivity.startActivityForResult(PhotoAlbumPickActivity.this, album,
                        REQUEST_CODE_PHOTO_ITEM_PICK, isSingleSelected);
                }
            }
        });
        // The empty hint shows when the query found no usable image or failed.
        if (mAlbums.isEmpty())
        {
            showView(findViewById(R.id.tvPhotoAlbumEmpty));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO_ITEM_PICK && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 按图片所在目录分组，新图片在前。
     */
    private List<PhotoSystemAlbum> loadSystemAlbums()
    {
        // A LinkedHashMap keeps albums in first-seen order. Since rows arrive newest first, albums
        // are ordered by their newest image and each album's images stay newest first. Example:
        // rows A in Camera, B in Screenshots and C in Camera give Camera [A, C] followed by
        // Screenshots [B].
        LinkedHashMap<String, PhotoSystemAlbum> albums = new LinkedHashMap<String, PhotoSystemAlbum>();
        Cursor cursor = null;
        try
        {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Column indexes 0 to 2 follow the projection order above.
                    int id = cursor.getInt(0);
                    String path = cursor.getString(1);
                    String bucket = cursor.getString(2);
                    // Rows without a file path are skipped; rows without a folder name are grouped
                    // together in one album with an empty name.
                    if (path == null)
                    {
                        continue;
                    }
                    if (bucket == null)
                    {
                        bucket = "";
                    }
                    PhotoSystemAlbum album = albums.get(bucket);
                    if (album == null)
                    {
                        album = new PhotoSystemAlbum(bucket);
                        albums.put(bucket, album);
                    }
                    album.addPhotoItem(new PhotoItem(id, path));
                }
            }
        }
        catch (Exception e)
        {
            // 没有读取权限或没有外部存储时按空相册处理
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // If the query throws partway through, the albums gathered so far are still returned.
        return new ArrayList<PhotoSystemAlbum>(albums.values());
    }

    public static void startActivityForResult(Activity activity, int requestCode, boolean isSingle)
    {
        Intent intent = new Intent(activity, PhotoAlbumPickActivity.class);
        intent.putExtra(IS_SINGLE_SELECTED_TYPE, isSingle);
        activity.startActivityForResult(intent, requestCode);
    }
}
