/*
 * Loads a paged list into a fragment, and shows a list, a loading spinner or an empty/failed
 * image, one at a time, inside one FrameLayout. Each load is an HttpTask tagged with a negative
 * what id: cache, first page, pull refresh (plain or forced) and load more. The task callbacks
 * switch on that id to pick a handler, which updates the adapter, the current page index and the
 * visible view. Subclasses supply the tasks, paging settings, parsing and drawables, and must put
 * an ExAdapter on the list in onInitContentViews, because every result handler writes through it.
 */
package com.dalnevex.teacher.activity.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ThreadUtil;
import com.rentalor.view.Listview.XListView;
import com.dalnevex.teacher.httptask.response.GwxResponse;

import java.util.List;

public abstract class GwxBaseXListFragment<T> extends GwxFragment {

	/**
	 * Each load kind gets its own id; the response callbacks switch on it to pick a handler, and
	 * the abort calls use it to cancel one kind of load.
	 */
	protected final static int HTTP_TASK_WHAT_CACHE_REFRESH = -1;
	protected final static int HTTP_TASK_WHAT_INIT_REFRESH = -2;
	protected final static int HTTP_TASK_WHAT_PULL_REFRESH = -3;
	protected final static int HTTP_TASK_WHAT_MORE_REFRESH = -4;
	/**
	 * A forced pull shares the pull handlers but has its own id, so onHttpTaskResponse can delay
	 * only it.
	 */
	protected final static int HTTP_TASK_WHAT_PULL_FORCE_REFRESH = -5;

	/**
	 * Taken from the list's adapter in initContentView; the result handlers and view switches all
	 * read it.
	 */
	private ExAdapter<T> mAdapter;

	private XListView mXlvData;
	private ImageView mIvTip;
	private ProgressBar mPbLoading;

	private FrameLayout mFlContent;

	private int mEmptyDrawableResId;
	private int mFailedDrawableResId;

	/**
	 * The pull and load-more settings the subclass set in onInitContentViews. initContentView
	 * turns both off on the list, and invalidateXListView turns them back on from these flags once
	 * data arrives.
	 */
	private boolean mIsPullRefreshEnable;
	private boolean mIsMoreRefreshEnable;

	/**
	 * Read only when load-more is enabled; otherwise they stay 0, so every request is built with
	 * page 0 and limit 0.
	 */
	private int mPageStartIndex;
	private int mPageLimit;
	/**
	 * The last page shown; load-more asks for this plus one.
	 */
	private int mCurrentPageIndex;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are built before the first request because its callbacks show and hide them.
		setFragmentContentView(getContentView());
		executeHttpTaskOnCreate();
	}

	/**
	 * Later children draw above earlier ones, so the tip image covers the list and the spinner
	 * sits on top of both.
	 */
	private View getContentView() {
		mFlContent = new FrameLayout(getActivity());

		mXlvData = new XListView(getActivity());
		mXlvData.setDivider(null);
		mXlvData.setDividerHeight(0);
		mXlvData.setFadingEdgeLength(0);
		mXlvData.setFooterDividersEnabled(false);
		mXlvData.setHeaderDividersEnabled(false);
		mXlvData.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mXlvData.setScrollingCacheEnabled(false);

		mIvTip = new ImageView(getActivity());
		mIvTip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mPbLoading = new ProgressBar(getActivity());
		mPbLoading.setIndeterminate(true);
		mPbLoading.setProgressDrawable(getActivity().getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));

		mFlContent.addView(mXlvData, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mFlContent.addView(mIvTip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		final int pbSize = DensityUtil.dip2px(64);
		mFlContent.addView(mPbLoading, new FrameLayout.LayoutParams(pbSize, pbSize, Gravity.CENTER));
		return mFlContent;
	}

	@Override
	protected void initContentView() {
		hideView(mPbLoading);
		hideView(mIvTip);

		mIvTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap retries only while the tip shows a drawable. Passing false makes an
				// offline retry call onNetworkDisableExecuteHttpTask instead of showing the failed
				// view again.
				if (mIvTip.getDrawable() != null) {
					executeInitRefreshHttpTask(false);
				}
			}
		});

		onInitContentViews(mFlContent, mXlvData, mIvTip);

		// Once the list has headers or footers, getAdapter returns a HeaderViewListAdapter around
		// the subclass's ExAdapter, so it is unwrapped.
		if (mXlvData.getAdapter() instanceof HeaderViewListAdapter) {
			mAdapter = (ExAdapter<T>) ((HeaderViewListAdapter) mXlvData.getAdapter()).getWrappedAdapter();
		} else if (mXlvData.getAdapter() instanceof ExAdapter) {
			mAdapter = (ExAdapter<T>) mXlvData.getAdapter();
		}

		mXlvData.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh(boolean force) {
				onXListViewPullRefresh(force);
			}

			@Override
			public boolean onAutoLoadMore() {
				return onXListViewLoadMore(false);
			}

			@Override
			public boolean onManualLoadMore() {
				return onXListViewLoadMore(true);
			}
		});
		// The subclass settings are saved before both features are switched off below, so the list
		// offers neither gesture until the first data lands.
		mIsPullRefreshEnable = mXlvData.isPullRefreshEnable();
		mIsMoreRefreshEnable = mXlvData.isPullLoadEnable();
		if (mIsMoreRefreshEnable) {
			mPageStartIndex = getPageStartIndex();
			mPageLimit = getPageLimit();
		}
		mEmptyDrawableResId = getEmptyDrawableResId();
		mFailedDrawableResId = getFailedDrawableResId();

		mXlvData.setPullRefreshEnable(false);
		mXlvData.setPullLoadEnable(false);
	}

	protected abstract void onInitContentViews(FrameLayout flContent, XListView xlvData, ImageView ivTip);

	/**
	 * With isFromOnCreate set to true, an offline start goes straight to the failed view.
	 */
	private void executeHttpTaskOnCreate() {
		if (isAutoExecuteHttpTaskOnCreate()) {
			if (isLoadCache()) {
				executeCacheHttpTask();
			} else {
				executeInitRefreshHttpTask(true);
			}
		}
	}

	protected abstract boolean isAutoExecuteHttpTaskOnCreate();

	protected abstract boolean isLoadCache();

	protected abstract boolean isAutoRefreshOnCacheLoaded();

	protected abstract HttpTask getCacheRefreshHttpTask();

	protected abstract HttpTask getInitRefreshHttpTask(int pageIndex, int pageLimit);

	protected abstract HttpTask getPullRefreshHttpTask(int pageIndex, int pageLimit);

	protected abstract HttpTask getMoreRefreshHttpTask(int pageIndex, int pageLimit);

	protected abstract int getPageStartIndex();

	protected abstract int getPageLimit();

	protected abstract int getEmptyDrawableResId();

	protected abstract int getFailedDrawableResId();

	/**
	 * Cancels the init, pull and load-more tasks, then starts the cache load.
	 */
	protected void executeCacheHttpTask() {
		final HttpTask ht = getCacheRefreshHttpTask();
		if (ht != null) {
			abortHttpTask(HTTP_TASK_WHAT_INIT_REFRESH);
			abortHttpTask(HTTP_TASK_WHAT_PULL_REFRESH);
			abortHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
			executeHttpTask(HTTP_TASK_WHAT_CACHE_REFRESH, getCacheRefreshHttpTask());
		}
	}

	/**
	 * Online, it asks for the first page and cancels every other kind of load. Offline, it shows
	 * the failed view on create; on a tap retry it only calls the hook.
	 */
	protected void executeInitRefreshHttpTask(boolean isFromOnCreate) {
		if (DeviceUtil.isNetworkEnable()) {
			final HttpTask ht = getInitRefreshHttpTask(mPageStartIndex, mPageLimit);
			if (ht != null) {
				abortHttpTask(HTTP_TASK_WHAT_CACHE_REFRESH);
				abortHttpTask(HTTP_TASK_WHAT_PULL_REFRESH);
				abortHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
				executeHttpTask(HTTP_TASK_WHAT_INIT_REFRESH, ht);
			}
		} else if (isFromOnCreate) {
			switchFailedView();
		} else {
			onNetworkDisableExecuteHttpTask(HTTP_TASK_WHAT_INIT_REFRESH);
		}
	}

	/**
	 * A pull cancels only load-more, so a running init or cache load goes on. Forced refreshes use
	 * their own id so their response gets the 500 ms delay.
	 */
	private void onXListViewPullRefresh(boolean isForceRefresh) {
		if (DeviceUtil.isNetworkEnable()) {
			final HttpTask ht = getPullRefreshHttpTask(mPageStartIndex, mPageLimit);
			if (ht != null) {
				abortHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
				executeHttpTask(isForceRefresh ? HTTP_TASK_WHAT_PULL_FORCE_REFRESH : HTTP_TASK_WHAT_PULL_REFRESH, ht);
			}
		} else {
			onNetworkDisableExecuteHttpTask(isForceRefresh ? HTTP_TASK_WHAT_PULL_FORCE_REFRESH
					: HTTP_TASK_WHAT_PULL_REFRESH);
			mXlvData.stopRefresh();
		}
	}

	/**
	 * The result goes back to the XListView. It is true whenever the network is up, even if the
	 * subclass returns no task. Offline, an automatic load fails quietly and a manual one calls
	 * the hook. Example: after page 2 is shown, this requests page 3.
	 */
	private boolean onXListViewLoadMore(boolean isManual) {
		boolean result = false;
		if (DeviceUtil.isNetworkEnable()) {
			final HttpTask ht = getMoreRefreshHttpTask(mCurrentPageIndex + 1, mPageLimit);
			if (ht != null) {
				abortHttpTask(HTTP_TASK_WHAT_PULL_REFRESH);
				abortHttpTask(HTTP_TASK_WHAT_PULL_FORCE_REFRESH);
				executeHttpTask(HTTP_TASK_WHAT_MORE_REFRESH, ht);
			}
			result = true;
		} else {
			if (isManual) {
				onNetworkDisableExecuteHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
			}
		}
		return result;
	}

	/**
	 * Only the init and cache loads show the full spinner, which also hides the list and empties
	 * it. Pull and load-more use the list's own indicators.
	 */
	@Override
	public void onHttpTaskPre(int what) {
		switch (what) {
		case HTTP_TASK_WHAT_INIT_REFRESH:
		case HTTP_TASK_WHAT_CACHE_REFRESH:
			switchLoadingView();
			break;
		}
	}

	@Override
	public Object onHttpTaskResponse(int what, String orgResponse) {
		switch (what) {
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			// A forced refresh waits 500 ms before its response is parsed.
			ThreadUtil.sleep(500);
			break;
		}
		return onHttpTaskResponseParse(what, orgResponse);
	}

	/**
	 * Only successful init and pull responses, forced or not, are cached; cache and load-more
	 * results are not.
	 */
	@Override
	public boolean onHttpTaskSaveCache(int what, Object response) {
		boolean isSaveCache = false;
		switch (what) {
		case HTTP_TASK_WHAT_INIT_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
		case HTTP_TASK_WHAT_PULL_REFRESH:
			GwxResponse<T> resp = (GwxResponse<T>) response;
			if (resp != null) {
				isSaveCache = resp.isSuccess();
			}
			break;
		}
		return isSaveCache;
	}

	@Override
	public void onHttpTaskSuccess(int what, Object response) {
		final GwxResponse<T> resp = (GwxResponse<T>) response;
		switch (what) {
		case HTTP_TASK_WHAT_INIT_REFRESH:
			onHttpTaskInitRefreshSuccess(resp);
			break;
		case HTTP_TASK_WHAT_CACHE_REFRESH:
			onHttpTaskCacheRefreshSuccess(resp);
			break;
		case HTTP_TASK_WHAT_MORE_REFRESH:
			onHttpTaskLoadMoreSuccess(resp);
			break;
		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			onHttpTaskPullRefreshSuccess(what, resp);
			break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int errorCode) {
		switch (what) {
		case HTTP_TASK_WHAT_INIT_REFRESH:
			onHttpTaskInitRefreshFailed(errorCode);
			break;
		case HTTP_TASK_WHAT_CACHE_REFRESH:
			onHttpTaskCacheRefreshFailed(errorCode);
			break;
		case HTTP_TASK_WHAT_MORE_REFRESH:
			onHttpTaskLoadMoreFailed(errorCode);
			break;
		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			onHttpTaskPullRefreshFailed(what, errorCode);
			break;
		}
	}

	/**
	 * An aborted pull or load-more must end the list's indicator, since no success or failure
	 * callback follows. This is skipped while the activity is finishing. Init and cache aborts
	 * leave the views as they are.
	 */
	@Override
	public void onHttpTaskAborted(int what) {
		if (!isActivityFinishing()) {
			switch (what) {
			case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			case HTTP_TASK_WHAT_PULL_REFRESH:
				mXlvData.stopRefresh();
				break;
			case HTTP_TASK_WHAT_MORE_REFRESH:
				mXlvData.stopLoadMore();
				break;
			}
		}
	}

	/**
	 * Fills the list from the cache and resets the page to the start. If the list is empty and
	 * auto refresh is allowed, it loads the first page from the network; otherwise it shows the
	 * empty view. If the list has items, it shows them and posts a forced refresh to the list's
	 * message queue.
	 */
	private void onHttpTaskCacheRefreshSuccess(GwxResponse<T> resp) {
		if (resp.isSuccess()) {
			invalidateXListView((List<T>) resp.getData(), false);
			setCurrentPageIndex(mPageStartIndex);
			onXListViewRefreshSuccess(HTTP_TASK_WHAT_CACHE_REFRESH, resp);
			if (mAdapter.isEmpty()) {
				if (isAutoRefreshOnCacheLoaded() && DeviceUtil.isNetworkEnable()) {
					executeHttpTask(HTTP_TASK_WHAT_INIT_REFRESH,
							getInitRefreshHttpTask(mCurrentPageIndex, mPageLimit));
				} else {
					switchEmptyView();
				}
			} else {
				switchListView();
				if (isAutoRefreshOnCacheLoaded() && DeviceUtil.isNetworkEnable()) {
					mXlvData.post(new Runnable() {

						@Override
						public void run() {
							if (!isActivityFinishing()) {
								mXlvData.ForceRefresh();
							}
						}
					});
				}
			}
		} else {
			// A response that is not a success is handled as a failure with error code 8.
			onHttpTaskCacheRefreshFailed(8);
		}
	}

	/**
	 * If auto refresh is on and the network is up, a failed cache load falls back to a network
	 * first page; otherwise it shows the failed view.
	 */
	private void onHttpTaskCacheRefreshFailed(int errorCode) {
		onXListViewRefreshFailed(HTTP_TASK_WHAT_CACHE_REFRESH, errorCode);
		if (isAutoRefreshOnCacheLoaded() && DeviceUtil.isNetworkEnable()) {
			executeHttpTask(HTTP_TASK_WHAT_INIT_REFRESH, getInitRefreshHttpTask(mPageStartIndex, mPageLimit));
		} else {
			switchFailedView();
		}
	}

	/**
	 * Replaces the list with the first page and resets the page index. It then picks the empty or
	 * list view from the adapter's new contents.
	 */
	private void onHttpTaskInitRefreshSuccess(GwxResponse<T> resp) {
		if (resp != null && resp.isSuccess()) {
			invalidateXListView((List<T>) resp.getData(), false);
			setCurrentPageIndex(mPageStartIndex);
			onXListViewRefreshSuccess(HTTP_TASK_WHAT_INIT_REFRESH, resp);
			if (mAdapter.isEmpty()) {
				switchEmptyView();
			} else {
				switchListView();
			}
		} else {
			onHttpTaskInitRefreshFailed(8);
		}
	}

	private void onHttpTaskInitRefreshFailed(int errorCode) {
		onXListViewRefreshFailed(HTTP_TASK_WHAT_INIT_REFRESH, errorCode);
		switchFailedView();
	}

	/**
	 * A pull also replaces the list, so the list goes back to the first page and the page index is
	 * reset.
	 */
	private void onHttpTaskPullRefreshSuccess(int what, GwxResponse<T> resp) {
		if (resp.isSuccess()) {
			invalidateXListView((List<T>) resp.getData(), false);
			setCurrentPageIndex(mPageStartIndex);
			onXListViewRefreshSuccess(what, resp);
			if (mAdapter.isEmpty()) {
				switchEmptyView();
			} else {
				switchListView();
			}
			mXlvData.stopRefresh();
		} else {
			onHttpTaskPullRefreshFailed(what, 8);
		}
	}

	/**
	 * A failed pull keeps the current list and only ends the indicator.
	 */
	private void onHttpTaskPullRefreshFailed(int what, int errorCode) {
		onXListViewRefreshFailed(what, errorCode);
		mXlvData.stopRefresh();
	}

	/**
	 * Appends the new page and moves the index forward by one page.
	 */
	private void onHttpTaskLoadMoreSuccess(GwxResponse<T> resp) {
		if (resp != null && resp.isSuccess()) {
			invalidateXListView((List<T>) resp.getData(), true);
			setCurrentPageIndex(mCurrentPageIndex + 1);
			onXListViewRefreshSuccess(HTTP_TASK_WHAT_MORE_REFRESH, resp);
			mXlvData.stopLoadMore();
		} else {
			onHttpTaskLoadMoreFailed(8);
		}
	}

	private void onHttpTaskLoadMoreFailed(int errorCode) {
		onXListViewRefreshFailed(HTTP_TASK_WHAT_MORE_REFRESH, errorCode);
		// stopLoadMoreFailed, unlike stopLoadMore, marks the footer as failed.
		mXlvData.stopLoadMoreFailed();
	}

	/**
	 * isAdd appends instead of replacing. The result also sets which list gestures are allowed.
	 */
	private void invalidateXListView(List<T> data, boolean isAdd) {
		if (isAdd) {
			mAdapter.addAll(data);
		} else {
			mAdapter.setData(data);
		}
		mAdapter.notifyDataSetChanged();

		if (isAdd) {
			// Load-more stays on only after a full page. With a limit of 10, a 7-item page turns
			// it off and a 10-item page keeps it on.
			mXlvData.setPullLoadEnable(data == null || data.size() < mPageLimit ? false : true);
		} else {
			// An empty list turns both gestures off. Otherwise each gesture is turned back on only
			// if the subclass enabled it. Load-more also needs at least one full page in the
			// adapter.
			if (mAdapter.isEmpty()) {
				mXlvData.setPullRefreshEnable(false);
				mXlvData.setPullLoadEnable(false);
			} else {
				if (mIsPullRefreshEnable) {
					mXlvData.setPullRefreshEnable(true);
				}
				if (mIsMoreRefreshEnable) {
					mXlvData.setPullLoadEnable(mAdapter.getCount() < mPageLimit ? false : true);
				}
			}
		}

	}

	private void switchLoadingView() {
		showView(mPbLoading);
		hideImageView(mIvTip);

		hideXListViewAndResetData();
	}

	private void switchListView() {
		hideView(mPbLoading);
		hideImageView(mIvTip);
		showView(mXlvData);
	}

	private void switchEmptyView() {
		hideView(mPbLoading);
		// With no empty drawable (an id of 0 or less), the empty list itself is shown.
		if (mEmptyDrawableResId > 0) {
			hideView(mXlvData);
			showImageView(mIvTip, mEmptyDrawableResId);
		} else {
			hideImageView(mIvTip);
			showView(mXlvData);
		}
	}

	/**
	 * On failure the list is hidden and emptied, so only the failure image is shown.
	 */
	private void switchFailedView() {
		hideView(mPbLoading);

		hideXListViewAndResetData();

		showImageView(mIvTip, mFailedDrawableResId);
	}

	private void hideXListViewAndResetData() {
		hideView(mXlvData);
		// The adapter is reset only when it has items, which skips needless invalidation.
		if (mAdapter.getCount() != 0) {
			mAdapter.setData(null);
			mAdapter.notifyDataSetInvalidated();
		}
	}

	protected T getListItem(int position) {
		return mAdapter.getItem(position);
	}

	private void setCurrentPageIndex(int pageIndex) {
		mCurrentPageIndex = pageIndex;
	}

	protected int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	/**
	 * Every response reaches the callbacks through this parse step, and they cast the result to
	 * GwxResponse.
	 */
	protected abstract GwxResponse<T> onHttpTaskResponseParse(int what, String orgResponse);

	/**
	 * Hooks run after each outcome. Their what argument tells the load kinds apart.
	 */
	protected void onXListViewRefreshSuccess(int what, GwxResponse<T> resp) {

	}

	protected void onXListViewRefreshFailed(int what, int errorCode) {

	}

	protected void onNetworkDisableExecuteHttpTask(int what) {

	}
}
