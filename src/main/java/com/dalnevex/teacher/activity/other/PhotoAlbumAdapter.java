/*
 * Fills each row of the album list with that album's cover thumbnail, name and photo count.
 * createConvertView inflates a row, builds its ViewHolder and stores it as the view's tag.
 * freshConvertView reads the tag back on every bind, records the row's position and loads that
 * album's data into the views. The cover listener rotates each loaded bitmap using the position
 * stored in that row's holder, so a bind must set the position before the image load starts.
 */
package com.dalnevex.teacher.activity.other;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.util.BitmapUtil;

public class PhotoAlbumAdapter extends CustomizeAdapter<PhotoSystemAlbum>
{
    /**
     * Points at the holder last created or bound; each row keeps its own holder in its tag and in
     * rowHolder.
     */
    private ViewHolder holder;

    @Override
    protected View createConvertView(final int position, ViewGroup parent)
    {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_view_photo_album, null);
        final ViewHolder rowHolder = new ViewHolder();
        holder = rowHolder;
        holder.iv = (AsyncImageView) layout.findViewById(R.id.photoalbum_item_image);
        holder.iv.setAsyncImageListener(new AsyncImageView.AsyncImageListener()
        {
            @Override
            public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap)
            {
                // Uses the position this row was last bound to (set in freshConvertView). It turns
                // the loaded cover by the degree read from the file path of that album's first photo.
                return BitmapUtil.rotateBitmap(BitmapUtil.readPictureDegree(getData().get(rowHolder.position).getBitList().get(0).getDir()), bitmap);
            }
        });
        holder.tvName = (TextView) layout.findViewById(R.id.photoalbum_item_name);
        holder.tvNum = (TextView) layout.findViewById(R.id.photoalbum_item_number);
        layout.setTag(holder);
        return layout;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent)
    {
        holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        // The cover is the thumbnail of the album's first photo, at scale 1, with the default
        // cover drawable shown until it loads.
        holder.iv.setAsyncCacheScaleImage("thumbnails://" + getData().get(position).getFirstBitmapId(), 1, R.drawable.bg_p9_cover_def_mid);
        holder.tvName.setText(getData().get(position).getName());
        holder.tvNum.setText(getContext().getString(R.string.pick_photo_list_item_count, getData().get(position).getCount()));
    }

    static class ViewHolder
    {
        AsyncImageView iv;
        TextView tvNum;
        TextView tvName;
        int position;
    }
}
