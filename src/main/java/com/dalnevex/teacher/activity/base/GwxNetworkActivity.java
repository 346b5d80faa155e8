/*
 * Wraps the subclass's content view in a frame that shows one of three children: a centered
 * spinner, a tip image or the content. A single HTTP task drives which one is visible. The
 * subclass supplies the task through getNetworkTask and parses its body in onNetworkTaskResponse.
 * executeNetworkTask starts the task, and the private NetworkTaskListener switches the frame and
 * then calls the optional on... hooks. mCurrentTask blocks a second start while a task runs, and
 * the task is aborted once the activity is finishing. A setContentView variant must run before
 * executeNetworkTask, because the switch methods use the views it builds.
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

import com.rentalor.activity.ExHttpActivity;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.DeviceUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.httptask.response.GwxResponse;

public abstract class GwxNetworkActivity<T> extends ExHttpActivity {

	/**
	 * Set just before execute and nulled on success, on failure, or by abortNetworkTaskIfRunning,
	 * so isNetworkTaskRunning also checks isRunning rather than relying on null alone.
	 */
	private HttpTask mCurrentTask;

	private View mContentView;
	private FrameLayout mFlContent;
	private ImageView mIvTip;
	private ProgressBar mPbLoading;

	@Override
	protected void onPause() {
		super.onPause();
		// The task is aborted only when the activity is finishing, so a task survives a plain
		// pause and its listener still updates the frame.
		if (isFinishing())
			abortNetworkTaskIfRunning();
	}

	protected abstract HttpTask getNetworkTask();

	protected abstract GwxResponse<T> onNetworkTaskResponse(String response);

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(getNetworkFrameView(getLayoutInflater().inflate(layoutResID, null)));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(getNetworkFrameView(view));
	}

	@Override
	protected void setContentViewWithFloatTitle(View view) {
		super.setContentViewWithFloatTitle(getNetworkFrameView(view));
	}

	@Override
	protected void setContentViewWithFloatTitle(int layoutResId) {
		super.setContentViewWithFloatTitle(getNetworkFrameView(getLayoutInflater().inflate(layoutResId, null)));
	}

	/**
	 * Each call builds a new frame and overwrites the four view fields. Children are added as
	 * content, tip, then spinner, so the spinner draws on top. All three start hidden, so the
	 * screen is blank until a task starts or fails.
	 */
	private View getNetworkFrameView(View contentView) {
		// Container
		mFlContent = new FrameLayout(this);

		// ContentView
		mContentView = contentView;
		hideView(mContentView);
		mFlContent.addView(mContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// IvTip
		mIvTip = new ImageView(this);
		mIvTip.setScaleType(ScaleType.CENTER_INSIDE);
		hideView(mIvTip);
		// A tap retries only while the tip holds a drawable, such as the failed image from
		// switchFailedView. Passing fromClick=true turns an offline retry into a toast.
		mIvTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIvTip.getDrawable() != null)
					executeNetworkTask(true);
			}
		});
		mFlContent.addView(mIvTip, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Loading
		mPbLoading = new ProgressBar(this);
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
	 * When offline, a tap shows a toast and leaves the failed image in place, while a direct call
	 * shows the failed view. When online, the call is ignored while a task runs, and a null task
	 * starts nothing.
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

	private void switchFailedView() {
		hideView(mPbLoading);
		hideView(mContentView);
		showImageView(mIvTip, R.drawable.ic_net_error);
	}

	protected void onNetworkTaskPre() {
	}

	protected boolean onNetworkSaveCache(GwxResponse<T> response) {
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
			if (!isFinishing()) {
				GwxResponse<T> r = (GwxResponse<T>) response;
				// The failure path is taken for a null response, for isSuccess false, or for null
				// data.
				if (r == null || !r.isSuccess() || r.getData() == null) {
					switchFailedView();
					onNetworkTaskFailed();
				} else {
					// The hook runs before the content is revealed, so the subclass fills its
					// views while they are still hidden.
					onNetworkTaskSuccess(r.getData());
					switchContentView();
				}
			}
			mCurrentTask = null;
		}

		@Override
		public void onTaskFailed(int failedCode) {
			if (!isFinishing()) {
				switchFailedView();
				onNetworkTaskFailed();
			}
			mCurrentTask = null;
		}

		@Override
		public void onTaskAborted() {
			// mCurrentTask is not cleared here because abortNetworkTaskIfRunning nulls it right
			// after abort.
			if (!isFinishing())
				onNetworkTaskAbort();
		}
	}

}
