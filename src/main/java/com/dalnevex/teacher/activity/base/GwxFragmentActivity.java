package com.dalnevex.teacher.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rentalor.activity.ExHttpFragmentActivity;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.CollectionUtil;
import com.dalnevex.teacher.umeng.UmengAgent;

import java.util.List;

/**
 * Base activity that trims the async image cache on create and restart and reports resume and
 * pause to UmengAgent.
 */
public abstract class GwxFragmentActivity extends ExHttpFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The trim runs before super.onCreate builds anything.
		onCreateClearAsyncImageCache();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fragment's own request (its index in the high 16 bits) goes to super, which decodes it for
		// that fragment. Every other result goes to all support fragments, without calling super, so
		// each fragment must check requestCode itself.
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
			for (int i = 0; i < fragments.size(); i++) {
				// A removed fragment leaves a null slot.
				if (fragments.get(i) != null)
					fragments.get(i).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	protected void onCreateClearAsyncImageCache() {
		// The threshold is 1920 * 1080 = 2,073,600 bytes of cached bitmaps.
		AsyncImageView.clearCacheIfOverFlow(1920 * 1080);
	}

	protected void onRestartClearAsyncImageCache() {
		AsyncImageView.clearCacheIfOverFlow(1920 * 1080);
	}

	protected void clearAsyncImageCache(int memorySize) {
		AsyncImageView.clearCacheIfOverFlow(memorySize);
	}

	protected void onUmengEvent(String eventId) {
		UmengAgent.onEvent(this, eventId);
	}

	protected void onUmengEvent(String eventId, String tag) {
		UmengAgent.onEvent(this, eventId, tag);
	}
}
