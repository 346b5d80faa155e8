/*
 * Shows a static FAQ screen. Setting the title with a back button is the only setup, since all
 * content lives in the layout. The static startActivity opens it with an explicit Intent.
 */
package com.dalnevex.teacher.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

/**
 * 常见问题（静态问答列表）
 */
public class FAQActivity extends GwxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_more_faq);
    }

    @Override
    protected void initData() {
	// empty
    }

    @Override
    protected void initTitleView() {
	addTitleMiddleTextViewWithBack("常见问题");
    }

    @Override
    protected void initContentView() {
	// 问答内容写在布局中
    }

    public static void startActivity(Activity activity) {
	Intent intent = new Intent();
	intent.setClass(activity, FAQActivity.class);
	activity.startActivity(intent);
    }

}
