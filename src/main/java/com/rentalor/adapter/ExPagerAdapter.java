package com.rentalor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A {@link PagerAdapter} over a {@link List}, whose pages are views made by {@link #createItem}.
 * 
 * @param <T> data
 */
public abstract class ExPagerAdapter<T> extends PagerAdapter {
	private List<T> mData;
	private OnItemViewClickListener mOnItemViewClickLisn;

	public void setData(List<T> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Returns null when the position is out of range.
	 */
	public T getItem(int position) {
		if (mData == null || position < 0 || position >= mData.size())
			return null;
		return mData.get(position);
	}

	/**
	 * Create the page view at the position; it is added to the container by the adapter.
	 */
	protected abstract View createItem(ViewGroup container, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createItem(container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener lisn) {
		mOnItemViewClickLisn = lisn;
	}

	protected void callbackItemViewClick(int position, View view) {
		if (mOnItemViewClickLisn != null)
			mOnItemViewClickLisn.onItemViewClick(position, view);
	}
}
