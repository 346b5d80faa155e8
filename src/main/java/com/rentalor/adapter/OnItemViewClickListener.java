package com.rentalor.adapter;

import android.view.View;

/**
 * Callback method to be invoked when an item in this AdapterView has been clicked.
 * 
 */
public interface OnItemViewClickListener {
	/**
	 * Callback method to be invoked when an item in this AdapterView has been clicked.
	 * 
	 * @param position
	 *            The position of the item
	 * @param view
	 *            The view which was clicked
	 */
	void onItemViewClick(int position, View view);
}
