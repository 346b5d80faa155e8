/*
 * Defaults for list activities: a network-error failure image, and a toast when a request is tried
 * offline.
 */
package com.dalnevex.teacher.activity.base;

import com.dalnevex.teacher.R;

public abstract class GwxCommonListActivity<T> extends GwxBaseListActivity<T> {

	@Override
	protected int getFailedDrawableResId() {
		return R.drawable.ic_net_error;
	}

	@Override
	protected void onNetworkDisableExecuteHttpTask() {
		showToast(R.string.toast_network_failed);
	}
}
