package com.rentalor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * A {@link BaseExpandableListAdapter} over a list of groups, whose group and child views are bound
 * by {@link ExViewGroupHolder}s and {@link ExViewChildHolder}s. The subclass supplies the children.
 * 
 * @param <G> group data
 * @param <C> child data
 */
public abstract class ExExpendAdapter<G, C> extends BaseExpandableListAdapter {
	private List<G> mGroups;

	public void setData(List<G> groups) {
		mGroups = groups;
	}

	@Override
	public int getGroupCount() {
		return mGroups == null ? 0 : mGroups.size();
	}

	/**
	 * Returns null when the position is out of range.
	 */
	@Override
	public G getGroup(int groupPosition) {
		if (mGroups == null || groupPosition < 0 || groupPosition >= mGroups.size())
			return null;
		return mGroups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public abstract C getChild(int groupPosition, int childPosition);

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExViewGroupHolder holder;
		if (convertView == null) {
			holder = getViewGroupHolder(groupPosition, isExpanded);
			convertView = LayoutInflater.from(parent.getContext()).inflate(holder.getGroupViewRid(), parent, false);
			holder.initGroupView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExViewGroupHolder) convertView.getTag();
		}
		holder.invalidateGroupView(groupPosition, isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExViewChildHolder holder;
		if (convertView == null) {
			holder = getViewChildHolder(groupPosition, childPosition, isLastChild);
			convertView = LayoutInflater.from(parent.getContext()).inflate(holder.getChildViewRid(), parent, false);
			holder.initChildView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExViewChildHolder) convertView.getTag();
		}
		holder.invalidateChildView(groupPosition, childPosition);
		return convertView;
	}

	/**
	 * Return the holder which creates and binds a group view
	 */
	protected abstract ExViewGroupHolder getViewGroupHolder(int groupPos, boolean isExpand);

	/**
	 * Return the holder which creates and binds a child view
	 */
	protected abstract ExViewChildHolder getViewChildHolder(int groupPos, int childPos, boolean isLast);
}
