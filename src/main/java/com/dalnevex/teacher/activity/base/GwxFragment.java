/*
 * Base fragment on ExHttpFragment whose only addition is onUmengEvent, which forwards an analytics
 * event through the host activity while the fragment is attached.
 */
package com.dalnevex.teacher.activity.base;

import android.app.Activity;

import com.rentalor.activity.ExHttpFragment;
import com.dalnevex.teacher.umeng.UmengAgent;

/**
 * Base fragment that reports events to UmengAgent through its host activity.
 */
public abstract class GwxFragment extends ExHttpFragment {

	protected void onUmengEvent(String eventId) {
		// Once detached there is no activity to report with, so the event is dropped.
		Activity activity = getActivity();
		if (activity != null) {
			UmengAgent.onEvent(activity, eventId);
		}
	}
}
