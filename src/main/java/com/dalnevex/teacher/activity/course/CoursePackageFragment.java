/*
 * List fragment that shows course packages through a CoursePackageAdapter. Each onCreateView
 * builds a new adapter filled with ten generated packages and sets it as the list adapter, and
 * onViewCreated then removes the default selector and dividers. instantiate is the factory that
 * puts a package list into the fragment arguments. onAttach keeps the host activity and its
 * carousel header view.
 */
package com.dalnevex.teacher.activity.course;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.personal.CarouselContainer;
import com.dalnevex.teacher.adapter.course.CoursePackageAdapter;
import com.dalnevex.teacher.bean.course.CoursePackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoursePackageFragment extends ListFragment {
	public static String EXTRA_KEY_LIST_COURSE_PACKAGE = "CoursePackageList";

	public interface OnCoursePackageItemClickListener {
		void onCoursePackageItemClick(CoursePackage cp);
	}

	private CarouselContainer mCarousel;
	private Activity mActivity;
	private CoursePackageAdapter mAdapter;

	private ListView mLvData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast needs the host layout's carousel_header view to be a CarouselContainer; a
		// missing view gives null.
		mCarousel = (CarouselContainer) activity.findViewById(R.id.carousel_header);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run first, since it creates the adapter that setListAdapter attaches.
		initData();
		setListAdapter(mAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void initData() {
		mAdapter = new CoursePackageAdapter();
		ArrayList<CoursePackage> cps = new ArrayList<CoursePackage>();
		for (int i = 0; i < 10; i++) {
			CoursePackage cp = new CoursePackage();
			// Names are a fixed prefix followed by 1 to 10.
			cp.setName("拉萨的开发" + (i + 1));
			cps.add(cp);
		}
		mAdapter.setData(cps);
	}

	protected void initContentView() {

		// mLvData is only assigned in getContentView, so that method must have run before this
		// one.
		mLvData.setAdapter(mAdapter);
	}

	private View getContentView() {
		FrameLayout flContent = new FrameLayout(getActivity());

		mLvData = new ListView(getActivity());
		mLvData.setDividerHeight(0);
		mLvData.setDivider(null);
		mLvData.setFadingEdgeLength(0);
		mLvData.setFooterDividersEnabled(false);
		mLvData.setHeaderDividersEnabled(false);
		// A ColorDrawable of 0 is fully transparent, so pressed rows show no highlight.
		mLvData.setSelector(new ColorDrawable(0));
		mLvData.setScrollingCacheEnabled(false);

		flContent.addView(mLvData, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return flContent;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getListView works here because super.onCreateView built the standard ListFragment list.
		ListView listView = getListView();
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
	}

	public static CoursePackageFragment instantiate(Context context,
			List<CoursePackage> cps) {
		Bundle bundle = new Bundle();
		// The cast requires a Serializable list such as ArrayList; other List types throw
		// ClassCastException.
		bundle.putSerializable(EXTRA_KEY_LIST_COURSE_PACKAGE,
				(Serializable) cps);
		return (CoursePackageFragment) Fragment.instantiate(
				context, CoursePackageFragment.class.getName(), bundle);
	}
}
