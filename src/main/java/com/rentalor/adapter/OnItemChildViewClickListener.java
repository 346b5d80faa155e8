package com.rentalor.adapter;

import android.view.View;

/**
 * Callback method to be invoked when an child item in this AdapterView has been clicked.
 * 
 */
public interface OnItemChildViewClickListener {
	/**
	 * Callback method to be invoked when an child item in this AdapterView has been clicked.
	 * 
	 * @param groupPos
	 *            The group position
	 * @param childPos
	 *            The child position
	 * @param view
	 *            The child view util now invoked
	 */
	void onItemChildViewClick(int groupPos, int childPos, View view);
}
