/*
 * Stores the group position in mGroupPos, then calls the one-argument invalidateGroupView, so
 * subclasses bind using that stored position.
 */
package com.rentalor.adapter;

public abstract class ExViewGroupHolderBase implements ExViewGroupHolder {
	protected int mGroupPos;

	@Override
	public void invalidateGroupView(int groupPos, boolean isExpanded) {
		mGroupPos = groupPos;
		invalidateGroupView(isExpanded);
	}

	/**
	 * Called when view will be bind data
	 */
	public abstract void invalidateGroupView(boolean isExpanded);

}
