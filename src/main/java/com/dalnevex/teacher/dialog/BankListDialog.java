/*
 * Dialog listing banks, each row showing a bank's icon and name through a view-holder adapter. The
 * caller sets the list and an item-click listener before the dialog is created, since
 * initContentView reads both in onDialogCreate. A click reports only the row position, so the
 * caller maps it back to its own list. With more than five banks, the root layout height is fixed
 * so the list scrolls.
 */
package com.dalnevex.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.util.DensityUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.capital.Bank;

import java.util.List;

public class BankListDialog extends BaseDialog {
	/** 列表数据源 */
	private List<Bank> mListData;
	/** 对话框Item项点击事件 */
	private OnDialogItemClickListener mOnDialogItemClickLisn;

	public BankListDialog(Context context) {
		super(context);
	}

	@Override
	protected void onDialogCreate(Bundle savedInstanceState) {
		super.onDialogCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);

		initContentView();
	}

	/**
	 * 设置列表数据源
	 * 
	 * @param listData
	 */
	public void setListData(List<Bank> listData) {
		mListData = listData;
	}

	private void initContentView() {
		// 列表长度大于5时，重新设置布局的高度
		if (mListData != null && mListData.size() > 5) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.llLayoutRoot);
			int dp52 = DensityUtil.dip2px(52f);
			int dp48 = DensityUtil.dip2px(48f);
			ll.getLayoutParams().height = (5 * dp48) + dp52 + 4;
		}

		// 标题
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(getTitleText());

		//内容
		ListView lvContent = (ListView) findViewById(R.id.lvContent);
		BankAdapter adapter = new BankAdapter();
		// Hands the list to the adapter as is; if setListData was never called, this is null.
		adapter.setData(mListData);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnDialogItemClickLisn != null) {
					// The position is an index into the list given to setListData.
					mOnDialogItemClickLisn.onDialogItemClick(BankListDialog.this, position);
				}
			}
		});
	}

	/**
	 * 设置单击事件
	 * 
	 * @param lisn
	 */
	public void setOnDialogItemClickListener(OnDialogItemClickListener lisn) {
		mOnDialogItemClickLisn = lisn;
	}

	class BankAdapter extends ExAdapter<Bank> {
		@Override
		protected ExViewHolder getViewHolder(int position) {
			return new DialogViewHolder();
		}

		private class DialogViewHolder extends ExViewHolderBase {
			ImageView ivIcon;
			TextView mTvText;

			@Override
			public int getConvertViewRid() {
				return R.layout.dialog_list_item_bank;
			}

			@Override
			public void initConvertView(View convertView) {
				ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				mTvText = (TextView) convertView.findViewById(R.id.tvText);
			}

			@Override
			public void invalidateConvertView() {
				// mPosition comes from ExViewHolderBase; the Bank's icon is used as a drawable
				// resource id.
				Bank bank = getItem(mPosition);
				ivIcon.setImageResource(bank.getIcon());
				mTvText.setText(bank.getName());
			}
		}
	}

	/**
	 * Item项点击事件
	 */
	public interface OnDialogItemClickListener {
		/**
		 * Gets the dialog and the clicked row index.
		 */
		void onDialogItemClick(Dialog dialog, int position);
	}
}
