/*
 * Runs a paged list on an XListView. A cached load, a first-page load, pull-to-refresh and
 * load-more each run as an HTTP task, told apart by a what code. onCreate builds the views in code
 * and, if the subclass allows, starts the cache or first-page task, while the XListView listener
 * starts the pull and load-more tasks. The success and failure callbacks dispatch on the what code
 * to private handlers. These handlers update the shared ExAdapter, the page counter
 * mCurrentPageIndex and the visible view. invalidateXListView then reopens pull and load-more only
 * as far as the subclass's switches and the page size allow.
 */
package com.dalnevex.teacher.activity.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.rentalor.util.ThreadUtil;
import com.rentalor.view.Listview.XListView;
import com.dalnevex.teacher.httptask.response.GwxResponse;

import java.util.List;

/**
 * 提供 "上拉刷新" 和 "下拉加载" 功能, 以所有子元素作为列表项
 */
public abstract class GwxBaseXListActivity<T> extends GwxActivity {
	// ////////////////////////////////////
	// ////////////////////////////////////
	// 定义 HttpTask 任务执行类型

	/** 缓存刷新任务 */
	protected static final int HTTP_TASK_WHAT_CACHE_REFRESH = 0x01;
	/** 初始化刷新任务 */
	protected static final int HTTP_TASK_WHAT_INIT_REFRESH = 0x02;
	/** 上拉刷新任务 */
	protected static final int HTTP_TASK_WHAT_PULL_REFRESH = 0x03;
	/** 加载更多任务 */
	protected static final int HTTP_TASK_WHAT_MORE_REFRESH = 0x04;
	/** 强制上拉刷新任务 */
	protected static final int HTTP_TASK_WHAT_PULL_FORCE_REFRESH = 0x05;

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 定义变量

	// -----content--------
	private FrameLayout mFlContent;
	/**
	 * The three views overlap in mFlContent, and each switch* method shows one of them and hides
	 * the rest.
	 */
	private XListView mXlvData;
	private ImageView mIvTip;
	private ProgressBar mPbLoading;

	// -----cache--------
	private ExAdapter<T> mAdapter;
	/** 位于活动列表的第几页 */
	private int mCurrentPageIndex;
	/** 开始页索引 */
	private int mPageStartIndex;
	/** 每页加载条目数 */
	private int mPageLimit;
	/** 上拉刷新是否开启 */
	private boolean mIsPullRefreshEnable;
	/** 加载更多是否开启 */
	private boolean mIsMoreRefreshEnable;
	/** 空数据图片 id */
	private int mEmptyDrawableResId;
	/** 失败数据图片 id */
	private int mFailedDrawableResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before any request, since an offline first load switches to the
		// failed image at once.
		setContentView(getContentView());
		executeHttpTaskOnCreate();
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下通过代码来生成 View

	private View getContentView() {
		// 1. 创建 mFlContent
		mFlContent = new FrameLayout(this);
		// 2. 创建 mXlvData
		mXlvData = new XListView(this);
		// A null divider and zero height remove the row separators, and the transparent selector
		// removes the press highlight.
		mXlvData.setDivider(null);
		mXlvData.setDividerHeight(0);
		mXlvData.setFadingEdgeLength(0);
		mXlvData.setFooterDividersEnabled(false);
		mXlvData.setHeaderDividersEnabled(false);
		mXlvData.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mXlvData.setScrollingCacheEnabled(false);
		// 3. 创建 mIvTip
		mIvTip = new ImageView(this);
		mIvTip.setScaleType(ScaleType.CENTER_INSIDE);
		// 4. 创建 mPbLoading
		mPbLoading = new ProgressBar(this);
		mPbLoading.setIndeterminate(true);
		mPbLoading.setProgressDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		// 5. 添加 mXlvData mIvTip mPbLoading
		mFlContent.addView(mXlvData, new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// The tip image covers the same area as the list and is added after it, so when shown it
		// draws over the list.
		mFlContent
				.addView(mIvTip, new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// The spinner is a square whose side is 64 passed through DensityUtil.dip2px, centred and
		// added last so it draws on top.
		int size = DensityUtil.dip2px(64);
		mFlContent.addView(mPbLoading, new FrameLayout.LayoutParams(size, size,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
		// 6. 返回 mFlContent
		return mFlContent;
	}

	/**
	 * 初始化 {@link #mFlContent} {@link #mXlvData} {@link #mIvTip} 的定制样式, 包括
	 * BACKGROUND 等设置
	 * 
	 * @param flContent
	 *            {@link #getContentView()} 返回容器
	 * @param xlvData
	 *            {@link #getContentView()} 返回数据列表
	 * @param ivTip
	 *            {@link #getContentView()} 返回提示图片
	 */
	protected abstract void onInitContentViews(FrameLayout flContent,
			XListView xlvData, ImageView ivTip);

	/**
	 * The steps run in a fixed order. First the spinner and tip are hidden and the retry tap is
	 * wired. Then the subclass styles the views and sets the adapter and switches. Finally those
	 * settings are recorded before both gestures are turned off.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initContentView() {
		// 1. 默认 mPbLoading mIvTip 隐藏
		hideView(mPbLoading);
		hideView(mIvTip);
		// 2. 设置 mIvTip 的点击事件
		mIvTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap retries whether or not an image is shown. Passing false sends an offline
				// retry to onNetworkDisableExecuteHttpTask instead of the failed view.
				executeInitRefreshHttpTask(false);
			}
		});
		// 3. 设置定制的 mXlvData mIvTip 样式
		onInitContentViews(mFlContent, mXlvData, mIvTip);

		// 4. 从 mXlvData 已设置的适配器中获取 mAdapter
		if (mXlvData.getAdapter() instanceof HeaderViewListAdapter) {
			// ListView wraps its adapter in HeaderViewListAdapter once headers or footers exist,
			// so it is unwrapped here. onInitContentViews must set an ExAdapter on the list,
			// because every load and switch step below uses mAdapter without a null check.
			mAdapter = ((ExAdapter<T>) ((HeaderViewListAdapter) mXlvData
					.getAdapter()).getWrappedAdapter());
		} else if (mXlvData.getAdapter() instanceof ExAdapter<?>) {
			mAdapter = ((ExAdapter<T>) mXlvData.getAdapter());
		}

		// 5. 设置刷新与加载更多的监听
		mXlvData.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(boolean force) {
				// The force flag selects the forced pull code, whose response parsing is delayed
				// by 500 ms.
				onXListViewPullRefresh(force);
			}

			@Override
			public boolean onAutoLoadMore() {
				// Automatic load-more passes false and manual load-more passes true. The returned
				// boolean is false when the network is down.
				return onXListViewLoadMore(false);
			}

			@Override
			public boolean onManualLoadMore() {
				return onXListViewLoadMore(true);
			}
		});

		// 6. 记录子类设置的开关及分页参数
		mIsPullRefreshEnable = mXlvData.isPullRefreshEnable();
		mIsMoreRefreshEnable = mXlvData.isPullLoadEnable();
		if (mIsMoreRefreshEnable) {
			mPageStartIndex = getPageStartIndex();
			mPageLimit = getPageLimit();
		}
		// The drawable ids are read once here, so later changes in the subclass getters have no
		// effect.
		mEmptyDrawableResId = getEmptyDrawableResId();
		mFailedDrawableResId = getFailedDrawableResId();

		// 7. 先关闭刷新与加载更多, 数据加载后再根据数据打开
		mXlvData.setPullRefreshEnable(false);
		// Both gestures stay off until data arrives, and invalidateXListView restores them from
		// the recorded switches.
		mXlvData.setPullLoadEnable(false);
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下处理 HttpTask 任务执行逻辑

	/**
	 * 是否在 activity 加载完毕时, 自动执行 {@link HttpTask} 任务发起请求, 为 false 时
	 * {@link #isLoadCache()} 的返回值将忽略
	 */
	protected abstract boolean isAutoExecuteHttpTaskOnCreate();

	/** 是否在 activity 加载完毕时执行缓存刷新任务 */
	protected abstract boolean isLoadCache();

	/** 是否在缓存数据加载完毕后自动进行初始化刷新, 当 {@link #isLoadCache()} 结果为 true 时, 此时参数才有意义 */
	protected abstract boolean isAutoRefreshOnCacheLoaded();

	/** 发起 {@link HttpTask} */
	private void executeHttpTaskOnCreate() {
		// -1. 若不需要自动发起请求则直接返回
		if (!isAutoExecuteHttpTaskOnCreate()) {
			// With auto-execute off, nothing is requested until the subclass calls
			// executeCacheHttpTask or executeInitRefreshHttpTask itself.
			return;
		}

		// 1. 是否缓存刷新
		if (isLoadCache()) {
			// On the cache path, the cache handlers decide through isAutoRefreshOnCacheLoaded
			// whether a network load follows.
			executeCacheHttpTask();
		}

		// 2. 否则就是初始化刷新
		else {
			executeInitRefreshHttpTask(true);
		}
	}

	/** 发起获取初始化缓存的 {@link HttpTask} */
	protected void executeCacheHttpTask() {
		// 1. 若缓存刷新任务不为空, 即不为 null
		HttpTask ht = getCacheRefreshHttpTask();
		// A null cache task starts nothing and leaves the views as they are. The init, pull and
		// load-more tasks are aborted first so their results do not land after the cached list.
		if (ht != null) {
			// 1.1 停止其他任务
			abortHttpTask(HTTP_TASK_WHAT_INIT_REFRESH);
			abortHttpTask(HTTP_TASK_WHAT_PULL_REFRESH);
			abortHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
			// 1.2 执行
			executeHttpTask(HTTP_TASK_WHAT_CACHE_REFRESH,
					getCacheRefreshHttpTask());
		}
	}

	/** 返回获取初始化缓存的 {@link HttpTask} */
	protected abstract HttpTask getCacheRefreshHttpTask();

	/** 发起初始化刷新的 {@link HttpTask} */
	protected void executeInitRefreshHttpTask(boolean isOnCreate) { // 1. 若网络可用
		if (DeviceUtil.isNetworkEnable()) {
			// 1.1 获取初始化刷新的任务
			HttpTask ht = getInitRefreshHttpTask(mPageStartIndex, mPageLimit);
			// 1.2 若任务不为 null
			if (ht != null) {
				// The first page is requested from mPageStartIndex. The cache, pull and load-more
				// tasks are aborted first so that this response is the one that fills the list. A
				// null task starts nothing.
				abortHttpTask(HTTP_TASK_WHAT_CACHE_REFRESH);
				abortHttpTask(HTTP_TASK_WHAT_PULL_REFRESH);
				abortHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
				executeHttpTask(HTTP_TASK_WHAT_INIT_REFRESH, ht);
			}
		}
		// 2. 若网络不可用, 并且在
		// {@link GwxBaseXListActivity#onCreate(android.os.Bundle)} 中执行
		else if (isOnCreate) {
			// On a first load with no network there is nothing to show, so the failed image
			// appears and a tap on it retries.
			switchFailedView();
		}
		// 3. 若网络不可用, 并且不在 onCreate 中执行
		else {
			// An offline retry leaves the views as they are and reports the init code to the
			// subclass.
			onNetworkDisableExecuteHttpTask(HTTP_TASK_WHAT_INIT_REFRESH);
		}
	}

	/** 返回初始化刷新的 {@link HttpTask} */
	protected abstract HttpTask getInitRefreshHttpTask(int pageIndex,
			int pageLimit);

	/**
	 * A pull reloads from mPageStartIndex and replaces the list. Only a running load-more is
	 * aborted, since its page would otherwise be appended to the new first page.
	 */
	private void onXListViewPullRefresh(boolean isForceRefresh) {
		// 1. 若网络可用
		if (DeviceUtil.isNetworkEnable()) {
			// 1.1 获取下拉刷新的任务
			HttpTask ht = getPullRefreshHttpTask(mPageStartIndex, mPageLimit);
			// 1.1 若任务不为 null
			if (ht != null) {
				abortHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
				executeHttpTask(
						isForceRefresh ? HTTP_TASK_WHAT_PULL_FORCE_REFRESH
								: HTTP_TASK_WHAT_PULL_REFRESH, ht);
			}
		}
		// 2. 若网络不可用
		else {
			// stopRefresh is called here because no task was started, so no task callback will end
			// the refresh state.
			onNetworkDisableExecuteHttpTask(isForceRefresh ? HTTP_TASK_WHAT_PULL_FORCE_REFRESH
					: HTTP_TASK_WHAT_PULL_REFRESH);
			mXlvData.stopRefresh();
		}
	}

	/** 返回下拉刷新的 {@link HttpTask} */
	protected abstract HttpTask getPullRefreshHttpTask(int pageIndex, int pageLimit);

	/**
	 * Load-more asks for the page after mCurrentPageIndex. For example, with start 1 and limit 20,
	 * after the first page mCurrentPageIndex is 1, so this requests page 2 with limit 20. Running
	 * pull tasks are aborted first, because their data reset and page reset would clash with the
	 * appended page.
	 */
	private boolean onXListViewLoadMore(boolean isUserTrigger) {
		boolean isSuccess = true;
		// 1. 若网络可用
		if (DeviceUtil.isNetworkEnable()) {
			// 1.1 获取加载更多的任务
			HttpTask ht = getMoreRefreshHttpTask(mCurrentPageIndex + 1,
					mPageLimit);
			// 1.1 若任务不为 null
			if (ht != null) {
				abortHttpTask(HTTP_TASK_WHAT_PULL_REFRESH);
				abortHttpTask(HTTP_TASK_WHAT_PULL_FORCE_REFRESH);
				executeHttpTask(HTTP_TASK_WHAT_MORE_REFRESH, ht);
			}
		}

		// 2. 若网络不可用, 并且是用户手动触发
		else if (isUserTrigger) {
			// Only a manual trigger notifies the subclass when offline, and an automatic trigger
			// just reports false.
			onNetworkDisableExecuteHttpTask(HTTP_TASK_WHAT_MORE_REFRESH);
			isSuccess = false;
		}

		// 3. 若网络不可用, 并且不是用户手动触发
		else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/** 返回加载更多的 {@link HttpTask} */
	protected abstract HttpTask getMoreRefreshHttpTask(int pageIndex, int pageLimit);

	// /////////////////
	// 以下是 HttpTask 的系统回调

	@Override
	public final void onHttpTaskPre(int what) {
		// Only cache and first-page loads show the spinner, which also hides and clears the list.
		// Pull and load-more keep the current rows on screen.
		switch (what) {
		case HTTP_TASK_WHAT_CACHE_REFRESH:
		case HTTP_TASK_WHAT_INIT_REFRESH:
			switchLoadingView();
			break;
		}
	}

	@Override
	public final Object onHttpTaskResponse(int what, String responseText) {
		switch (what) {
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			// A forced pull waits 500 ms before parsing, and the other codes parse at once. The
			// parser receives the what code, so one subclass method can parse each task's response
			// differently.
			ThreadUtil.sleep(500);
			break;

		case HTTP_TASK_WHAT_CACHE_REFRESH:
		case HTTP_TASK_WHAT_INIT_REFRESH:
		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_MORE_REFRESH:
			break;
		}
		return onHttpTaskResponseParse(what, responseText);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean onHttpTaskSaveCache(int what, Object result) {
		// Only a successful init, pull or forced-pull response is marked for caching, and all
		// three load from mPageStartIndex. Cache and load-more results never are.
		boolean isCache = false;
		switch (what) {
		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
		case HTTP_TASK_WHAT_INIT_REFRESH:
			GwxResponse<List<T>> resp = (GwxResponse<List<T>>) result;
			isCache = (resp == null ? false : resp.isSuccess());
			break;
		case HTTP_TASK_WHAT_CACHE_REFRESH:
		case HTTP_TASK_WHAT_MORE_REFRESH:
			break;
		}
		return isCache;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onHttpTaskSuccess(int what, Object result) {
		// The result comes from onHttpTaskResponseParse through onHttpTaskResponse, which is why
		// this cast is made.
		GwxResponse<List<T>> resp = (GwxResponse<List<T>>) result;
		switch (what) {
		case HTTP_TASK_WHAT_CACHE_REFRESH:
			onHttpTaskCacheRefreshSuccess(resp);
			break;
		case HTTP_TASK_WHAT_INIT_REFRESH:
			onHttpTaskInitRefreshSuccess(resp);
			break;
		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			onHttpTaskPullRefreshSuccess(what, resp);
			break;
		case HTTP_TASK_WHAT_MORE_REFRESH:
			onHttpTaskLoadMoreSuccess(resp);
			break;
		}
	}

	@Override
	public final void onHttpTaskFailed(int what, int errorCode) {
		switch (what) {
		case HTTP_TASK_WHAT_CACHE_REFRESH:
			onHttpTaskCacheRefreshFailed(errorCode);
			break;
		case HTTP_TASK_WHAT_INIT_REFRESH:
			onHttpTaskInitRefreshFailed(errorCode);
			break;
		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			onHttpTaskPullRefreshFailed(what, errorCode);
			break;
		case HTTP_TASK_WHAT_MORE_REFRESH:
			onHttpTaskLoadMoreFailed(errorCode);
			break;
		}
	}

	@Override
	public final void onHttpTaskAborted(int what) {
		// Nothing is touched while the activity finishes. An aborted pull or load-more still ends
		// its XListView indicator, as the handlers below do on success or failure. Aborted cache
		// and init tasks change no view.
		if (isFinishing()) {
			return;
		}
		switch (what) {
		case HTTP_TASK_WHAT_CACHE_REFRESH:
		case HTTP_TASK_WHAT_INIT_REFRESH:
			break;

		case HTTP_TASK_WHAT_PULL_REFRESH:
		case HTTP_TASK_WHAT_PULL_FORCE_REFRESH:
			mXlvData.stopRefresh();
			break;

		case HTTP_TASK_WHAT_MORE_REFRESH:
			mXlvData.stopLoadMore();
			break;
		}
	}

	/**
	 * 解析服务器返回的响应文本, 将其封装为 {@link GwxResponse} 返回,
	 * <p>
	 * 一般可以把 <b>code, message</b> 信息封装到GwxResponse中, <b>data</b> 信息封装为
	 * List<T>.
	 * </p>
	 * 
	 * @param responseText
	 *            服务器返回的响应文本
	 */
	protected abstract GwxResponse<List<T>> onHttpTaskResponseParse(int what,
			String responseText);

	// ////////////////
	// 以下是一些自定义额回调接口

	/**
	 * 网络不可用而无法发起请求时回调 (初始化刷新不在 onCreate 中发起, 下拉刷新, 或用户手动加载更多), 一般此时应该显示网络错误信息提示,
	 * 该方法如果需要处理, 往往和 {@link #onInitContentViews} 一起配合使用
	 * 
	 * @param what
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_INIT_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_PULL_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_MORE_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_PULL_FORCE_REFRESH}
	 */
	protected void onNetworkDisableExecuteHttpTask(int what) {
	}

	/**
	 * 当加载刷新任务成功时
	 * 
	 * @param what
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_CACHE_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_INIT_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_PULL_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_MORE_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_PULL_FORCE_REFRESH}
	 * @param resp
	 */
	protected void onXListViewRefreshSuccess(int what, GwxResponse<List<T>> resp) {
	}

	/**
	 * 当加载刷新任务失败时
	 * 
	 * @param what
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_CACHE_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_INIT_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_PULL_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_MORE_REFRESH} |
	 *            {@link GwxBaseXListActivity#HTTP_TASK_WHAT_PULL_FORCE_REFRESH}
	 * @param errorCode
	 *            失败码
	 */
	protected void onXListViewRefreshFailed(int what, int errorCode) {
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下划分处理缓存刷新任务的成功/失败

	private void onHttpTaskCacheRefreshSuccess(GwxResponse<List<T>> resp) {
		// 1. 若请求成功
		if (resp != null && resp.isSuccess()) {
			// 1.1 设置 XListView 关联数据
			invalidateXListView(resp.getData(), false);
			// 1.2 设置当前页索引
			mCurrentPageIndex = mPageStartIndex;
			// 1.3 当 XListView 缓存刷新请求成功
			onXListViewRefreshSuccess(HTTP_TASK_WHAT_CACHE_REFRESH, resp);
			// 1.4 显示期望的视图
			// 1.4.1 没有数据
			if (mAdapter.isEmpty()) {
				// With an empty cache, auto refresh on and the network up, the init task starts
				// directly with mCurrentPageIndex, which was just set to mPageStartIndex, and the
				// init handlers then pick the view. Otherwise the empty image shows.
				if (isAutoRefreshOnCacheLoaded() && DeviceUtil.isNetworkEnable()) {
					executeHttpTask(
							HTTP_TASK_WHAT_INIT_REFRESH,
							getInitRefreshHttpTask(mCurrentPageIndex,
									mPageLimit));
				} else {
					switchEmptyView();
				}
			}
			// 1.4.1 有数据
			else {
				switchListView();
				// 1.4.1.1 是否需要自动刷新 XListView
				if (isAutoRefreshOnCacheLoaded() && DeviceUtil.isNetworkEnable()) {
					// When cached rows are shown and auto refresh is on, ForceRefresh is posted to
					// run after this callback returns. It is skipped if the activity is finishing
					// by then.
					mXlvData.post(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								mXlvData.ForceRefresh();
							}
						}
					});
				}
			}
		}
		// 2. 若请求失败
		else {
			// A null or unsuccessful cache response is handled as a cache failure with error code
			// 8.
			onHttpTaskCacheRefreshFailed(8);
		}
	}

	private void onHttpTaskCacheRefreshFailed(int errorCode) {
		// 1. 当 XListView 缓存加载失败时
		onXListViewRefreshFailed(HTTP_TASK_WHAT_CACHE_REFRESH, errorCode);
		// 2. 是否需要自动刷新 XListView
		if (isAutoRefreshOnCacheLoaded() && DeviceUtil.isNetworkEnable()) {
			// A failed cache still falls through to a first-page network load when auto refresh is
			// on and the network is up. Otherwise the failed image shows and a tap retries.
			executeHttpTask(HTTP_TASK_WHAT_INIT_REFRESH,
					getInitRefreshHttpTask(mPageStartIndex, mPageLimit));
		} else {
			switchFailedView();
		}
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下划分处理 XListView 的成功/失败

	private void onHttpTaskInitRefreshSuccess(GwxResponse<List<T>> resp) {
		// 1. 若请求成功
		if (resp != null && resp.isSuccess()) {
			// 1.1 设置 XListView 关联数据
			invalidateXListView(resp.getData(), false);
			// 1.2 设置当前页索引
			mCurrentPageIndex = mPageStartIndex;
			// 1.3 当 XListView 初始化刷新请求成功
			onXListViewRefreshSuccess(HTTP_TASK_WHAT_INIT_REFRESH, resp);
			// 1.4 显为空则显隐根据数量更换显示
			if (mAdapter.isEmpty()) {
				// Emptiness is checked after the subclass hook, so the hook's changes to the
				// adapter decide between the empty image and the list.
				switchEmptyView();
			} else {
				switchListView();
			}
		}
		// 2. 若请求失败
		else {
			// A null or unsuccessful response is reported as an init failure with error code 8.
			onHttpTaskInitRefreshFailed(8);
		}
	}

	private void onHttpTaskInitRefreshFailed(int errorCode) {
		// 1. 当 XListView 初始化刷新失败
		onXListViewRefreshFailed(HTTP_TASK_WHAT_INIT_REFRESH, errorCode);
		// 2. 显示失败提示文本/图片
		switchFailedView();
	}

	/**
	 * A pull replaces the whole list and resets mCurrentPageIndex to mPageStartIndex, so the next
	 * load-more asks for mPageStartIndex + 1 again.
	 */
	private void onHttpTaskPullRefreshSuccess(int what,
			GwxResponse<List<T>> resp) {
		// 1. 若请求成功
		if (resp != null && resp.isSuccess()) {
			// 1.1 设置 XListView 关联数据
			invalidateXListView(resp.getData(), false);
			// 1.2 设置当前页索引
			mCurrentPageIndex = mPageStartIndex;
			// 1.3 当 XListView 下拉刷新请求成功
			onXListViewRefreshSuccess(what, resp);

			// 3. 显示相应的视图
			if (mAdapter.isEmpty()) {
				switchEmptyView();
			} else {
				switchListView();
			}
			// The refresh indicator is stopped after the view switch, and the failure path below
			// stops it too.
			mXlvData.stopRefresh();
		}
		// 2. 若请求失败
		else {
			// A null or unsuccessful pull response is reported with error code 8.
			onHttpTaskPullRefreshFailed(what, 8);
		}
	}

	/**
	 * On failure the existing rows stay in place and only the refresh indicator stops.
	 */
	private void onHttpTaskPullRefreshFailed(int what, int errorCode) {
		// 1. 当 XListView 下拉刷新失败
		onXListViewRefreshFailed(what, errorCode);
		// 2. 停止刷新
		mXlvData.stopRefresh();
	}

	/**
	 * Load-more appends the rows and then advances mCurrentPageIndex by one. On failure the index
	 * is unchanged, so a retry asks for the same page again.
	 */
	private void onHttpTaskLoadMoreSuccess(GwxResponse<List<T>> resp) {
		// 1. 若请求成功
		if (resp != null && resp.isSuccess()) {
			// 1.1 设置 XListView 关联数据
			invalidateXListView(resp.getData(), true);
			// 1.2 设置当前页索引
			setCurrentPageIndex(mCurrentPageIndex + 1);
			// 3. 当 XListView 加载更多请求成功
			onXListViewRefreshSuccess(HTTP_TASK_WHAT_MORE_REFRESH, resp);
			mXlvData.stopLoadMore();
		}
		// 2. 若请求失败
		else {
			onHttpTaskLoadMoreFailed(8);
		}
	}

	private void onHttpTaskLoadMoreFailed(int errorCode) {
		// 1. 当 XListView 加载更多请求失败
		onXListViewRefreshFailed(HTTP_TASK_WHAT_MORE_REFRESH, errorCode);
		// 2. 标记加载更多失败
		mXlvData.stopLoadMoreFailed();
	}

	/** 刷新 ListView 数据 */
	private void invalidateXListView(List<T> data, boolean isMoreData) {
		// 1. isMoreData == true,
		// 说明是加载更多数据, 数据直接追加到当前列表之后
		if (isMoreData) {
			// Load-more appends data, and every other load replaces the adapter contents with
			// data.
			mAdapter.addAll(data);
		} else {
			mAdapter.setData(data);
		}
		mAdapter.notifyDataSetChanged();

		// 2. 需要动态开启或者关闭加载更多
		if (isMoreData) {
			// After an append, load-more stays on only when a full page came back. With limit 20,
			// 20 new rows keep it on, while 12 rows or a null list turn it off. This branch does
			// not read mIsMoreRefreshEnable, but only the load-more handler passes true.
			mXlvData.setPullLoadEnable(data == null
					|| data.size() < mPageLimit ? false : true);
		}

		// 3. 如果数据源为空的话, 需要关闭上拉刷新和加载更多, 如果需要, 可以在子类的方法覆写中自己限制
		// 否则的话, 根据用户最开始的设置打开相应的开关
		else {
			// 2.1 数据源为空, 上拉刷新不可用, 加载更多不可用
			if (mAdapter.isEmpty()) {
				// An empty replace turns off both gestures. A reload then needs a tap on the empty
				// image or a call from the subclass.
				mXlvData.setPullRefreshEnable(false);
				mXlvData.setPullLoadEnable(false);
			}
			// 2.2 数据源不为空
			else {
				// 2.2.1 用户如果最开始设置了开启上拉刷新, 那么打开即可
				if (mIsPullRefreshEnable) {
					// Only switches the subclass had on are restored; a switch that was off stays
					// off from initContentView step 7.
					mXlvData.setPullRefreshEnable(true);
				}
				// 2.2.2 用户如果开始设置开启了加载更多, 那么需要根据更新数据后的数量来判断是否打开加载更多
				if (mIsMoreRefreshEnable) {
					// Load-more reopens only if the total row count reaches one page. With limit
					// 20, 20 rows open it and 15 rows keep it closed.
					mXlvData.setPullLoadEnable(mAdapter.getCount() < mPageLimit ? false
							: true);
				}
			}
		}
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下划分处理ListView的显隐机制

	/** 切换到加载中视图 */
	private void switchLoadingView() {
		showView(mPbLoading);
		hideImageView(mIvTip);
		// The loading view also hides the list and clears the adapter, so a cache or init load
		// starts from no rows.
		hideXListViewAndResetData();
	}

	/** 切换到列表视图 */
	private void switchListView() {
		hideView(mPbLoading);
		hideImageView(mIvTip);
		showView(mXlvData);
	}

	/** 切换到为空视图 */
	private void switchEmptyView() {
		hideView(mPbLoading);
		hideView(mXlvData);
		showImageView(mIvTip, mEmptyDrawableResId);
	}

	/** 切换到失败视图 */
	private void switchFailedView() {
		hideView(mPbLoading);
		hideXListViewAndResetData();
		showImageView(mIvTip, mFailedDrawableResId);
	}

	/** 隐藏 XListView 并清除数据 */
	private void hideXListViewAndResetData() {
		hideView(mXlvData);
		// An adapter that is already empty is left alone. Otherwise setData(null) and
		// notifyDataSetInvalidated drop the old rows.
		if (mAdapter.getCount() != 0) {
			mAdapter.setData(null);
			mAdapter.notifyDataSetInvalidated();
		}
	}

	/** 返回数据为空时候的提示图片 */
	protected abstract int getEmptyDrawableResId();

	/** 返回请求失败时候的提示图片 */
	protected abstract int getFailedDrawableResId();

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下提供一些辅助方法

	/** 返回适配器中指定的项 */
	protected T getListItem(int position) {
		// The position indexes the adapter's own rows, and XListView click positions also count
		// header views, which callers must subtract.
		return mAdapter.getItem(position);
	}

	private void setCurrentPageIndex(int currentPageIndex) {
		this.mCurrentPageIndex = currentPageIndex;
	}

	/** 返回开始页索引, 即第一页 */
	protected abstract int getPageStartIndex();

	/** 得到当前加载列表页索引 */
	protected int getCurrentPageIndex() {
		// After a cache, init or pull load this is mPageStartIndex, and each successful load-more
		// adds one.
		return mCurrentPageIndex;
	}

	/** 返回每页加载条目数 */
	protected abstract int getPageLimit();

	/** 返回内容适配器 */
	public ExAdapter<T> getAdapter() {
		// This is null until initContentView finds an ExAdapter on the list.
		return mAdapter;
	}
}
