/*
 * Base Activity that wraps each layout in a decor holding an app title bar, and routes HTTP tasks
 * keyed by an int what to overridable callbacks. Both jobs live in a lazily created
 * ExHttpDelegate, and this class only forwards to it. Subclasses set their content through
 * setContentView, which then runs initData, initTitleView and initContentView in that order.
 * onDestroy aborts every task still registered.
 */
package com.rentalor.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;

/**
 * 带标题栏和 HttpTask 管理的 Activity。
 * setContentView / setContentViewWithFloatTitle 先放好内容,再依次调用 initData、initTitleView、initContentView。
 */
public abstract class ExHttpActivity extends Activity implements ExHttpDelegate.Callbacks {

	private ExHttpDelegate mDelegate;

	/**
	 * Created on first use, so title or task calls made before setContentView still reach the same
	 * delegate and decor.
	 */
	private ExHttpDelegate getDelegate() {
		if (mDelegate == null)
			mDelegate = new ExHttpDelegate(this, this);
		return mDelegate;
	}

	protected abstract void initData();

	protected abstract void initTitleView();

	protected abstract void initContentView();

	@Override
	protected void onDestroy() {
		// Skipped when no delegate was ever made, so destroying an activity that never used one
		// creates nothing.
		if (mDelegate != null)
			mDelegate.abortAllHttpTasks();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- 内容

	@Override
	public void setContentView(int layoutResID) {
		// Inflates against the decor so the layout's root keeps its layout params, but does not
		// attach it; install does that.
		installContentView(getLayoutInflater().inflate(layoutResID, getDelegate().getDecor(), false), false);
	}

	@Override
	public void setContentView(View view) {
		installContentView(view, false);
	}

	/**
	 * 内容铺满整个界面,标题栏浮在内容上面。
	 */
	protected void setContentViewWithFloatTitle(int layoutResId) {
		installContentView(getLayoutInflater().inflate(layoutResId, getDelegate().getDecor(), false), true);
	}

	protected void setContentViewWithFloatTitle(View view) {
		installContentView(view, true);
	}

	private void installContentView(View content, boolean floatTitle) {
		// The decor, not the layout, becomes the window content. Each call swaps in the new
		// content and runs the three init methods again, while views already added to the title
		// bar stay.
		super.setContentView(getDelegate().install(content, floatTitle));
		initData();
		initTitleView();
		initContentView();
	}

	// ---------------------------------------------------------------- 标题栏

	public RelativeLayout getExDecorView() {
		return getDelegate().getDecor();
	}

	public View getTitleView() {
		return getDelegate().getTitleView();
	}

	public ImageView addTitleLeftImageView(int drawableRes, View.OnClickListener l) {
		return getDelegate().addTitleLeftImageView(drawableRes, l);
	}

	public TextView addTitleLeftTextView(int textRes, View.OnClickListener l) {
		// getText keeps any styling in the string resource.
		return getDelegate().addTitleLeftTextView(getText(textRes), l);
	}

	public TextView addTitleMiddleTextView(int textRes) {
		return getDelegate().addTitleMiddleTextView(getText(textRes));
	}

	/**
	 * 中间标题,左边加一个返回按钮(finish)。
	 */
	public TextView addTitleMiddleTextViewWithBack(int textRes) {
		return getDelegate().addTitleMiddleTextViewWithBack(getText(textRes));
	}

	public TextView addTitleMiddleTextViewWithBack(String text) {
		return getDelegate().addTitleMiddleTextViewWithBack(text);
	}

	public TextView addTitleRightTextView(int textRes, View.OnClickListener l) {
		return getDelegate().addTitleRightTextView(getText(textRes), l);
	}

	public TextView addTitleRightTextView(String text, View.OnClickListener l) {
		return getDelegate().addTitleRightTextView(text, l);
	}

	public ImageView addTitleRightImageView(int drawableRes, View.OnClickListener l) {
		return getDelegate().addTitleRightImageView(drawableRes, l);
	}

	// ---------------------------------------------------------------- HttpTask

	/**
	 * 以 what 执行 task,结果回调到 onHttpTask*(what, ..);task 为 null 时什么都不做。
	 */
	protected void executeHttpTask(int what, HttpTask task) {
		getDelegate().executeHttpTask(what, task);
	}

	/**
	 * 取消 what 上正在执行的任务,之后回调 onHttpTaskAborted(what)。
	 */
	protected void abortHttpTask(int what) {
		getDelegate().abortHttpTask(what);
	}

	protected boolean isHttpTaskRunning(int what) {
		// False both when no task was ever started for what and when the last one has finished,
		// failed or been aborted.
		return getDelegate().isHttpTaskRunning(what);
	}

	@Override
	public void onHttpTaskPre(int what) {
	}

	/**
	 * 工作线程中调用,返回解析结果。
	 */
	@Override
	public Object onHttpTaskResponse(int what, String response) {
		// By default the raw response text is the result, so onHttpTaskSuccess receives a String
		// unless this is overridden.
		return response;
	}

	/**
	 * 返回 true 时保存原始返回文本作为缓存。
	 */
	@Override
	public boolean onHttpTaskSaveCache(int what, Object result) {
		return false;
	}

	@Override
	public void onHttpTaskSuccess(int what, Object result) {
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
	}

	@Override
	public void onHttpTaskAborted(int what) {
	}

	// ---------------------------------------------------------------- 提示与显示

	public void showToast(int resId) {
		ExHttpDelegate.showToast(this, resId);
	}

	public void showToast(String text) {
		ExHttpDelegate.showToast(this, text);
	}

	protected void showView(View v) {
		ExHttpDelegate.showView(v);
	}

	protected void hideView(View v) {
		ExHttpDelegate.hideView(v);
	}

	protected void goneView(View v) {
		ExHttpDelegate.goneView(v);
	}

	protected void showImageView(ImageView v, int resId) {
		ExHttpDelegate.showImageView(v, resId);
	}

	protected void hideImageView(ImageView v) {
		ExHttpDelegate.hideImageView(v);
	}
}
