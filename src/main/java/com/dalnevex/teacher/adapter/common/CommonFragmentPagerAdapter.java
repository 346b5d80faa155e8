/*
 * FragmentPagerAdapter built from fragment classes and argument Bundles added at runtime. Three
 * parallel lists share one index per page. The cache list remembers the fragment actually
 * attached, so getItem hands back the live page.
 */
package com.dalnevex.teacher.adapter.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的 Fragment 分页适配器。每页的 Fragment 只创建一次，getItem 返回的就是显示中的那个实例，
 * 调用方可以把它强转后直接调用其方法。
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

	private final FragmentActivity mActivity;
	private final List<Class<? extends Fragment>> mClasses = new ArrayList<Class<? extends Fragment>>();
	private final List<Bundle> mArgs = new ArrayList<Bundle>();
	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	public CommonFragmentPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
	}

	/**
	 * 添加一页。args 会作为该 Fragment 的 arguments（为 null 时使用空 Bundle）。
	 */
	public void add(Class<? extends Fragment> cls, Bundle args) {
		mClasses.add(cls);
		mArgs.add(args == null ? new Bundle() : args);
		// A null slot keeps the cache list the same length as the class list until the page is
		// first built.
		mFragments.add(null);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = mFragments.get(position);
		if (f == null) {
			// Created only when the slot is empty, from the stored class name and arguments.
			f = Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArgs.get(position));
			mFragments.set(position, f);
		}
		return f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentManager 可能复用已恢复的实例，记下实际使用的那个
		Fragment f = (Fragment) super.instantiateItem(container, position);
		// After a restore, the library finds the page by tag and may never call getItem for it, so
		// this is where its slot gets filled.
		mFragments.set(position, f);
		return f;
	}
}
