/*
 * Binds ReceiveComment items into list rows built from the item_user_receive_comment layout.
 * getViewHolder hands out a fresh ViewHolder. That holder first looks up the row's five text views
 * in initConvertView, then fills them from the item at mPosition in invalidateConvertView. Empty
 * comments and unrecognised levels hide their view and also clear its text and icon, so a row view
 * that was filled before keeps no old content.
 */
package com.dalnevex.teacher.adapter.user;

import android.view.View;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.util.TextUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.user.ReceiveComment;

public class ReceiveCommentsAdapter extends ExAdapter<ReceiveComment> {
	
	/**
	 * Ignores position, so every row gets the same holder type.
	 */
	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}

	private class ViewHolder extends ExViewHolderBase {
		private TextView mTvUserId;
		private TextView mTvLevel;
		private TextView mTvComment;
		private TextView mTvTime;
		private TextView mTvCourseName;
				
		@Override
		public int getConvertViewRid() {
			return R.layout.item_user_receive_comment;
		}

		@Override
		public void initConvertView(View convertView) {
			mTvUserId = (TextView) convertView.findViewById(R.id.tvUserId);
			mTvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
			mTvComment = (TextView) convertView.findViewById(R.id.tvComment);
			mTvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mTvCourseName = (TextView) convertView.findViewById(R.id.tvCourseName);
		}

		@Override
		public void invalidateConvertView() {
			// mPosition comes from the base holder, and the item is looked up through the outer
			// adapter's getItem.
			ReceiveComment rc = ReceiveCommentsAdapter.this.getItem(mPosition);
			mTvUserId.setText(rc.getPhoneNum());
			
			// Hides the comment view when TextUtil reports it empty, and sets its text to null as
			// well.
			if (TextUtil.isEmpty(rc.getComment())) {
				ViewUtil.goneView(mTvComment);
				mTvComment.setText(null);
			} else {
				ViewUtil.showView(mTvComment);
				mTvComment.setText(rc.getComment());
			}
			
			mTvTime.setText(rc.getTime());
			
			// Levels 1, 2 and 3 each set a left icon and a label, e.g. level 2 shows ic_comment_b
			// with commentB. Any other value, such as 0, hides the view and clears both.
			if (rc.getLevel() == 1) {
				ViewUtil.showView(mTvLevel);
				mTvLevel.setCompoundDrawablesWithIntrinsicBounds(mTvLevel.getResources().getDrawable(R.drawable.ic_comment_a), null, null, null);
				mTvLevel.setText(R.string.commentA);
			} else if (rc.getLevel() == 2) {
				ViewUtil.showView(mTvLevel);
				mTvLevel.setCompoundDrawablesWithIntrinsicBounds(mTvLevel.getResources().getDrawable(R.drawable.ic_comment_b), null, null, null);
				mTvLevel.setText(R.string.commentB);
			} else if (rc.getLevel() == 3) {
				ViewUtil.showView(mTvLevel);
				mTvLevel.setCompoundDrawablesWithIntrinsicBounds(mTvLevel.getResources().getDrawable(R.drawable.ic_comment_c), null, null, null);
				mTvLevel.setText(R.string.commentC);
			} else {
				ViewUtil.goneView(mTvLevel);
				mTvLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				mTvLevel.setText(null);
			}
			
			mTvCourseName.setText(rc.getCourseName());
		}
	}

}
