/*
 * Fills a photo grid with square thumbnail cells that show a check mark when their photo is
 * selected. Each cell is a PhotoItemView, sized once in createConvertView. freshConvertView
 * rebinds a cell to a position, copies the photo's selection flag into the check mark and starts
 * the thumbnail load. The cell's load listener rotates the bitmap by the degree read from the
 * photo file at the cell's stored position, so setPosition must run before the load starts.
 */
package com.dalnevex.teacher.activity.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.util.BitmapUtil;

public class PhotoItemAdapter extends CustomizeAdapter<PhotoItem>
{
    @Override
    protected View createConvertView(int position, ViewGroup parent)
    {
        PhotoItemView itemView = new PhotoItemView(getContext());

        // square cells, four per row
        int imageSize = (DeviceUtil.getScreenWidth() - DensityUtil.dip2px(15)) / 4;
        itemView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
        return itemView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent)
    {
        PhotoItemView itemView = (PhotoItemView) convertView;
        itemView.setPosition(position);
        itemView.setChecked((getData().get(position).isSelect()));
        itemView.getAsyncImageView().setAsyncCacheScaleImage("thumbnails://" + getData().get(position).getPhotoID(), 1, R.drawable.bg_p9_cover_def_mid);
    }

    /**
     * An inner, non-static class, so its listener can read the adapter's data list; the check
     * state lives only in mCheck and in the mark's visibility.
     */
    private class PhotoItemView extends RelativeLayout implements Checkable
    {
        private Context mContext;
        private boolean mCheck;
        private ImageView mSelect;
        private AsyncImageView mImageView;
        /**
         * The adapter position this cell is currently bound to; it is read when a thumbnail
         * finishes loading.
         */
        private int mPosition;

        public void setPosition(final int position)
        {
            mPosition = position;
        }

        public PhotoItemView(Context context)
        {
            this(context, null, 0);
        }

        public PhotoItemView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            this.mContext = context;
            LayoutInflater.from(mContext).inflate(R.layout.item_view_photo_item, this);
            mImageView = (AsyncImageView) findViewById(R.id.photo_img_view);
            mImageView.setAsyncImageListener(new AsyncImageView.AsyncImageListener()
            {
                @Override
                public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap)
                {
                    return BitmapUtil.rotateBitmap(BitmapUtil.readPictureDegree(getData().get(mPosition).getDir()), bitmap);
                }
            });
            mSelect = (ImageView) findViewById(R.id.photo_select);
        }

        @Override
        public void setChecked(final boolean checked)
        {
            mCheck = checked;
            // INVISIBLE rather than GONE keeps the mark's space in the layout.
            mSelect.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean isChecked()
        {
            return mCheck;
        }

        @Override
        public void toggle()
        {
            setChecked(!mCheck);
        }

        public AsyncImageView getAsyncImageView()
        {
            return mImageView;
        }
    }
}
