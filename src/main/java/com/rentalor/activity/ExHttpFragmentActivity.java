package com.rentalor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;

/**
 * 带标题栏和 HttpTask 管理的 FragmentActivity,与 ExHttpActivity 相同,另有 addFragment 等。
 * setContentView / setContentViewWithFloatTitle 先放好内容,再依次调用 initData、initTitleView、initContentView。
 */
public abstract class ExHttpFragmentActivity extends FragmentActivity implements ExHttpDelegate.Callbacks {

	private ExHttpDelegate mDelegate;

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
		if (mDelegate != null)
			mDelegate.abortAllHttpTasks();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- 内容

	@Override
	public void setContentView(int layoutResID) {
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

	private void installContentView(View content, boolean floatTitle) {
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

	/**
	 * 标题栏左边放控件的容器。
	 */
	public View getTitleLeftView() {
		return getDelegate().getTitleLeftView();
	}

	/**
	 * 左边加一个返回按钮(finish)。
	 */
	public View addTitleLeftBackView() {
		return getDelegate().addTitleLeftBackView();
	}

	/**
	 * 中间标题,左边加一个返回按钮(finish)。
	 */
	public TextView addTitleMiddleTextViewWithBack(int textRes) {
		return getDelegate().addTitleMiddleTextViewWithBack(getText(textRes));
	}

	// ---------------------------------------------------------------- Fragment

	protected void addFragment(int containerId, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	// ---------------------------------------------------------------- HttpTask

	/**
	 * 以 what 执行 task,结果回调到 onHttpTask*(what, ..);task 为 null 时什么都不做。
	 */
	protected void executeHttpTask(int what, HttpTask task) {
		getDelegate().executeHttpTask(what, task);
	}

	@Override
	public void onHttpTaskPre(int what) {
	}

	/**
	 * 工作线程中调用,返回解析结果。
	 */
	@Override
	public Object onHttpTaskResponse(int what, String response) {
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
}
