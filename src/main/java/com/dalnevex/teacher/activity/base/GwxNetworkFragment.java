/*
 * Fragment counterpart of GwxNetworkActivity. The layout passed to setFragmentContentView is
 * wrapped in a frame holding the content, a tip image and a centered spinner, and one HTTP task
 * from getNetworkTask decides which is visible. NetworkTaskListener switches the frame and then
 * calls the on... hooks. mCurrentTask prevents overlapping starts and is aborted in onPause once
 * isActivityFinishing is true. The views are built with getActivity() as context, so the frame can
 * only be built while the fragment is attached.
 */
package com.dalnevex.teacher.activity.base;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.rentalor.activity.ExHttpFragment;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.httptask.response.GwxResponse;

public abstract class GwxNetworkFragment<T> extends ExHttpFragment {

	private HttpTask mCurrentTask;

	private View mContentView;
	private FrameLayout mFlContent;
	private ImageView mIvTip;
	private ProgressBar mPbLoading;

	protected abstract HttpTask getNetworkTask();

	protected abstract GwxResponse<T> onNetworkTaskResponse(String response);

	@Override
	protected void setFragmentContentView(int layoutResId) {
		// The layout is inflated with a null parent, so its root layout params are dropped and the
		// frame's MATCH_PARENT params apply instead.
		super.setFragmentContentView(getNetworkFrameView(getActivity().getLayoutInflater().inflate(layoutResId, null)));
	}

	@Override
	protected void setFragmentContentView(View view) {
		super.setFragmentContentView(getNetworkFrameView(view));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isActivityFinishing()) {
			abortNetworkTaskIfRunning();
		}
	}

	/**
	 * Each call replaces the four view fields. The children are added as content, tip, then
	 * spinner, so the spinner draws on top, and all three start hidden.
	 */
	private View getNetworkFrameView(View contentView) {
		// Container
		mFlContent = new FrameLayout(getActivity());

		// ContentView
		mContentView = contentView;
		hideView(mContentView);
		mFlContent.addView(mContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// IvTip
		mIvTip = new ImageView(getActivity());
		mIvTip.setScaleType(ScaleType.CENTER_INSIDE);
		hideView(mIvTip);
		// Any tap retries, including while the tip shows the empty image from showNullView; when
		// offline, the tap shows a toast instead.
		mIvTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				executeNetworkTask(true);
			}
		});
		mFlContent.addView(mIvTip, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Loading
		mPbLoading = new ProgressBar(getActivity());
		mPbLoading.setIndeterminate(true);
		mPbLoading.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		hideView(mPbLoading);
		int width = DensityUtil.dip2px(64f);
		mFlContent.addView(mPbLoading, new FrameLayout.LayoutParams(width, width, Gravity.CENTER));

		return mFlContent;
	}

	protected void executeNetworkTask() {
		executeNetworkTask(false);
	}

	/**
	 * When offline, a tap shows a toast while a direct call shows the failed image. When online,
	 * the call is ignored while a task runs, and a null task from getNetworkTask starts nothing.
	 */
	private void executeNetworkTask(boolean fromClick) {
		if (DeviceUtil.isNetworkEnable()) {
			if (!isNetworkTaskRunning()) {
				HttpTask ht = getNetworkTask();
				if (ht != null) {
					ht.setListener(new NetworkTaskListener());
					mCurrentTask = ht;
					ht.execute();
				}
			}
		} else {
			if (fromClick)
				showToast(R.string.toast_network_failed);
			else
				switchFailedView();
		}
	}

	protected boolean isNetworkTaskRunning() {
		return mCurrentTask != null && mCurrentTask.isRunning();
	}

	protected void abortNetworkTaskIfRunning() {
		if (isNetworkTaskRunning()) {
			mCurrentTask.abort();
			mCurrentTask = null;
		}
	}

	private void switchLoadingView() {
		showView(mPbLoading);
		hideView(mContentView);
		hideImageView(mIvTip);
	}

	private void switchContentView() {
		hideView(mPbLoading);
		hideImageView(mIvTip);
		showView(mContentView);
	}
	
	/**
	 * Shares mIvTip with the failed view, so a tap on the empty image also runs
	 * executeNetworkTask(true).
	 */
	public void showNullView() {
		hideView(mPbLoading);
		hideView(mContentView);
		showImageView(mIvTip, R.drawable.ic_tip_null_course_mgr);
	}

	private void switchFailedView() {
		hideView(mPbLoading);
		hideView(mContentView);
		showImageView(mIvTip, R.drawable.ic_net_error);
	}

	protected void onNetworkTaskPre() {
	}

	protected boolean onNetworkSaveCache(GwxResponse<T> result) {
		return false;
	}

	protected void onNetworkTaskSuccess(T object) {
	}

	protected void onNetworkTaskFailed() {
	}

	protected void onNetworkTaskAbort() {
	}

	private final class NetworkTaskListener extends HttpTaskTextListener {
		@Override
		public void onTaskPre() {
			switchLoadingView();
			onNetworkTaskPre();
		}

		@Override
		public GwxResponse<T> onTaskResponse(String responseStr) {
			return onNetworkTaskResponse(responseStr);
		}

		@Override
		public boolean onTaskSaveCache(Object response) {
			return onNetworkSaveCache((GwxResponse<T>) response);
		}

		@Override
		public void onTaskSuccess(Object response) {
			if (!isActivityFinishing()) {
				GwxResponse<T> r = (GwxResponse<T>) response;
				// A null response, isSuccess false or null data all take the failure path.
				if (r == null || !r.isSuccess() || r.getData() == null) {
					switchFailedView();
					onNetworkTaskFailed();
				} else {
					// The content is shown before the hook runs, so onNetworkTaskSuccess can call
					// showNullView to cover it when the data is empty.
					switchContentView();
					onNetworkTaskSuccess(r.getData());
				}
			}
			mCurrentTask = null;
		}

		@Override
		public void onTaskFailed(int failedCode) {
			if (!isActivityFinishing()) {
				switchFailedView();
				onNetworkTaskFailed();
			}
			mCurrentTask = null;
		}

		@Override
		public void onTaskAborted() {
			// mCurrentTask is left as is because abortNetworkTaskIfRunning nulls it after abort.
			if (!isActivityFinishing())
				onNetworkTaskAbort();
		}
	}

}
