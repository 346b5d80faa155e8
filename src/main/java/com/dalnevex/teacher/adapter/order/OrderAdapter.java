/*
 * Binds each Order to a row of the item_order layout through a ViewHolder: initConvertView looks
 * up the views once and wires their listeners, and invalidateConvertView fills them for the item
 * at mPosition. The content area, the course item label and the action label all report clicks
 * through callbackOnItemViewClickListener with the same position, so a listener tells them apart
 * by the view it receives. The order state sets the state text and its color, and decides whether
 * the action label is shown.
 */
package com.dalnevex.teacher.adapter.order;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.order.Order;
import com.dalnevex.teacher.util.GwxTextUtil;

public class OrderAdapter extends ExAdapter<Order>
{
	@Override
	protected ExViewHolder getViewHolder(int position)
	{
		return new ViewHolder();
	}

	private class ViewHolder extends ExViewHolderBase
	{
		private View mRlContentDiv;
		private AsyncImageView mAivAvatar;
		private TextView mTvStudentName;
		private TextView mTvLessonTime;
		private TextView mTvCourseName;
		private TextView mTvTeachMode;
		private TextView mTvUnitPrice;
		private TextView mTvTimeStamp;
		private TextView mTvPriceDesc;
		private TextView mTvOrderState;
		private TextView mTvAction;
		private TextView tvCourseItem;

		public ViewHolder()
		{

		}

		@Override
		public int getConvertViewRid()
		{
			return R.layout.item_order;
		}

		@Override
		public void initConvertView(View convertView)
		{
			mRlContentDiv = convertView
					.findViewById(R.id.rlContentDiv);
			// Listeners read mPosition at click time, so a recycled row reports the position it
			// currently shows, not the one it had when wired.
			mRlContentDiv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					callbackOnItemViewClickListener(mPosition, v);
				}
			});

			mAivAvatar = (AsyncImageView) convertView
					.findViewById(R.id.aivAvatar);
			mAivAvatar
					.setAsyncImageListener(new AsyncImageView.AsyncImageListener()
					{
						@Override
						public Bitmap onImageLocalBitmap(
								String imageUri, Bitmap bitmap)
						{
							// Decoded avatars are turned into round bitmaps; a null bitmap passes
							// through as null.
							return bitmap == null ? null : ImageUtil
									.toRoundBitmap(bitmap);
						}
					});
			mTvStudentName = (TextView) convertView
					.findViewById(R.id.tvStudentName);
			mTvLessonTime = (TextView) convertView
					.findViewById(R.id.tvLessonTime);
			mTvCourseName = (TextView) convertView
					.findViewById(R.id.tvCourseName);
			mTvTeachMode = (TextView) convertView
					.findViewById(R.id.tvTeachMode);
			mTvUnitPrice = (TextView) convertView
					.findViewById(R.id.tvUnitPrice);
			mTvTimeStamp = (TextView) convertView
					.findViewById(R.id.tvTimeStamp);
			mTvPriceDesc = (TextView) convertView
					.findViewById(R.id.tvPriceDesc);
			mTvOrderState = (TextView) convertView
					.findViewById(R.id.tvOrderState);
			mTvAction = (TextView) convertView.findViewById(R.id.tvAction);
			tvCourseItem=(TextView)convertView.findViewById(R.id.tvCourseItem);
			
			tvCourseItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					callbackOnItemViewClickListener(mPosition,v);
				}
			});

			mTvAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					callbackOnItemViewClickListener(mPosition, v);
				}
			});
		}

		@SuppressWarnings("deprecation")
		@Override
		public void invalidateConvertView()
		{
			// Resources is taken from a view already in the row, and every format string below is
			// resolved from it.
			Resources resources = mTvStudentName.getResources();

			Order order = getItem(mPosition);
			// The avatar's layout width times height is passed as the image area to scale to, with
			// a transparent placeholder.
			mAivAvatar.setAsyncScaleImage(order.getStudentAvatar(), mAivAvatar.getLayoutParams().width*mAivAvatar.getLayoutParams().height,android.R.color.transparent);
			mTvStudentName.setText(resources.getString(
					R.string.fmt_student_name, order.getStudentName()));
			mTvCourseName.setText(resources.getString(R.string.fmt_course_name,
					order.getCourseName()));
			mTvLessonTime.setText(resources.getString(R.string.fmt_last_time,
					order.getLast_hour()));
			mTvTeachMode.setText(resources.getString(R.string.fmt_package_name,
					order.getPackageName()));
			mTvUnitPrice.setText(resources.getString(R.string.fmt_unit_price,
					order.getPrice()));
			mTvTimeStamp.setText(order.getTimeText());
			// Cost hours and amount are combined into one styled price text by GwxTextUtil.
			mTvPriceDesc.setText(GwxTextUtil.getOrderPriceDescStyle(resources,
					order.getCostHour(), order.getAmount()));
			// 0 unpaid, 1 paid, 2 in lesson, 3 done, 4 cancelling, 5 cancelled
			int state = order.getState();
			
			ViewUtil.showView(mTvOrderState);
			// Comparing against the literal first means a null recommend flag counts as not
			// recommended and hides the course item.
			if(!"1".equals(order.getIs_recommend())){
				ViewUtil.hideView(tvCourseItem);
			}else{
				ViewUtil.showView(tvCourseItem);
			}
			
			// Only the waiting-for-lesson state and a cancellation started by the student show the
			// action label; every other branch sets it to gone.
			if (state == Order.STATE_WAIT_PAY)
			{
				mTvOrderState.setText(R.string.wait_pay);
				mTvOrderState.setTextColor(0xffde1e1e);
				ViewUtil.goneView(mTvAction);
			}
			else if (state == Order.STATE_WAIT_LESSON)
			{
				mTvOrderState.setText(R.string.wait_lesson);
				mTvOrderState.setTextColor(0xff4cd7ff);
				mTvAction.setText(R.string.lesson_start);
				mTvAction.setTextColor(0xffffffff);
				ViewUtil.showView(mTvAction);
			}
			else if (state == Order.STATE_LESSONING)
			{
				mTvOrderState.setText(R.string.doing_lesson);
				mTvOrderState.setTextColor(0xff4cd7ff);
				ViewUtil.goneView(mTvAction);
			}
			else if (state == Order.STATE_ALREADY_COMPLETED)
			{
				mTvOrderState.setTextColor(0xffaaaaaa);
				// Completed orders share one color and differ only in text, by whether a comment
				// exists.
				if (order.isComment())
				{
					mTvOrderState.setText(R.string.alreay_complted_commented);
				}
				else
				{
					mTvOrderState.setText(R.string.alreay_complted_uncomment);
				}
				ViewUtil.goneView(mTvAction);
			}
			else if (state == Order.STATE_WAIT_CANCEL)
			{
				mTvOrderState.setText(R.string.wait_cancel);
				mTvOrderState.setTextColor(0xffaaaaaa);
				// Only a cancel started by the student offers a confirm action; other cancel types
				// show no action.
				if (order.getCancelType() == Order.CANCEL_TYPE_FROM_STUDENT)
				{
					mTvAction.setText(R.string.confirm_cancel);
					mTvAction.setTextColor(0xffffffff);
					ViewUtil.showView(mTvAction);
				}
				else
				{
					ViewUtil.goneView(mTvAction);
				}
			}
			else if (state == Order.STATE_ALREADY_CANCEL)
			{
				mTvOrderState.setText(R.string.alreay_cancel);
				mTvOrderState.setTextColor(0xffaaaaaa);
				ViewUtil.goneView(mTvAction);
			}
			else
			{
				// Any state outside the listed ones hides the state text and removes the action
				// label.
				ViewUtil.hideView(mTvOrderState);
				ViewUtil.goneView(mTvAction);
			}
		}
	}
}
