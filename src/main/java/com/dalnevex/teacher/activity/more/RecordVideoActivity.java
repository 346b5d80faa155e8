/*
 * Shows a static screen with the large logo and a camera image loaded by resource URI through
 * AsyncImageView. It also has a booking area whose tap starts a phone call to a fixed number via
 * ActivityUtil. It reads no data and sends no result, and callers open it with the static
 * startActivity helper.
 */
package com.dalnevex.teacher.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.ActivityUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

public class RecordVideoActivity extends GwxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_more_record_video);
    }

    @Override
    protected void initData() {
	// empty
    }

    @Override
    protected void initTitleView() {
	addTitleMiddleTextViewWithBack(R.string.user_video);
    }

    @Override
    protected void initContentView() {
	// Errors while setting the logo are ignored, so the camera image and the booking click are
	// still set up.
	try {
	    ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
	    ivLogo.setImageResource(R.drawable.ic_logo_large);
	} catch (Throwable t) {
	}

	AsyncImageView aivCamera = (AsyncImageView) findViewById(R.id.aivCamera);
	aivCamera
		.setAsyncImage("resource://2130837721");

	findViewById(R.id.flBook).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		ActivityUtil.startCallPhoneActivity("400-000-0000");
	    }
	});

    }

    public static void startActivity(Activity activity) {
	Intent intent = new Intent();
	intent.setClass(activity, RecordVideoActivity.class);
	activity.startActivity(intent);
    }

}
