/*
 * Shows a teacher's profile page as a two-row list: an invisible spacer header row, then one data
 * row with a video cover, an open-time grid, a location and three introduction sections. The data
 * row is filled from the "baseinfo" serializable in the fragment arguments, which is reread each
 * time that row is bound and again in invalidate(), which then asks the adapter to rebind. List
 * scrolling is passed to a BackScrollManager tied to the host activity's carousel header. The
 * ViewHolder caches the row's views, collects the open-time images in a fixed order, and turns
 * taps into edit, record or play screens started through the host activity.
 */
package com.dalnevex.teacher.activity.personal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.LogMgr;
import com.rentalor.util.TextUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.course.CourseVideoPlayerActivity;
import com.dalnevex.teacher.activity.more.RecordVideoActivity;
import com.dalnevex.teacher.activity.personal.BackScrollManager;
import com.dalnevex.teacher.activity.personal.CarouselContainer;
import com.dalnevex.teacher.activity.personal.EditIntroduceActivity;
import com.dalnevex.teacher.activity.personal.EditIntroducePhotosActivity;
import com.dalnevex.teacher.activity.personal.EditLocationActivity;
import com.dalnevex.teacher.activity.personal.EditOpenTimeActivity;
import com.dalnevex.teacher.bean.personal.PersonalInfo;
import com.dalnevex.teacher.umeng.UmengAgent;
import com.dalnevex.teacher.umeng.UmengEvent;

import java.util.ArrayList;
import java.util.List;

public class JNDAboutLFragment extends ListFragment implements UmengEvent {

	/**
	 * The activity this instance is attached to. The adapter and holder use it to inflate rows
	 * and to start the edit screens.
	 */
	private Activity mActivity;
	/**
	 * Found in the host activity's layout during onAttach, so that layout must already contain
	 * R.id.carousel_header at that point; initListView hands it to the scroll listener.
	 */
	private CarouselContainer mCarousel;
	
	/**
	 * Null until the data row is first bound or invalidate() runs; the holder's click handlers
	 * read this field and do nothing until it is set.
	 */
	public PersonalInfo mPersonalInfo = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mCarousel = (CarouselContainer) activity.findViewById(R.id.carousel_header);	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs before super.onViewCreated, which works because getListView only needs the view
		// that onCreateView already returned.
		initListView();
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initListView() {
		ListView listView = getListView();
		listView.setOnScrollListener(new BackScrollManager(mCarousel, 0));
		// A transparent selector and no divider mean tapping the big data row shows no highlight
		// and no separator line is drawn under the spacer.
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		setListAdapter(new CarouselListAdapter());
	}
		
	class CarouselListAdapter extends BaseAdapter {			
		private final View mHeader;
		private static final int VIEW_TYPE_COUNT = 2;
		private static final int ITEM_VIEW_TYPE_HEADER = 0;
		private static final int ITEM_VIEW_TYPE_DATA = 1;

		public CarouselListAdapter() {
			// Inflated once and returned for position 0 on every call. INVISIBLE keeps its layout
			// space while drawing nothing, so the data row starts below that space.
			mHeader = LayoutInflater.from(mActivity).inflate(R.layout.carousel_header, null);
			mHeader.setVisibility(View.INVISIBLE);		
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public int getCount() {
			// One spacer row plus one data row.
			return 1+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Gives the spacer id -1 and the data row id 0; these never change, which matches
			// hasStableIds() returning true.
			return position == 0 ? -1 : position - 1;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Two view types keep the ListView from passing the spacer as convertView for the data
			// row, so the getTag cast below always finds a ViewHolder.
			return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_DATA;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return mHeader;
			} else {
				ViewHolder holder = null;
				if (convertView == null) {					
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.act_person_fragment_base, null);					
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Throws if the fragment was created without arguments. Rereading here picks up
				// whatever object is in the bundle at bind time.
				mPersonalInfo = (PersonalInfo) getArguments().getSerializable("baseinfo");
				holder.fillData(mPersonalInfo);
				return convertView;
			}
		}
	}
	
	/**
	 * Rereads the info and rebinds the row; before initListView has set the adapter, only the
	 * field is updated.
	 */
	public void invalidate() {
		
		mPersonalInfo = (PersonalInfo) getArguments().getSerializable("baseinfo");
		
		if(getListAdapter()!=null)
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}

	private final class ViewHolder implements View.OnClickListener{
		
		// video
		private TextView tvVideoTitle;
		private AsyncImageView avVideo;
		private ImageView ivVideoPlay;
		private View view_shadow;
		/**
		 * Pixel count of a full-width cover at a 1.83 aspect ratio, passed to the image loader. On
		 * a 1080 px wide screen: height (int)(1080 / 1.83) = 590, so 1080 × 590 = 637200.
		 */
		private int videoPixls;
		private TextView tvAddress;
		private TextView tvTravelTime;
		// open time
		private View viewOpentime;
		private TextView tvExperience;
		private TextView tvSuccess;
		private TextView tvOther;
		
		/**
		 * Morning images come first, then afternoon, then night, in child order. A position in
		 * this list is the number used in the schedule string, so with 7 morning slots the first
		 * afternoon slot is 7.
		 */
		private List<ImageView> listAll = new ArrayList<ImageView>();
		
		public ViewHolder(View convertView) {			
			tvVideoTitle = (TextView) convertView.findViewById(R.id.tvVideoName);
			avVideo =  (AsyncImageView) convertView.findViewById(R.id.aivVideoCover);
			ivVideoPlay = (ImageView) convertView.findViewById(R.id.ivVideoPlay);
			view_shadow = convertView.findViewById(R.id.view_shadow);
			
			tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			tvTravelTime = (TextView) convertView.findViewById(R.id.tvTravelTime);
			
			// 绑定点击事件
			tvExperience = (TextView) convertView.findViewById(R.id.tvExperience);
			tvSuccess = (TextView) convertView.findViewById(R.id.tvSuccess);
			tvOther = (TextView) convertView.findViewById(R.id.tvOther);
			
			convertView.findViewById(R.id.aivVideoCover).setOnClickListener(this);
			convertView.findViewById(R.id.viewOpentime).setOnClickListener(this);
			convertView.findViewById(R.id.llAddress).setOnClickListener(this);
			convertView.findViewById(R.id.llArea).setOnClickListener(this);
			convertView.findViewById(R.id.llExperience01).setOnClickListener(this);
			convertView.findViewById(R.id.llExperience02).setOnClickListener(this);
			convertView.findViewById(R.id.llExperience03).setOnClickListener(this);
			
			viewOpentime = convertView.findViewById(R.id.viewOpentime);
			
			LinearLayout llAm = (LinearLayout)viewOpentime.findViewById(R.id.llAm);
			LinearLayout llPm = (LinearLayout)viewOpentime.findViewById(R.id.llPm);
			LinearLayout llNg = (LinearLayout)viewOpentime.findViewById(R.id.llNg);
			  
			for(int i = 0;i<llAm.getChildCount();i++){
				
				// Only LinearLayout children count as slots, and each slot's first child must be
				// an ImageView or the cast throws.
				if(llAm.getChildAt(i) instanceof LinearLayout){
					LinearLayout llayout = (LinearLayout)llAm.getChildAt(i); 
					ImageView iv = (ImageView)llayout.getChildAt(0);
					
					listAll.add(iv);
				}
				
			}
			
			for(int i = 0;i<llPm.getChildCount();i++){
				
				if(llPm.getChildAt(i) instanceof LinearLayout){
					LinearLayout llayout = (LinearLayout)llPm.getChildAt(i); 
					ImageView iv = (ImageView)llayout.getChildAt(0);					
					listAll.add(iv);
				}
				
			}
			
			for(int i = 0;i<llNg.getChildCount();i++){
				
				if(llNg.getChildAt(i) instanceof LinearLayout){
					LinearLayout llayout = (LinearLayout)llNg.getChildAt(i); 
					ImageView iv = (ImageView)llayout.getChildAt(0);					
					listAll.add(iv);
				}
				
			}
			
			int width = DeviceUtil.getScreenWidth();
			int height = (int) (width / 1.83f);
			videoPixls = width * height;
		}
		
		@Override
		public void onClick(View v) {
			// Address and area both open the location editor; experience blocks 01, 02 and 03 open
			// the teaching experience, success and other sections.
			switch (v.getId()) {
			case R.id.aivVideoCover:
				showVideoActivity();
				break;
			case R.id.viewOpentime:
				showEditOpenTime();
				break;
			case R.id.llAddress:
			case R.id.llArea:
				showEditLocation();
				break;
			case R.id.llExperience01:
				showEditExperience();
				break;
			case R.id.llExperience02:
				showEditSuccess();
				break;
			case R.id.llExperience03:
				showEditOther();
				break;
			default:
				break;
			}			
		}
		
		/**
		 * With null info the row keeps what it showed before. Clearing every slot before
		 * refreshOpenTime matters because that method only selects; without it, slots from an
		 * earlier bind would stay on.
		 */
		private void fillData(PersonalInfo mPersonalInfo) {
			
			if(mPersonalInfo!=null){
				refreshVideo(mPersonalInfo);
				clickAllNoSelected();
				refreshOpenTime(mPersonalInfo.getSchedule());
				refreshLocation(mPersonalInfo.getAddressLocation(), mPersonalInfo.getTravelTimeStr());
				refreshExperience(mPersonalInfo);
			}
			
		}

		private void refreshVideo(PersonalInfo mPersonalInfo) {
			// Without a video the title is cleared and the play icon and shadow are removed from
			// layout.
			if (mPersonalInfo.isHaveVideo()) {
				tvVideoTitle.setText(mPersonalInfo.getVideo_title());
				ivVideoPlay.setVisibility(View.VISIBLE);
				view_shadow.setVisibility(View.VISIBLE);
				avVideo.setAsyncCacheScaleImage(mPersonalInfo.getVideo_cover(), videoPixls, R.drawable.bg_video_defalut);
			} else {
				tvVideoTitle.setText("");
				view_shadow.setVisibility(View.GONE);
				ivVideoPlay.setVisibility(View.GONE);
				avVideo.setAsyncCacheScaleImage("", videoPixls, R.drawable.bg_video_defalut);
			}
		}
		
		private void refreshLocation(String location, String timestr) {
			tvAddress.setText(location);
			tvTravelTime.setText(timestr);
		}
		
		private void refreshExperience(PersonalInfo mPersonalInfo){
			// Each of the three sections must be non-null or this throws.
			tvExperience.setText(mPersonalInfo.getExperience().getContentStr());
			tvSuccess.setText(mPersonalInfo.getSuccess().getContentStr());
			tvOther.setText(mPersonalInfo.getOther().getContentStr());			
		}
		
		private void showEditOther(){			
			if(mPersonalInfo!=null){
				// The editors are started through the host activity, so their results come back to
				// the activity's onActivityResult, not to this fragment's.
				if(mPersonalInfo.getOther().getContentIsPhoto()){
					mActivity.startActivityForResult(EditIntroducePhotosActivity.getIntent(mActivity,mPersonalInfo,mPersonalInfo.getOther()),EditIntroducePhotosActivity.REQ_EDIT_INTRODUCEPHOTOS);
				}else{
					mActivity.startActivityForResult(EditIntroduceActivity.getIntent(mActivity, mPersonalInfo,mPersonalInfo.getOther()),EditIntroduceActivity.REQ_EDIT_INTRODUCE);
				}
			}
			
		}
		
		//成功经验
		private void showEditSuccess() {
			if(mPersonalInfo!=null){
				
				// Photo-type content opens the photo editor under REQ_EDIT_INTRODUCEPHOTOS, and
				// text content opens the text editor under REQ_EDIT_INTRODUCE; both receive the
				// whole info plus the one section being edited.
				if(mPersonalInfo.getSuccess().getContentIsPhoto()){
					mActivity.startActivityForResult(EditIntroducePhotosActivity.getIntent(mActivity,mPersonalInfo,mPersonalInfo.getSuccess()),EditIntroducePhotosActivity.REQ_EDIT_INTRODUCEPHOTOS);
				}else{
					mActivity.startActivityForResult(EditIntroduceActivity.getIntent(mActivity, mPersonalInfo,mPersonalInfo.getSuccess()),EditIntroduceActivity.REQ_EDIT_INTRODUCE);
				}
			}
			
		}
		
		//教学经验
		private void showEditExperience() {
			
			// The event is logged before the null check, so taps count even when no info has been
			// loaded.
			UmengAgent.onEvent(mActivity, "clickMyResume");
			
			if(mPersonalInfo!=null){
				
				if(mPersonalInfo.getExperience().getContentIsPhoto()){
					mActivity.startActivityForResult(EditIntroducePhotosActivity.getIntent(mActivity,mPersonalInfo,mPersonalInfo.getExperience()),EditIntroducePhotosActivity.REQ_EDIT_INTRODUCEPHOTOS);
				}else{
					mActivity.startActivityForResult(EditIntroduceActivity.getIntent(mActivity, mPersonalInfo,mPersonalInfo.getExperience()),EditIntroduceActivity.REQ_EDIT_INTRODUCE);
				}
			}
			
		}

		private void showVideoActivity() {
			
			UmengAgent.onEvent(mActivity, "clickAddVideo");
			
			if (mPersonalInfo == null) {
				return;
			}
			
			// An existing video is played from its URL; otherwise the recording screen opens.
			// Neither is started for a result.
			if (mPersonalInfo.isHaveVideo()) {
				CourseVideoPlayerActivity.startActivity(mActivity, mPersonalInfo.getVideo_url());
			} else {
				RecordVideoActivity.startActivity(mActivity);
			}
		}
		
		// 出来开放时间控件
		private void showEditOpenTime() {
			if(mPersonalInfo!=null){
				// Uses getActivity() for the intent and mActivity to start it; while attached,
				// both are the same activity.
				mActivity.startActivityForResult(EditOpenTimeActivity.getIntent(getActivity(),mPersonalInfo), EditOpenTimeActivity.REQ_EDIT_OPENTIME);
			}
		}

		private void showEditLocation() {
			if(mPersonalInfo!=null){
				mActivity.startActivityForResult(EditLocationActivity.getIntent(mActivity, mPersonalInfo), EditLocationActivity.REQ_EDIT_LOCATION); 
			}
		}
		
		private void refreshOpenTime(String str){
			// The schedule is a comma-separated list of positions in listAll. For example, "0,3,8"
			// selects the first, fourth and ninth slot images. Numbers at or past listAll.size()
			// select nothing, and a token that is not a plain integer, such as " 3" with a space,
			// makes Integer.parseInt throw NumberFormatException.
			if(!TextUtil.isEmptyTrim(str)){
				String[] strs = str.split(",");				
				if(strs!=null && strs.length>0){
					for (int j = 0; j < strs.length; j++) {		
						LogMgr.i(" refreshOpenTime  time:   "+strs[j]);
						for(int i=0;i<listAll.size();i++){
							if(i==Integer.parseInt(strs[j])){
								listAll.get(i).setSelected(true);
							}
						}
					}
				}
			}
		}

		private void clickAllNoSelected() {
			 // Resets every slot so that only the current schedule shows as selected after
			 // rebinding.
			 for(int i=0;i<listAll.size();i++){
				 if(listAll.get(i)!=null)
					 listAll.get(i).setSelected(false);
			 }
		}
		
	}
	
}
