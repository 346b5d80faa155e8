package com.rentalor.adapter;

import android.view.View;

/**
 * This class is used to be {@code ViewHolder} of the child views of {@link ExExpendAdapter}
 * 
 * It's just same as {@code ExViewGroupHolder} except maintain the childPos.  See also {@code ExViewGroupHolder}
 * 
 */
public interface ExViewChildHolder {
	/**
	 * Must be invoked for view initialization immediately. See also {@code #initChildView(View)}
	 */
	void initChildView(View view);

	/**
	 * The method will be invoked after calling {@code #initChildView(View)} and then be invoked after data changed
	 */
	void invalidateChildView(int groupPos, int childPos);

	/**
	 * Return layout id of ConvertView
	 * 
	 * @return Layout id of ConvertView
	 */
	int getChildViewRid();
}
