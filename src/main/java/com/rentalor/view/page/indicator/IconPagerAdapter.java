package com.rentalor.view.page.indicator;

/**
 * A pager adapter which gives its page indicator an icon per page.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Whether the pages loop endlessly.
	 */
	boolean isLoop();

	/**
	 * The number of real pages shown by the indicator when looping.
	 */
	int getLoopCount();
}
