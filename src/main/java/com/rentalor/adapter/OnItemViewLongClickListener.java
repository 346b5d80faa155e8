package com.rentalor.adapter;

import android.view.View;

/**
 * Callback method to be invoked when an item in this AdapterView has been LongClicked.
 * 
 */
public interface OnItemViewLongClickListener {
	/**
	 * Callback method to be invoked when an item in this AdapterView has been LongClicked.
	 * 
	 * @param position
	 *            The position of the item
	 * @param view
	 *            The view which was long clicked
	 */
	void onItemViewLongClick(int position, View view);
}
