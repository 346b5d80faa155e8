package com.rentalor.adapter;

import android.view.View;

/**
 * Callback method to be invoked when an group item in this AdapterView has been LongClicked.
 * 
 */
public interface OnItemGroupViewLongClickListener {
	/**
	 * Callback method to be invoked when an group item in this AdapterView has been LongClicked.
	 * 
	 * @param groupPos
	 *            The group position
	 * @param view
	 *            The ConvertView of group view
	 */
	void onItemGroupViewLongClick(int groupPos, View view);
}
