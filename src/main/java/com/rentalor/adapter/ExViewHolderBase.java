package com.rentalor.adapter;

public abstract class ExViewHolderBase implements ExViewHolder {
	protected int mPosition;

	@Override
	public void invalidateConvertView(int position) {
		// Store the position first so the abstract invalidateConvertView() can read it.
		mPosition = position;
		invalidateConvertView();
	}

	/**
	 * Called when view will be bind data
	 */
	public abstract void invalidateConvertView();
}
