/*
 * Pages a list of Banner items as full-size images. Once there are two or more banners, it reports
 * a huge virtual count so a pager can scroll endlessly. createItem maps each virtual position back
 * to a real index by modulo, then builds an image layer with a transparent click layer over it and
 * reports clicks with that real index. setAdvertCoverSize should be called before pages are built,
 * because the cover area it stores sizes each image load.
 */
package com.dalnevex.teacher.adapter.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentalor.adapter.ExPagerAdapter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.view.page.indicator.IconPagerAdapter;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.common.Banner;

public class BannerPageAdapter extends ExPagerAdapter<Banner> implements IconPagerAdapter
{
	private int coverWidth;
	private int coverHeight;

	public void setAdvertCoverSize(int coverWidth, int coverHeight)
	{
		this.coverWidth = coverWidth;
		this.coverHeight = coverHeight;
	}

	@Override
	public int getCount()
	{
		// With 0 or 1 banners the real count is returned, so a lone banner does not loop; with 2
		// or more, Integer.MAX_VALUE pages are reported.
		return super.getCount() < 2 ? super.getCount() : Integer
				.MAX_VALUE;
	}

	@Override
	protected View createItem(ViewGroup container, int position)
	{
		// Example: with 3 banners, virtual position 7 gives 7 % 3 = 1, the second banner.
		final int modPos = position % super.getCount();
		Banner banner = getItem(modPos);
		// A null item falls back to an empty Banner, so the page is still built instead of failing
		// on banner.getPhoto().
		if (banner == null)
		{
			banner = new Banner();
		}

		FrameLayout convertView = new FrameLayout(container.getContext());
		AsyncImageView aivCover = new AsyncImageView(container.getContext());
		aivCover.setRemoveCacheOnDetachedFromWindow(false);
		aivCover.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		convertView.addView(aivCover, coverParams);
		// This view is added after the image, so it sits on top and takes every tap on the page.
		View vClicker = new View(container.getContext());
		FrameLayout.LayoutParams clickerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		convertView.addView(vClicker, clickerParams);
		// The cover width times height is passed as an area, e.g. 720 x 300 gives 216000; both
		// stay 0 until setAdvertCoverSize is called.
		aivCover.setAsyncCacheScaleImage(banner.getPhoto(), coverWidth
				* coverHeight, R.drawable.bg_banner_def);

		vClicker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callbackItemViewClick(modPos, v);
			}
		});
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getIconResId(int index)
	{
		return R.drawable.selector_indicator_round;
	}

	@Override
	public boolean isLoop()
	{
		return true;
	}

	@Override
	public int getLoopCount()
	{
		// Gives the real banner count, unlike getCount, which may be Integer.MAX_VALUE.
		return super.getCount();
	}

}
