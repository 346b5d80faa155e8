/*
 * Tracks the list's scroll state so callers can tell, through isFling, when the list is flinging.
 * It calls notifyDataSetChanged whenever scrolling goes idle, and passes every scroll callback on
 * to an optional outside listener. The flag only changes if this adapter is set as the list's own
 * scroll listener. On SDKs below Honeycomb, a handler also asks for a refresh when a fling turns
 * into a touch drag.
 */
package com.rentalor.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.List;

/**
 * This adapter can display data delay while the listview is scrolling. </br>
 * Can inverse the notifyDataSetChanged synchronously.
 * 
 * @param <T> data
 */
public abstract class DelayAdapter<T> extends ExAdapter<T> implements OnScrollListener {
	private boolean mIsFling;
	private Handler mHandler;
	private OnScrollListener mOnScrollLisn;

	public DelayAdapter() {
		super();
		initHandlerBySdkVersion();
	}

	public DelayAdapter(List<T> data) {
		super(data);
		initHandlerBySdkVersion();
	}

	@SuppressLint("HandlerLeak")
	private void initHandlerBySdkVersion() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Only created below Honeycomb; elsewhere mHandler stays null and the check at the
			// touch-scroll case skips it. A Handler built with no Looper posts to the thread that
			// runs the constructor.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!mIsFling)
						notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * Judge if fling
	 * 
	 * @return true:fling
	 */
	public boolean isFling() {
		return mIsFling;
	}

	public void setOnScrollListener(OnScrollListener scrollLisn) {
		this.mOnScrollLisn = scrollLisn;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			mIsFling = false;
			notifyDataSetChanged();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			// The queued message is handled after mIsFling is cleared below, so it refreshes
			// unless a new fling has begun by then.
			if (mHandler != null && mIsFling) {
				mHandler.sendEmptyMessage(0);
			}
			mIsFling = false;
			break;
		case SCROLL_STATE_FLING:
			mIsFling = true;
			break;
		}

		// Forwarding runs after the flag update, so the outside listener already sees the new
		// isFling value.
		if (mOnScrollLisn != null)
			mOnScrollLisn.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollLisn != null)
			mOnScrollLisn.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

}
