package com.dalnevex.teacher.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.util.AppInfoUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

public class AboutActivity extends GwxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_more_about);
    }

    @Override
    protected void initData() {
	// empty
    }

    @Override
    protected void initTitleView() {
	addTitleMiddleTextViewWithBack(R.string.about_gwx);
    }

    @Override
    protected void initContentView() {
	// Any error while loading the logo is swallowed, so the version text and the long-press
	// listener below are still set up.
	try {
	    ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
	    ivLogo.setImageResource(R.drawable.ic_logo_large);
	} catch (Throwable t) {
	}

	TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
	tvVersion.setText(getString(R.string.fmt_version,
		AppInfoUtil.getVersionName()));
	findViewById(R.id.tvCopyRight).setOnLongClickListener(
		new View.OnLongClickListener() {

		    @Override
		    public boolean onLongClick(View v) {
			showToast(AppInfoUtil.getChannelName());
			return true;
		    }
		});
    }

    public static void startActivity(Activity activity) {
	Intent intent = new Intent();
	intent.setClass(activity, AboutActivity.class);
	activity.startActivity(intent);
    }

}
