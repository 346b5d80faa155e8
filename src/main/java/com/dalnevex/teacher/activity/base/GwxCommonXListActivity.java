/*
 * Defaults for paged activity lists. They load from the network on create with no cache, start at
 * page 0 with 10 items per page, and show a network-error image on failure. A toast is shown when
 * a plain pull refresh fails or a request is tried offline.
 */
package com.dalnevex.teacher.activity.base;

import com.rentalor.http.task.HttpTask;
import com.dalnevex.teacher.GwxConsts;
import com.dalnevex.teacher.R;

public abstract class GwxCommonXListActivity<T> extends GwxBaseXListActivity<T> implements GwxConsts {

	@Override
	protected boolean isAutoExecuteHttpTaskOnCreate() {
		return true;
	}

	@Override
	protected boolean isLoadCache() {
		return false;
	}

	@Override
	protected boolean isAutoRefreshOnCacheLoaded() {
		return false;
	}

	@Override
	protected HttpTask getCacheRefreshHttpTask() {
		return null;
	}

	@Override
	protected int getPageStartIndex() {
		return 0;
	}

	@Override
	protected int getPageLimit() {
		return 10;
	}

	@Override
	protected int getFailedDrawableResId() {
		return R.drawable.ic_net_error;
	}

	@Override
	protected void onXListViewRefreshFailed(int what, int errorCode) {
		// Failed forced pulls and other failed loads show no toast.
		if (what == HTTP_TASK_WHAT_PULL_REFRESH) {
			showToast(R.string.toast_network_failed);
		}
	}

	@Override
	protected void onNetworkDisableExecuteHttpTask(int what) {
		showToast(R.string.toast_network_failed);
	}
}
