/*
 * Binds course types into rows that fade in one after another. Each bind hides the row and
 * schedules the holder itself, which is a Runnable, to reveal it after a delay that grows with the
 * position. Type 1 shows a remote icon and its name, type 3 shows a built-in icon and the custom
 * label, and any other type shows an empty row.
 */
package com.dalnevex.teacher.adapter.course;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.course.CourseType;

public class CourseTypeAdapter extends ExAdapter<CourseType>{
	
	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}

	private class ViewHolder extends ExViewHolderBase implements Runnable{

		private AlphaAnimation mAlphaAnim;
		private LinearLayout mLlLayoutRoot;
		private TextView mTvCourseName;
		private AsyncImageView mAivCourseTypeIcon;
		private int iconPixels;
		
		@Override
		public int getConvertViewRid() {
			return R.layout.item_course_type;
		}

		@Override
		public void initConvertView(View convertView) {
			mLlLayoutRoot = (LinearLayout) convertView.findViewById(R.id.llLayoutRoot);
			mLlLayoutRoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callbackOnItemViewClickListener(mPosition, v);
				}
			});
			mAivCourseTypeIcon = (AsyncImageView) convertView.findViewById(R.id.aivCourseTypeIcon);
			mTvCourseName = (TextView) convertView.findViewById(R.id.tvCourseName);
			// The icon's laid-out width times its height, computed once and passed to
			// setAsyncCacheScaleImage on each load.
			iconPixels = mAivCourseTypeIcon.getLayoutParams().width * mAivCourseTypeIcon.getLayoutParams().height;
			mAlphaAnim = new AlphaAnimation(0, 1);
			mAlphaAnim.setDuration(500);
		}

		@Override
		public void invalidateConvertView() {
			CourseType ct = getItem(mPosition);
			if(ct.getType() == 1){
				mAivCourseTypeIcon.setAsyncCacheScaleImage(ct.getImageUri(), iconPixels, R.drawable.ic_course_type_def_round);
				mTvCourseName.setText(ct.getName());
			}else if(ct.getType() == 3){
				mAivCourseTypeIcon.setAsyncCacheScaleImage("resource://2130837737", iconPixels, R.drawable.ic_course_type_def_round);
				mTvCourseName.setText(R.string.custom);
			}else{
				mAivCourseTypeIcon.clearAsyncImage(true);
				mTvCourseName.setText("");
			}
			// The row is hidden, its animation stopped and any pending reveal by this holder
			// removed first. This way a run scheduled by an earlier bind cannot show the row on
			// its old timing.
			ViewUtil.hideView(mLlLayoutRoot);
			mLlLayoutRoot.clearAnimation();
			mLlLayoutRoot.removeCallbacks(this);
			// The delay is 100 ms times the position plus one, so position 0 waits 100 ms and
			// position 4 waits 500 ms. The first branch yields the same value the formula would.
			if(mPosition == 0){
				mLlLayoutRoot.postDelayed(this, 100);
			}else{
				mLlLayoutRoot.postDelayed(this, 100 * (mPosition + 1));
			}
		}
		
		@Override
		public void run() {
			ViewUtil.showView(mLlLayoutRoot);
			mLlLayoutRoot.startAnimation(mAlphaAnim);
		}
		
	}

}
