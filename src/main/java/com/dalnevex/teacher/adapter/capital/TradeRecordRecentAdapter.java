/*
 * Binds trade records into compact rows that show only the time stamp and the description, with no
 * styling that depends on position.
 */
package com.dalnevex.teacher.adapter.capital;

import android.view.View;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.capital.TradeRecord;

import java.util.ArrayList;

public class TradeRecordRecentAdapter extends ExAdapter<TradeRecord>{
	
	public TradeRecordRecentAdapter() {
		super();
	}

	/**
	 * Starts the adapter with the given records by passing them straight to the ExAdapter
	 * constructor.
	 */
	public TradeRecordRecentAdapter(ArrayList<TradeRecord> revenueInfos) {
		super(revenueInfos);
	}

	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}
	
	private final class ViewHolder extends ExViewHolderBase{

		TextView tvTimeStamp;
		TextView tvDesc;
		
		@Override
		public int getConvertViewRid() {
			return R.layout.item_trade_record_recent;
		}

		@Override
		public void initConvertView(View convertView) {
			tvTimeStamp = (TextView) convertView.findViewById(R.id.tvTimeStamp);
			tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
		}

		@Override
		public void invalidateConvertView() {
			// Each bind reads the record at the holder's current mPosition and overwrites both
			// text views, so no text from a previous record remains.
			TradeRecord ri = getItem(mPosition);
			tvTimeStamp.setText(ri.getTimeStamp());
			tvDesc.setText(ri.getDesc());
		}
		
	}

}
