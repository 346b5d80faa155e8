/*
 * Lays out an adapter's rows as plain children of a LinearLayout, with no recycling or scrolling
 * of its own.
 */
package com.rentalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout which shows every item of an adapter as a child, for short lists inside a
 * ScrollView. The children are made once per setAdapter call.
 */
public class LinearListView extends LinearLayout {

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the data source for the LinearListView; the old children are removed.
	 * @param adapter the data source to be set, null leaves the view empty
	 */
	public void setAdapter(BaseAdapter adapter) {
		// Old rows go first, so repeated calls replace rather than append.
		removeAllViews();
		if (adapter == null)
			return;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so the adapter builds a fresh row for every position;
			// later data changes show only after setAdapter is called again.
			addView(adapter.getView(i, null, this));
		}
	}
}
