/*
 * Lists map search results (PoiInfo) as plain rows of the item_map_address_search layout, showing
 * each point's name and address. initConvertView finds the two text views once per row, and
 * invalidateConvertView fills them from the item at mPosition.
 */
package com.dalnevex.teacher.adapter.personal;

import android.view.View;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dalnevex.teacher.R;

public class MapAddressSearchAdapter extends ExAdapter<PoiInfo>
{
	@Override
	protected ExViewHolder getViewHolder(int position)
	{
		return new ViewHolder();
	}

	private class ViewHolder extends ExViewHolderBase
	{
		private TextView mTvAddress;
		private TextView mTvAddressDetail;

		public ViewHolder()
		{

		}

		@Override
		public int getConvertViewRid()
		{
			return R.layout.item_map_address_search;
		}

		@Override
		public void initConvertView(View convertView)
		{
			mTvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			mTvAddressDetail = (TextView) convertView
					.findViewById(R.id.tvAddressDetail);
		}

		@Override
		public void invalidateConvertView()
		{
			// The item is read on each bind, so a recycled row shows the result at its current
			// position.
			PoiInfo pi = getItem(mPosition);
			mTvAddress.setText(pi.name);
			mTvAddressDetail.setText(pi.address);
		}
	}
}
