/*
 * Stores the group and child positions, then calls the no-argument invalidateChildView, so
 * subclasses bind using mGroupPos and mChildPos.
 */
package com.rentalor.adapter;

public abstract class ExViewChildHolderBase implements ExViewChildHolder {
	protected int mGroupPos, mChildPos;

	@Override
	public void invalidateChildView(int groupPos, int childPos) {
		mGroupPos = groupPos;
		mChildPos = childPos;
		invalidateChildView();
	}

	/**
	 * Called when view will be bind data
	 */
	public abstract void invalidateChildView();
}
