/*
 * Base for fragment-hosting activities that runs one HTTP task at a time without loading or error
 * views, so results reach the subclass only through the on... hooks. It also trims the
 * AsyncImageView cache on create and restart, and reports resume, pause and events to UmengAgent.
 * Activity results not tagged for a fragment are routed to every attached fragment. mCurrentTask
 * blocks overlapping starts and is cleared when a task succeeds or fails. Nothing here aborts the
 * task, so a subclass must call abortNetworkTaskIfRunning itself.
 */
package com.dalnevex.teacher.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rentalor.activity.ExHttpFragmentActivity;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.util.CollectionUtil;
import com.rentalor.util.DeviceUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.httptask.response.GwxResponse;
import com.dalnevex.teacher.umeng.UmengAgent;

import java.util.List;

public abstract class GwxNetworkFragmentActivity<T> extends ExHttpFragmentActivity {

	private HttpTask mCurrentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the cache is trimmed before fragments and views are
		// restored.
		onCreateClearAsyncImageCache();
		super.onCreate(savedInstanceState);
	}

	/**
	 * A fragment's own request (its index in the high 16 bits) goes to super, which decodes it for
	 * that fragment. For any other request super is not called, and every fragment from the
	 * support manager receives the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// callback fragments onActivityResult
		if ((requestCode >> 16) != 0)
			super.onActivityResult(requestCode, resultCode, data);
		else
			callbackFragmentsOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		onRestartClearAsyncImageCache();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengAgent.onPause(this);
	}

	private void callbackFragmentsOnActivityResult(int requestCode, int resultCode, Intent data) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (!CollectionUtil.isEmpty(fragments)) {
			for (int i = 0; i < fragments.size(); i++)
				// A removed fragment leaves a null slot.
				if (fragments.get(i) != null)
					fragments.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Create and restart pass the same threshold. Override either hook to change it, or call
	 * clearAsyncImageCache with another size.
	 */
	protected void onCreateClearAsyncImageCache() {
		AsyncImageView.clearCacheIfOverFlow(2073600);
	}

	protected void onRestartClearAsyncImageCache() {
		AsyncImageView.clearCacheIfOverFlow(2073600);
	}

	protected void clearAsyncImageCache(int overSize) {
		AsyncImageView.clearCacheIfOverFlow(overSize);
	}

	protected void onUmengEvent(String id) {
		UmengAgent.onEvent(this, id);
	}

	protected void onUmengEvent(String id, String label) {
		UmengAgent.onEvent(this, id, label);
	}

	protected void executeNetworkTask() {
		executeNetworkTask(false);
	}

	/**
	 * When offline, a call from executeNetworkTask() returns silently, with no hook and no toast.
	 * When online, the call is a no-op while a task runs, and a null task starts nothing.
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

	protected abstract HttpTask getNetworkTask();

	protected abstract GwxResponse<T> onNetworkTaskResponse(String response);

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

	/**
	 * Forwards the task callbacks to the hooks without touching any view.
	 */
	private final class NetworkTaskListener extends HttpTaskTextListener {
		@Override
		public void onTaskPre() {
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
				// A null response, isSuccess false or null data all reach onNetworkTaskFailed,
				// with nothing to tell them apart.
				if (r == null || !r.isSuccess() || r.getData() == null) {
					onNetworkTaskFailed();
				} else {
					onNetworkTaskSuccess(r.getData());
				}
			}
			// Cleared even when finishing, so isNetworkTaskRunning returns false afterwards.
			mCurrentTask = null;
		}

		@Override
		public void onTaskFailed(int failedCode) {
			if (!isFinishing())
				onNetworkTaskFailed();
			mCurrentTask = null;
		}

		@Override
		public void onTaskAborted() {
			// mCurrentTask stays set here because abortNetworkTaskIfRunning nulls it itself.
			if (!isFinishing())
				onNetworkTaskAbort();
		}
	}

}
