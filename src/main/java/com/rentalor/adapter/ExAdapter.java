package com.rentalor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BaseAdapter} over a {@link List}, whose rows are bound by {@link ExViewHolder}s.
 * 
 * @param <T> data
 */
public abstract class ExAdapter<T> extends BaseAdapter {
	private List<T> mData;
	private OnItemViewClickListener mOnItemViewClickLisn;
	private OnItemViewLongClickListener mOnItemViewLongClickLisn;

	public ExAdapter() {
	}

	public ExAdapter(List<T> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Returns null when the position is out of range.
	 */
	@Override
	public T getItem(int position) {
		if (mData == null || position < 0 || position >= mData.size())
			return null;
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExViewHolder holder;
		if (convertView == null) {
			holder = getViewHolder(position);
			convertView = LayoutInflater.from(parent.getContext()).inflate(holder.getConvertViewRid(), parent, false);
			holder.initConvertView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExViewHolder) convertView.getTag();
		}
		holder.invalidateConvertView(position);
		return convertView;
	}

	/**
	 * Return the ViewHolder which creates and binds the ConvertView at the position
	 */
	protected abstract ExViewHolder getViewHolder(int position);

	/**
	 * Keeps the given list (null is allowed); call notifyDataSetChanged afterwards.
	 */
	public void setData(List<T> data) {
		mData = data;
	}

	public List<T> getData() {
		return mData;
	}

	/**
	 * Appends the items (null is ignored); works after setData(null) too.
	 */
	public void addAll(List<T> data) {
		if (data == null)
			return;
		if (mData == null)
			mData = new ArrayList<T>();
		mData.addAll(data);
	}

	public void remove(int position) {
		if (mData != null && position >= 0 && position < mData.size())
			mData.remove(position);
	}

	public void setOnItemViewClickListener(OnItemViewClickListener lisn) {
		mOnItemViewClickLisn = lisn;
	}

	public void setOnItemViewLongClickListener(OnItemViewLongClickListener lisn) {
		mOnItemViewLongClickLisn = lisn;
	}

	protected void callbackOnItemViewClickListener(int position, View view) {
		if (mOnItemViewClickLisn != null)
			mOnItemViewClickLisn.onItemViewClick(position, view);
	}

	protected void callbackOnItemViewLongClickListener(int position, View view) {
		if (mOnItemViewLongClickLisn != null)
			mOnItemViewLongClickLisn.onItemViewLongClick(position, view);
	}
}
