package com.rentalor.adapter;

import android.view.View;

/**
 * This class is used to be {@code ViewHolder} of {@link ExAdapter}
 * 
 */
public interface ExViewHolder {
	/**
	 * Must be invoked for view initialization immediately after the ConvertView is inflated
	 */
	void initConvertView(View convertView);

	/**
	 * The method will be invoked after calling {@code #initConvertView(View)} and then be invoked after data changed
	 */
	void invalidateConvertView(int position);

	/**
	 * Return layout id of ConvertView
	 * 
	 * @return Layout id of ConvertView
	 */
	int getConvertViewRid();
}
