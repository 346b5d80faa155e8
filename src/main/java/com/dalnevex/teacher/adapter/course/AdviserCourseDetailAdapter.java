/*
 * Drives an expandable list of knowledge groups, each holding a list of knowledge items, and
 * allows one item to be chosen. Group rows show an expand indicator and a numbered unit title.
 * Child rows show a numbered topic, lesson hours, a description and, for confirmed completed
 * items, an end time and a badge. In SELECT_MODE child rows show a check box whose clicks store
 * the chosen group and child indices in selGroup and selChild and then redraw the list. In
 * SHOW_MODE the box is gone. Both holders toggle two divider views so the spacing follows
 * expansion and the end of the list.
 */
package com.dalnevex.teacher.adapter.course;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.adapter.ExExpendAdapter;
import com.rentalor.adapter.ExViewChildHolder;
import com.rentalor.adapter.ExViewChildHolderBase;
import com.rentalor.adapter.ExViewGroupHolder;
import com.rentalor.adapter.ExViewGroupHolderBase;
import com.rentalor.util.ViewUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.bean.course.KnowledgeGroup;
import com.dalnevex.teacher.bean.course.KnowledgeItem;

import java.text.SimpleDateFormat;

public class AdviserCourseDetailAdapter extends ExExpendAdapter<KnowledgeGroup, KnowledgeItem>{
	
	/**
	 * Shared by every child row to format an item's end time as the date, two spaces, then hour
	 * and minute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	
	public static final int SELECT_MODE = 1;
	public static final int SHOW_MODE = 2;
	
	/**
	 * selGroup and selChild together mark the one selected item. A value of -1 in either means
	 * nothing is selected, which is what isSelectKnowledge checks.
	 */
	private int selGroup = -1;
	private int selChild = -1;
	/**
	 * Read only when a child holder initializes its view, so changing it affects rows initialized
	 * afterwards, not rows already built.
	 */
	private int selectState = SHOW_MODE;	
	
	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public int getSelGroup() {
		return selGroup;
	}

	public boolean isSelectKnowledge() {
		return selChild != -1 && selGroup != -1; 
	}
	
	public void setSelGroup(int selGroup) {
		this.selGroup = selGroup;
	}

	public int getSelChild() {
		return selChild;
	}

	public void setSelChild(int selChild) {
		this.selChild = selChild;
	}

	/**
	 * Any exception while reading the group's sub-list, such as a missing group or a null list, is
	 * swallowed and counts as zero children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		try {
			size = getGroup(groupPosition).getSubclass().size();
		} catch (Exception e) {
		}
		return size;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Returns null instead of throwing when the group or the index cannot be resolved.
	 */
	@Override
	public KnowledgeItem getChild(int groupPosition, int childPosition) {
		KnowledgeItem item = null;
		try {
			item = getGroup(groupPosition).getSubclass().get(childPosition);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	protected ExViewGroupHolder getViewGroupHolder(int groupPos, boolean isExpand) {
		return new GroupViewHolder();
	}

	@Override
	protected ExViewChildHolder getViewChildHolder(int groupPos, int childPos, boolean isLast) {
		return new ChildViewHolder();
	}
	
	private final class GroupViewHolder extends ExViewGroupHolderBase{
		
		ImageView ivIndicator;
		TextView tvTitle;
		View vSplit;
		View vItemSplit;
		
		@Override
		public int getGroupViewRid() {
			return R.layout.item_course_adviser_course_detail_group;
		}

		@Override
		public void initGroupView(View groupView) {
			ivIndicator = (ImageView) groupView.findViewById(R.id.ivIndicator);
			tvTitle = (TextView) groupView.findViewById(R.id.tvTitle);
			vSplit = groupView.findViewById(R.id.vSplit);
			vItemSplit = groupView.findViewById(R.id.vItemSplit);
		}

		@Override
		public void invalidateGroupView(boolean isExpanded) {
			KnowledgeGroup kg = getGroup(mGroupPos);
			ivIndicator.setSelected(isExpanded);
			tvTitle.setText(tvTitle.getContext().getString(R.string.fmt_knowledge_unit, mGroupPos + 1, kg.getName()));
			// An expanded group shows its inner divider and hides the gap below it, since its
			// children follow. A collapsed group shows the gap unless it is the last group. With 3
			// collapsed groups, groups 0 and 1 show vItemSplit and group 2 hides it.
			if(isExpanded){
				ViewUtil.showView(vSplit);
				ViewUtil.hideView(vItemSplit);
			}else{
				ViewUtil.hideView(vSplit);
				if(mGroupPos == getGroupCount() - 1){
					ViewUtil.hideView(vItemSplit);
				}else{
					ViewUtil.showView(vItemSplit);
				}
			}
		}
		
	}
	
	private final class ChildViewHolder extends ExViewChildHolderBase{

		TextView tvTitle;
		TextView tvHour;
		TextView tvDesc;
		TextView tvTimeStamp;
		View vSplit;
		View vItemSplit;
		ImageView ivStatus;
		CheckBox checkBox;
		
		@Override
		public int getChildViewRid() {
			return R.layout.item_course_adviser_course_detail_child;
		}

		@Override
		public void initChildView(View childView) {
			tvTitle = (TextView) childView.findViewById(R.id.tvTitle);
			tvHour = (TextView) childView.findViewById(R.id.tvHour);
			tvDesc = (TextView) childView.findViewById(R.id.tvDesc);
			tvTimeStamp = (TextView) childView.findViewById(R.id.tvTimeStamp);
			vSplit = childView.findViewById(R.id.vSplit);
			vItemSplit = childView.findViewById(R.id.vItemSplit);
			ivStatus = (ImageView) childView.findViewById(R.id.ivStatus);
			checkBox = (CheckBox) childView.findViewById(R.id.cbSeleted);
			
			// Only in SELECT_MODE is a tap anywhere on the row forwarded to the check box, so it
			// toggles the box the same way a tap on the box does.
			if(selectState == SHOW_MODE){
				checkBox.setVisibility(View.GONE);
			}else{
				checkBox.setVisibility(View.VISIBLE);
				childView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.findViewById(R.id.cbSeleted).performClick();
					}
				});
			}
			
			// Checking the box stores this row's positions, and unchecking resets both to -1.
			// notifyDataSetChanged then rebinds every row, so a previously checked row shows
			// unchecked and at most one item is selected.
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cbSelected = (CheckBox) v;
					if(cbSelected.isChecked()){
						selGroup = mGroupPos;
						selChild = mChildPos;
					}else{
						selGroup = -1;
						selChild = -1;
					}
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void invalidateChildView() {
			KnowledgeItem item = getChild(mGroupPos, mChildPos);
			tvTitle.setText(tvTitle.getContext().getString(R.string.fmt_knowledge_topic, mChildPos + 1, item.getName()));
			tvHour.setText(tvHour.getContext().getString(R.string.fmt_lesson_time, item.getHour()));
			tvDesc.setText(tvDesc.getContext().getString(R.string.fmt_knowledge_point, item.getDesc()));
			// The check state is set from selGroup and selChild on every bind, so the box always
			// reflects the stored selection rather than its own earlier state.
			if(selGroup == mGroupPos && selChild == mChildPos){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			
			// The end time and completed badge show only when the item is completed and its
			// is_confirm value is the string "1". Otherwise the time view is gone and emptied, and
			// the badge is hidden.
			if(item.isStatusCompleted() && "1".equals(item.getIs_confirm())){
				tvTimeStamp.setText(sdf.format(item.getEnd_time()));
				ViewUtil.showView(tvTimeStamp);
				ViewUtil.showImageView(ivStatus, R.drawable.ic_knowledge_completed);
			}else{
				ViewUtil.goneView(tvTimeStamp);
				tvTimeStamp.setText("");
				ViewUtil.hideImageView(ivStatus);
			}

			// The last child of a group hides its inner divider and shows the gap below unless its
			// group is the last. For group 1 of 3 with 4 children, child 3 shows vItemSplit and
			// children 0 to 2 show vSplit.
			if(mChildPos == getChildrenCount(mGroupPos) - 1){
				ViewUtil.hideView(vSplit);
				if(mGroupPos == getGroupCount() - 1){
					ViewUtil.hideView(vItemSplit);
				}else{
					ViewUtil.showView(vItemSplit);
				}
			}else{
				ViewUtil.showView(vSplit);
				ViewUtil.hideView(vItemSplit);
			}
		}
		
	}

}
