/*
 * Lists map search results (PoiInfo) as rows showing each point's name and address. Each row gets
 * a background chosen by its place in the list: single, top, middle or bottom. initConvertView
 * finds the views once per row, and invalidateConvertView binds the item at mPosition and picks
 * the background from the current getCount().
 */
package com.dalnevex.teacher.adapter.personal;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dalnevex.teacher.R;

public class AdviserAddressSearchAdapter extends ExAdapter<PoiInfo>
{
	@Override
	protected ExViewHolder getViewHolder(int position)
	{
		return new ViewHolder();
	}

	private class ViewHolder extends ExViewHolderBase
	{
		private LinearLayout llLayoutRoot;
		private TextView mTvAddress;
		private TextView mTvAddressDetail;

		public ViewHolder()
		{

		}

		@Override
		public int getConvertViewRid()
		{
			return R.layout.item_adviser_address_search;
		}

		@Override
		public void initConvertView(View convertView)
		{
			// The row's root view must be a LinearLayout, or this cast throws ClassCastException.
			llLayoutRoot = (LinearLayout) convertView;

			mTvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			mTvAddressDetail = (TextView) convertView
					.findViewById(R.id.tvAddressDetail);
		}

		@Override
		public void invalidateConvertView()
		{
			PoiInfo pi = getItem(mPosition);
			mTvAddress.setText(pi.name);
			mTvAddressDetail.setText(pi.address);

			/**
			 * 动态设置item布局的背景
			 */
			int count = getCount();
			// Example with 3 rows: position 0 gets the top background, 1 the middle and 2 the
			// bottom; a list of one row gets the single background instead, which is checked
			// first.
			if (count == 1)
				llLayoutRoot
						.setBackgroundResource(R.drawable.selector_bg_item_white_single);
			else if (mPosition == 0)
				llLayoutRoot
						.setBackgroundResource(R.drawable.selector_bg_item_white_top);
			else if (mPosition == count - 1)
				llLayoutRoot
						.setBackgroundResource(R.drawable.selector_bg_item_white_btm);
			else
				llLayoutRoot
						.setBackgroundResource(R.drawable.selector_bg_item_white_mid);
		}
	}
}
