/*
 * Builds a full-screen list in code and fills it once from a single HTTP request, with no paging
 * and no pull gestures. onCreate lays out a FrameLayout that holds a ListView, a tip ImageView and
 * a centred ProgressBar, then starts the refresh task. The task callbacks route by task code to
 * private handlers. These handlers load the response data into the ExAdapter taken from the list
 * and pick whether the list, the empty image, the failed image or the spinner is shown. Subclasses
 * supply the task, the parser, the tip images, and the list styling with its adapter.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rentalor.adapter.ExAdapter;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.dalnevex.teacher.httptask.response.GwxResponse;

import java.util.List;

/**
 * 并不提供 "上拉刷新" 和 "下拉加载" 功能, 以所有子元素作为列表项
 * 
 */
public abstract class GwxBaseListActivity<T> extends GwxActivity {
	// ////////////////////////////////////
	// ////////////////////////////////////
	// 定义 HttpTask 任务执行类型

	/** 初始化刷新任务 */
	private static final int HTTP_TASK_WHAT_REFRESH_INIT = 0x01;

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 定义变量

	// -----content--------
	private FrameLayout mFlContent;
	/**
	 * The three views overlap in mFlContent, and each switch* method shows one of them and hides
	 * the other two.
	 */
	private ListView mLvData;
	private ImageView mIvTip;
	private ProgressBar mPbLoading;

	// -----cache--------
	private ExAdapter<T> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before the request starts, because with no network
		// executeInitRefreshHttpTask switches to the failed view at once.
		setContentView(getContentView());
		// Passing true makes an offline start show the failed image instead of calling
		// onNetworkDisableExecuteHttpTask.
		executeInitRefreshHttpTask(true);
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下通过代码来生成 View

	private View getContentView() {
		// 1. 创建 mFlContent
		mFlContent = new FrameLayout(this);
		// 2. 创建 mLvData
		mLvData = new ListView(this);
		// A zero divider height and a null divider remove the row separators, and the transparent
		// selector removes the press highlight, so rows draw all their own spacing and feedback.
		mLvData.setDividerHeight(0);
		mLvData.setDivider(null);
		mLvData.setFadingEdgeLength(0);
		mLvData.setFooterDividersEnabled(false);
		mLvData.setHeaderDividersEnabled(false);
		mLvData.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLvData.setScrollingCacheEnabled(false);
		// 3. 创建 mIvTip
		mIvTip = new ImageView(this);
		mIvTip.setScaleType(ScaleType.CENTER_INSIDE);
		// 4. 创建 mPbLoading
		mPbLoading = new ProgressBar(this);
		mPbLoading.setIndeterminate(true);
		mPbLoading.setProgressDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		// 5. 添加 mLvData mIvTip mPbLoading
		mFlContent.addView(mLvData, new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// The tip image fills the same area as the list and is added after it, so when shown it
		// covers the list.
		mFlContent
				.addView(mIvTip, new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// The spinner is a square whose side is 64 passed through DensityUtil.dip2px, centred both
		// ways and added last so it draws above the list and the tip.
		int size = DensityUtil.dip2px(64);
		mFlContent.addView(mPbLoading, new FrameLayout.LayoutParams(size, size,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
		// 6. 返回 mFlContent
		return mFlContent;
	}

	/**
	 * 初始化 {@link #mFlContent} {@link #mLvData} {@link #mIvTip} 的定制样式, 包括
	 * BACKGROUND 等设置
	 * 
	 * @param flContent
	 *            {@link #getContentView()} 返回容器
	 * @param lvData
	 *            {@link #getContentView()} 返回数据列表
	 * @param ivTip
	 *            {@link #getContentView()} 返回提示图片
	 */
	protected abstract void onInitContentViews(FrameLayout flContent,
			ListView lvData, ImageView ivTip);

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下划分 ListView ImageView ProgressBar 的显隐显隐

	@Override
	protected void initContentView() {
		// 1. 默认 mPbLoading mIvTip 隐藏
		hideView(mPbLoading);
		// The list starts visible, and the spinner and tip stay hidden until a task callback picks
		// a view.
		hideView(mIvTip);
		// 2. 设置 mIvTip 的点击事件
		mIvTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps retry only when the tip holds a drawable, as set by showImageView for the
				// empty or failed state. Passing false routes an offline retry to
				// onNetworkDisableExecuteHttpTask instead of the failed view.
				if (mIvTip.getDrawable() != null) {
					executeInitRefreshHttpTask(false);
				}
			}
		});
		// 3. 设置定制的 mLvData mIvTip 样式
		onInitContentViews(mFlContent, mLvData, mIvTip);

		// 4. 从 mLvData 已设置的适配器中获取 mAdapter
		if (mLvData.getAdapter() instanceof HeaderViewListAdapter) {
			// ListView wraps its adapter in HeaderViewListAdapter once header or footer views are
			// added, so the ExAdapter is unwrapped here. onInitContentViews must give the list an
			// ExAdapter, because the load and switch steps below use mAdapter without a null
			// check.
			mAdapter = ((ExAdapter<T>) ((HeaderViewListAdapter) mLvData
					.getAdapter()).getWrappedAdapter());
		} else if (mLvData.getAdapter() instanceof ExAdapter<?>) {
			mAdapter = ((ExAdapter<T>) mLvData.getAdapter());
		}
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下处理 HttpTask 任务执行逻辑

	/** 发起初始化刷新的 {@link HttpTask} */
	protected void executeInitRefreshHttpTask(boolean isOnCreate) {
		// 1. 若网络可用
		if (DeviceUtil.isNetworkEnable()) {
			// A request starts only when the network is up, and its onHttpTaskPre callback then
			// shows the spinner.
			executeHttpTask(HTTP_TASK_WHAT_REFRESH_INIT,
					getInitRefreshHttpTask());
		}
		// 2. 若网络不可用, 并且在
		// {@link GwxBaseListActivity#onCreate(android.os.Bundle)} 中执行
		else if (isOnCreate) {
			// On a first load with no network there is no prior content, so the failed image
			// appears right away and a tap on it retries.
			switchFailedView();
		}
		// 3. 若网络不可用, 并且不在 onCreate 中执行
		else {
			// An offline retry leaves the current view as it is and only notifies the subclass.
			onNetworkDisableExecuteHttpTask();
		}
	}

	/** 返回初始化刷新的 {@link HttpTask} */
	protected abstract HttpTask getInitRefreshHttpTask();

	// /////////////////
	// 以下是 HttpTask 的系统回调

	@Override
	public final void onHttpTaskPre(int what) {
		switch (what) {
		case HTTP_TASK_WHAT_REFRESH_INIT:
			// Showing the spinner also hides the list and empties the adapter, so old rows are
			// dropped while loading.
			switchLoadingView();
			break;
		}
	}

	@Override
	public final Object onHttpTaskResponse(int what, String responseText) {
		return onHttpTaskResponseParse(responseText);
	}

	@Override
	public final boolean onHttpTaskSaveCache(int what, Object result) {
		// This screen never marks a result for caching, whatever the task code.
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onHttpTaskSuccess(int what, Object result) {
		// The result is what onHttpTaskResponse returned, that is the GwxResponse from
		// onHttpTaskResponseParse, which is why this cast is made.
		GwxResponse<T> resp = (GwxResponse<T>) result;
		switch (what) {
		case HTTP_TASK_WHAT_REFRESH_INIT:
			onHttpTaskInitRefreshSuccess(resp);
			break;
		}
	}

	@Override
	public final void onHttpTaskFailed(int what, int errorCode) {
		switch (what) {
		case HTTP_TASK_WHAT_REFRESH_INIT:
			onHttpTaskInitRefreshFailed(errorCode);
			break;
		}
	}

	@Override
	public final void onHttpTaskAborted(int what) {
		if (isFinishing()) {
			return;
		}
	}

	/**
	 * 解析服务器返回的响应文本, 将其封装为 {@link GwxResponse} 返回,
	 * <p>
	 * 一般可以把 <b>code, message</b> 信息封装到GwxResponse中, <b>data</b> 信息封装为
	 * T.
	 * </p>
	 * 
	 * @param responseText
	 *            服务器返回的响应文本
	 */
	protected abstract GwxResponse<T> onHttpTaskResponseParse(
			String responseText);

	// ////////////////
	// 以下是一些自定义额回调接口

	/**
	 * 网络不可用, 并且不是在 onCreate 中发起初始化刷新时回调, 一般此时应该显示网络错误信息提示, 该方法一般和
	 * {@link #onInitContentViews} 配合使用
	 */
	protected void onNetworkDisableExecuteHttpTask() {
	}

	/**
	 * 当初始化刷新任务成功时
	 * 
	 * @param resp
	 */
	protected void onListViewInitRefreshSuccess(GwxResponse<T> resp) {
	}

	/**
	 * 当初始化刷新任务失败时
	 * 
	 * @param errorCode
	 *            失败码
	 */
	protected void onListViewInitRefreshFailed(int errorCode) {
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下划分

	@SuppressWarnings("unchecked")
	private void onHttpTaskInitRefreshSuccess(GwxResponse<T> resp) {
		// 1. 若请求成功
		if (resp != null && resp.isSuccess()) {
			// 1.1 设置数据
			mAdapter.setData((List<T>) resp.getData());
			// The line above casts the data to List<T>, so onHttpTaskResponseParse must store a
			// list of T as the response data even though the response is typed GwxResponse<T>.
			mAdapter.notifyDataSetChanged();
			// 1.1 当 ListView 初始化刷新成功
			onListViewInitRefreshSuccess(resp);
			// 1.2 显为空则显隐根据数量更换显示
			if (mAdapter.isEmpty()) {
				// Emptiness is checked after the subclass hook, so any rows the hook adds or
				// removes decide between the empty image and the list.
				switchEmptyView();
			} else {
				switchListView();
			}
		}
		// 2. 若请求失败
		else {
			// A null or unsuccessful response goes down the failure path with error code 8, which
			// subclasses receive in onListViewInitRefreshFailed.
			onHttpTaskInitRefreshFailed(8);
		}
	}

	/**
	 * The subclass hook runs before the failed image appears and before the adapter is cleared.
	 */
	private void onHttpTaskInitRefreshFailed(int errorCode) {
		// 1. 当 ListView 初始化刷新失败
		onListViewInitRefreshFailed(errorCode);
		// 2. 显示失败提示文本/图片
		switchFailedView();
	}

	// ////////////////////////////////////
	// ////////////////////////////////////
	// 以下划分处理ListView的显隐机制

	/** 切换到加载中视图 */
	private void switchLoadingView() {
		showView(mPbLoading);
		hideImageView(mIvTip);
		// Clearing here means each reload starts from an empty adapter.
		hideListViewAndResetData();
	}

	/** 切换到列表视图 */
	private void switchListView() {
		hideView(mPbLoading);
		hideImageView(mIvTip);
		showView(mLvData);
	}

	/** 切换到为空视图 */
	private void switchEmptyView() {
		hideView(mPbLoading);
		hideView(mLvData);
		showImageView(mIvTip, getEmptyDrawableResId());
	}

	/** 切换到失败视图 */
	private void switchFailedView() {
		hideView(mPbLoading);
		hideListViewAndResetData();
		showImageView(mIvTip, getFailedDrawableResId());
	}

	/** 隐藏 ListView 并清除数据 */
	private void hideListViewAndResetData() {
		hideView(mLvData);
		// An adapter that is already empty is left untouched. Otherwise setData(null) followed by
		// notifyDataSetInvalidated tells the list that its old rows are gone.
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
		// The position indexes the adapter's own rows. ListView click positions also count header
		// views, so callers that have headers must subtract getHeaderViewsCount() first.
		return mAdapter.getItem(position);
	}
}
