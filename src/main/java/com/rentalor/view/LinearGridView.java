/*
 * Lays out adapter views as a vertical stack of horizontal rows, each holding up to mColumn items.
 * setColumn must be called before setAdapter, since the rows are built only once, when the adapter
 * is set.
 */
package com.rentalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearGridView extends LinearListView{
	/** 几列 */
	private int mColumn;
	
	public LinearGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinearGridView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setColumn(int column) {
		mColumn = column;
	}
	
	/**
	 * Set the data source for the LinearGridView.
	 * @param adapter the data source to be set
	 */
	public void setAdapter(BaseAdapter adapter){
		if(getChildCount() != 0){	//if has child view,remove all views.
			removeAllViews();
		}
		// With no column count or no adapter, the view is left empty.
		if(mColumn != 0 && adapter != null){
			//Add the rows.
			LinearLayout linearLayout = null;
			final int count = adapter.getCount();
			for(int i = 0;i < count;i++){
				// A new row starts every mColumn items, so 7 items in 3 columns give rows of 3, 3
				// and 1.
				if(i % mColumn == 0){
					linearLayout = new LinearLayout(getContext());
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					addView(linearLayout,lp);
				}
				View view = adapter.getView(i, null, linearLayout);
				linearLayout.addView(view);
			}
		}
	}
}
