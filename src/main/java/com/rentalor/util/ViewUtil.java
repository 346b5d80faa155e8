/*
 * View helpers that set visibility, swap and release ImageView drawables, and build list pieces in
 * code: a bare ExpandableListView and blank spacer rows for list headers and footers. Views built
 * without an Activity use the application context from AppInfoUtil, so init must have run first.
 */
package com.rentalor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

    /**
     * True when the text is empty or only blanks.
     */
    public static boolean checkTextViewEmpty(TextView tv) {
        // A null view throws, since getText is called on it.
        return tv.getText() == null || tv.getText().toString().trim().length() == 0;
    }

    public static void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /** INVISIBLE */
    public static void hideView(View v) {
        // INVISIBLE keeps the view's space in the layout, unlike goneView.
        v.setVisibility(View.INVISIBLE);
    }

    /** GONE */
    public static void goneView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Sets the drawable (0 sets none) and shows the view.
     */
    public static void showImageView(ImageView iv, int resId) {
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the drawable and hides (INVISIBLE) the view.
     */
    public static void hideImageView(ImageView iv) {
        iv.setImageDrawable(null);
        iv.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes the drawable and recycles its bitmap when it is a BitmapDrawable.
     */
    public static void clearAndRecycleImageViewDrawable(ImageView iv) {
        Drawable d = iv.getDrawable();
        // The drawable is detached before recycling, so the view never draws a recycled bitmap.
        iv.setImageDrawable(null);
        if (d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            // Recycling frees the pixels for every holder of this bitmap, not only this view.
            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        }
    }

    /**
     * A new ExpandableListView with the id, without divider, group indicator, selector colour or
     * fading edge.
     */
    public static ExpandableListView getCleanExpandListView(Activity ctx, int id) {
        ExpandableListView elv = new ExpandableListView(ctx);
        elv.setId(id);
        elv.setDivider(null);
        elv.setChildDivider(null);
        elv.setDividerHeight(0);
        elv.setGroupIndicator(null);
        // A transparent selector and cache hint remove the default press highlight and the solid
        // fill shown while scrolling.
        elv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        elv.setCacheColorHint(Color.TRANSPARENT);
        elv.setFadingEdgeLength(0);
        elv.setVerticalFadingEdgeEnabled(false);
        return elv;
    }

    public static View inflateLayout(int layoutRes) {
        // With a null root the layout's own root layout params are not applied and the view is
        // returned unattached.
        return LayoutInflater.from(AppInfoUtil.getContext()).inflate(layoutRes, null);
    }

    /**
     * A blank list header/footer, dp high.
     */
    public static View inflateSpaceViewBydp(int dp) {
        View v = new View(AppInfoUtil.getContext());
        // AbsListView.LayoutParams is the type a ListView expects for header and footer rows; e.g.
        // 10dp at density 2 is 20px.
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(dp)));
        return v;
    }

    /**
     * A list header/footer line, px high, coloured with the colour resource.
     */
    public static View inflateVertSpaceViewBypx(int px, int colorRes) {
        View v = new View(AppInfoUtil.getContext());
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, px));
        // Set as a background resource, so any drawable resource works here as well as a colour.
        v.setBackgroundResource(colorRes);
        return v;
    }
}
