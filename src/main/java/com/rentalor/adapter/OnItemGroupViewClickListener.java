package com.rentalor.adapter;

import android.view.View;

/**
 * Callback method to be invoked when an group item in this AdapterView has been clicked.
 * 
 */
public interface OnItemGroupViewClickListener {
	/**
	 * Callback method to be invoked when an group item in this AdapterView has been clicked.
	 * 
	 * @param groupPos
	 *            The group position
	 * @param view
	 *            The ConvertView of group view
	 */
	void onItemGroupViewClick(int groupPos, View view);
}
