/*
 * Binds cash-account items into list rows, each showing an icon, the account name and the account
 * number, and passes row clicks to the adapter's item-click callback.
 */
package com.dalnevex.teacher.adapter.capital;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.capital.CashAccount;
import com.dalnevex.teacher.util.GwxDataUtil;

import java.util.Map;

public class CashAccountAdapter extends ExAdapter<CashAccount> {
	
	/**
	 * Maps a deposit-bank name to a drawable resource id. It is fetched once in the constructor
	 * and read on every bind.
	 */
	private Map<String, Integer> banks;
	
	public CashAccountAdapter() {
		banks = GwxDataUtil.getBankMap();
	}

	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}
	
	private final class ViewHolder extends ExViewHolderBase{

		private ImageView mIvIcon;
		private TextView mTvName;
		private TextView mTvNumber;
		
		@Override
		public int getConvertViewRid() {
			return R.layout.item_cash_account;
		}

		@Override
		public void initConvertView(View convertView) {
			mIvIcon = (ImageView) convertView.findViewById(R.id.ivAccountIcon);
			mTvName = (TextView) convertView.findViewById(R.id.btvAccountName);
			mTvNumber = (TextView) convertView.findViewById(R.id.tvAccountId);
			// The listener reads mPosition when the click happens, so it reports the position the
			// holder is bound to at that moment.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callbackOnItemViewClickListener(mPosition, v);
				}
				
			});
		}

		@Override
		public void invalidateConvertView() {
			CashAccount ca = getItem(mPosition);
			// TYPE_ZHIFUBAO accounts get a fixed icon. Any other account looks up its deposit bank
			// in banks, and a bank missing from the map clears the image so no earlier icon stays
			// on the view.
			if(ca.getType() == CashAccount.TYPE_ZHIFUBAO){
				mIvIcon.setImageResource(R.drawable.ic_bank_zhifubao);
			}else{
				Integer resId = banks.get(ca.getDepositBank());
				if(resId != null){
					mIvIcon.setImageResource(resId);
				}else{
					mIvIcon.setImageDrawable(null);
				}
			}
			mTvName.setText(ca.getName());
			mTvNumber.setText(ca.getNum());
		}
		
	}

}
