/*
 * Binds course packages into rows showing an icon, unit price, name, lesson hours, course type
 * name and total price. Long presses on a row go to the adapter's long-click callback.
 */
package com.dalnevex.teacher.adapter.course;

import android.view.View;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.asyncimage.AsyncImageView;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.course.CoursePackage;
import com.dalnevex.teacher.util.GwxTextUtil;

public class CoursePackageAdapter extends ExAdapter<CoursePackage>{

	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}
	
	private class ViewHolder extends ExViewHolderBase{

		private TextView mTvUnitPrice;
		private TextView mTvPackageName;
		private TextView mTvLessonHour;
		private TextView mTvTotalPrice;
		private TextView mTvCourseTypeName;
		private AsyncImageView mAivIcon;
		
		@Override
		public int getConvertViewRid() {
			return R.layout.item_course_package;
		}

		@Override
		public void initConvertView(View convertView) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning true marks the long press as consumed, so the view does not also
					// deliver a normal click after it.
					callbackOnItemViewLongClickListener(mPosition, v);
					return true;
				}
			});
			mAivIcon = (AsyncImageView) convertView.findViewById(R.id.aivPackageIcon);
			mTvUnitPrice = (TextView) convertView.findViewById(R.id.tvUnitPrice);
			mTvPackageName = (TextView) convertView.findViewById(R.id.tvPackageName);
			mTvLessonHour = (TextView) convertView.findViewById(R.id.tvLessonHour);
			mTvCourseTypeName = (TextView) convertView.findViewById(R.id.tvCourseTypeName);
			mTvTotalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice);	
		}

		@Override
		public void invalidateConvertView() {
			CoursePackage cp = getItem(mPosition);
			// The icon loads asynchronously with ic_course_type_def as the default. Unit price and
			// lesson hours are filled into string-resource formats taken from the view's
			// resources.
			mAivIcon.setAsyncCacheScaleImageByLps(cp.getIcon(), R.drawable.ic_course_type_def);
			mTvUnitPrice.setText(mTvUnitPrice.getResources().getString(R.string.fmt_unit_price, cp.getUnitPrice()));
			mTvPackageName.setText(cp.getName());
			mTvLessonHour.setText(mTvLessonHour.getResources().getString(R.string.fmt_lesson_hour_package, cp.getLessonHour()));
			mTvCourseTypeName.setText(cp.getCourseTypeName());
			// The total price is turned into a String with String.valueOf before GwxTextUtil
			// formats it.
			mTvTotalPrice.setText(GwxTextUtil.getTotalPriceByPackage(mTvTotalPrice.getResources(), String.valueOf(cp.getTotalPrice())));
		}
		
	}

}
