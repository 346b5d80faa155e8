/*
 * ScrollView that reports every scroll to one listener and toggles a pinned copy of a header.
 * After each scroll it works out where the in-content header sits and shows the outside copy once
 * the scroll offset reaches it.
 */
package com.dalnevex.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动的 ScrollView，并支持“吸顶”视图：inScroll 滚出顶部后显示 outScroll，否则隐藏（GONE）。
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(ObservableScrollView v, int x, int y, int oldx, int oldy);
	}

	private OnScrollListener mOnScrollListener;
	private View mInScrollView;
	private View mOutScrollView;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * @param inScroll 滚动内容中的视图
	 * @param outScroll 浮在滚动区域之外的同样视图
	 */
	public void setFloatView(View inScroll, View outScroll) {
		mInScrollView = inScroll;
		mOutScrollView = outScroll;
		updateFloatView(getScrollY());
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// 先切换吸顶视图，监听器里会读取它的可见性
		updateFloatView(y);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	private void updateFloatView(int scrollY) {
		if (mInScrollView == null || mOutScrollView == null) {
			return;
		}
		// inScroll 相对于滚动内容的顶部位置
		int top = 0;
		View v = mInScrollView;
		// Adds up each ancestor's top until it reaches this view; the scroll child's own top is
		// included and taken off below. If inScroll is not inside this view, the walk stops at the
		// root.
		while (v != null && v != this) {
			top += v.getTop();
			if (!(v.getParent() instanceof View)) {
				break;
			}
			v = (View) v.getParent();
		}
		// 减去滚动内容本身（ScrollView 唯一子视图）的偏移
		if (getChildCount() > 0) {
			top -= getChildAt(0).getTop();
		}
		// With the header at 200 px, scrollY 199 hides the copy and 200 shows it; at scrollY 0 it
		// is always hidden, even for a header at the very top.
		boolean scrolledOut = scrollY > 0 && scrollY >= top;
		mOutScrollView.setVisibility(scrolledOut ? View.VISIBLE : View.GONE);
	}
}
