package com.rentalor.adapter;

import android.view.View;

/**
 * This class is used to be {@code ViewHolder} which could be referenced in {@code ViewGroup}
 * 
 * It's just same as {@code ExViewChildHolder} except maintain the groupPos.  See also {@code ExViewChildHolder}
 * 
 */
public interface ExViewGroupHolder {
	/**
	 * Must be invoked for view initialization immediately. See also {@code #initGroupView(View)}
	 */
	void initGroupView(View view);

	/**
	 * The method will be invoked after calling {@code #initGroupView(View)} and then be invoked after data changed
	 */
	void invalidateGroupView(int groupPos, boolean isExpanded);

	/**
	 * Return layout id of ConvertView
	 * 
	 * @return Layout id of ConvertView
	 */
	int getGroupViewRid();
}
