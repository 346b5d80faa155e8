/*
 * Binds adviser courses into rows showing a rounded avatar, the user name, subject, package name
 * and remaining hours. Completed or cancelled courses also get a status badge, and only the first
 * row gets a top divider.
 */
package com.dalnevex.teacher.adapter.course;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.adapter.ExViewHolder;
import com.rentalor.adapter.ExViewHolderBase;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ImageUtil;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.course.AdviserCourse;
import com.dalnevex.teacher.util.GwxTextUtil;

public class AdviserCourseMgrAdapter extends ExAdapter<AdviserCourse>{


	@Override
	protected ExViewHolder getViewHolder(int position) {
		return new ViewHolder();
	}
	
	private final class ViewHolder extends ExViewHolderBase{

		private AsyncImageView mAivAvatar;
		private TextView tvName;
		private TextView tvSubject;
		private TextView tvPackageName;
		private TextView tvLastHour;
		private View vSplitTop;
		private View vSplitBtm;
		private ImageView ivStatus;
		
		@Override
		public int getConvertViewRid() {
			return R.layout.item_course_adviser_course;
		}

		@Override
		public void initConvertView(View convertView) {
			mAivAvatar = (AsyncImageView) convertView.findViewById(R.id.aivAvatar);
			// A bitmap loaded from local storage is turned into a round bitmap before display, and
			// a null bitmap passes through as null.
			mAivAvatar.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
				
				@Override
				public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap) {
					return bitmap == null ? null : ImageUtil.toRoundBitmap(bitmap);
				}
			});
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
			tvPackageName = (TextView) convertView.findViewById(R.id.tvPackageName);
			tvLastHour = (TextView) convertView.findViewById(R.id.tvLastHour);
			vSplitTop = convertView.findViewById(R.id.vSplitTop);
			vSplitBtm = convertView.findViewById(R.id.vSplitBtm);
			ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
		}

		@Override
		public void invalidateConvertView() {
			AdviserCourse ac = getItem(mPosition);
			// ic_default_header is the fallback drawable while or if the avatar cannot be shown.
			mAivAvatar.setAsyncCacheScaleImageByLps(ac.getAvatar(), R.drawable.ic_default_header);
			tvName.setText(ac.getUsername());
			tvSubject.setText(ac.getSubject());
			tvPackageName.setText(ac.getPackages());
			// The remaining-hours text is built by GwxTextUtil from last_hour and hour.
			tvLastHour.setText(GwxTextUtil.getLastHourByAdviserCourseMgr(ac.getLast_hour(), ac.getHour()));
			// Completed is checked before cancelled, and both set the shadow background and their
			// own badge. Any other status hides the badge and removes the background, so neither
			// stays from an earlier bind.
			if(ac.isStatusCompleted()){
				ivStatus.setBackgroundResource(R.drawable.bg_course_mgr_shadow);
				ViewUtil.showImageView(ivStatus, R.drawable.ic_completed);
			}else if(ac.isStatusCancelled()){
				ivStatus.setBackgroundResource(R.drawable.bg_course_mgr_shadow);
				ViewUtil.showImageView(ivStatus, R.drawable.ic_cancelled);
			}else{
				ViewUtil.hideImageView(ivStatus);
				ivStatus.setBackgroundDrawable(null);
			}
			System.out.println("mPosition : " + mPosition);
			// Only position 0 shows vSplitTop, so there is a single divider above the first row.
			if(mPosition == 0){
				ViewUtil.showView(vSplitTop);
			}else{
				ViewUtil.hideView(vSplitTop);
			}
		}
		
	}

}
