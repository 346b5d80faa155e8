/*
 * Binds trade records into rows that show a time stamp and a description. Each row gets a bordered
 * background whose drawable depends on where the row sits in the list.
 */
package com.dalnevex.teacher.adapter.capital;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.capital.TradeRecord;

public class TradeRecordAllAdapter extends ExAdapter<TradeRecord>{

	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}
	
	private final class ViewHolder extends ExViewHolderBase{

		TextView tvTimeStamp;
		TextView tvDesc;
		private LinearLayout mLlContentDiv;
		
		@Override
		public int getConvertViewRid() {
			return R.layout.item_trade_record_all;
		}

		@Override
		public void initConvertView(View convertView) {
			mLlContentDiv = (LinearLayout) convertView.findViewById(R.id.llContentDiv);
			tvTimeStamp = (TextView) convertView.findViewById(R.id.tvTimeStamp);
			tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
		}

		@Override
		public void invalidateConvertView() {
			TradeRecord ri = getItem(mPosition);
			tvTimeStamp.setText(ri.getTimeStamp());
			tvDesc.setText(ri.getDesc());
			// The background depends on position: a lone row and the first row take the top
			// drawable, the last row takes the bottom one and every other row the middle one. With
			// 3 records, positions 0, 1 and 2 get top, mid and btm. The single-row check comes
			// first because position 0 is then also the last position.
			if(getCount() == 1){
				mLlContentDiv.setBackgroundResource(R.drawable.bg_item_white_gray_border_top);
			}else{
				if(mPosition == 0){
					mLlContentDiv.setBackgroundResource(R.drawable.bg_item_white_gray_border_top);
				}else if(mPosition == getCount() - 1){
					mLlContentDiv.setBackgroundResource(R.drawable.bg_item_white_gray_border_btm);
				}else{
					mLlContentDiv.setBackgroundResource(R.drawable.bg_item_white_gray_border_mid);
				}
			}
		}
		
	}

}
