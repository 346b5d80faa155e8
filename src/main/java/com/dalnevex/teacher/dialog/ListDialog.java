/*
 * List dialog of plain strings whose rows show the strings directly; a click reports the row
 * position to the caller's listener. The title comes from BaseDialog's getter and can be hidden
 * through the boolean constructor. The list and listener must be set before onDialogCreate runs
 * initContentView. More than five items fix the layout height so the list scrolls.
 */
package com.dalnevex.teacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.util.DensityUtil;
import com.dalnevex.teacher.R;

import java.util.List;

public class ListDialog extends BaseDialog {
	/** 列表数据源 */
	private List<String> mListData;
	/** 对话框Item项点击事件 */
	private OnDialogItemClickListener mOnDialogItemClickLisn;

	/**
	 * Only the two-argument constructor sets this; the single-argument one keeps the title
	 * visible.
	 */
	private boolean hideTitle = false;
	
	public ListDialog(Context context) {
		super(context);
	}
	
	public ListDialog(Context context, boolean hideTitle) {
		super(context);
		this.hideTitle = hideTitle;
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
	public void setListData(List<String> listData) {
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
		
		// Uses GONE, so the hidden title takes no space.
		if (hideTitle) {
			tv.setVisibility(View.GONE);
		}
		
		//内容
		ListView lvContent = (ListView) findViewById(R.id.lvContent);
		TextAdapter adapter = new TextAdapter();
		adapter.setData(mListData);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnDialogItemClickLisn != null) {
					// The position is the index of the clicked string in the list given to
					// setListData.
					mOnDialogItemClickLisn.onDialogItemClick(ListDialog.this, position);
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

	class TextAdapter extends ExAdapter<String> {
		@Override
		protected ExViewHolder getViewHolder(int position) {
			return new DialogViewHolder();
		}

		private class DialogViewHolder extends ExViewHolderBase {
			TextView mTvText;

			@Override
			public int getConvertViewRid() {
				return R.layout.dialog_list_item;
			}

			@Override
			public void initConvertView(View convertView) {
				mTvText = (TextView) convertView.findViewById(R.id.tvText);
			}

			@Override
			public void invalidateConvertView() {
				// Shows the string at this position as is.
				mTvText.setText(getItem(mPosition));
			}
		}
	}

	/**
	 * Item项点击事件
	 */
	public interface OnDialogItemClickListener {
		void onDialogItemClick(Dialog dialog, int position);
	}
}
