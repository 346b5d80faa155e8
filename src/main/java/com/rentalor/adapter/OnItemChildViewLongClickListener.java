package com.rentalor.adapter;

import android.view.View;

/**
 * Callback method to be invoked when an child item in this AdapterView has been LongClicked.
 * 
 */
public interface OnItemChildViewLongClickListener {
	/**
	 * Callback method to be invoked when an child item in this AdapterView has been LongClicked.
	 * 
	 * @param groupPos
	 *            The group position
	 * @param childPos
	 *            The child position
	 * @param view
	 *            The child view
	 */
	void onItemChildViewLongClick(int groupPos, int childPos, View view);
}
