/*
 * Scroll listener that keeps one tab's position in a CarouselContainer in step with the list's
 * scroll.
 */
package com.dalnevex.teacher.activity.personal;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动时带动顶部的 CarouselContainer 一起上移，最多移动其允许的滚动距离。
 */
public class BackScrollManager implements AbsListView.OnScrollListener {

	private final CarouselContainer mCarousel;
	private final int mTabIndex;

	public BackScrollManager(CarouselContainer carousel, int tabIndex) {
		mCarousel = carousel;
		mTabIndex = tabIndex;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skipped while the carousel is animating so the two motions do not fight.
		if (mCarousel == null || mCarousel.isTabCarouselIsAnimating()) {
			return;
		}
		final int allowed = mCarousel.getAllowedVerticalScrollLength();
		int y;
		View first = view.getChildAt(0);
		// Example with an allowed length of 200: a first-row top of -50 moves the carousel to -50,
		// and -300 clamps to -200. Past the first row it stays at -200, and with no child it is 0.
		if (firstVisibleItem == 0 && first != null) {
			y = Math.max(first.getTop(), -allowed);
		} else if (firstVisibleItem == 0) {
			y = 0;
		} else {
			y = -allowed;
		}
		mCarousel.moveToYCoordinate(mTabIndex, y);
	}
}
