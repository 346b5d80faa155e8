/*
 * Fragment version of the Ex* base: the delegate's decor is the fragment's view, and content is
 * added later through setFragmentContentView. That call runs initData, initTitleView and
 * initContentView in order. HTTP tasks and their callbacks work as in the activity base. All tasks
 * are aborted in onDestroy, not onDestroyView, so they outlive a view rebuild.
 */
package com.rentalor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalor.http.task.HttpTask;
import com.rentalor.util.AppInfoUtil;

/**
 * 带标题栏和 HttpTask 管理的 Fragment。onCreateView 返回自己的装饰视图(标题栏 + 内容区),
 * 子类之后(一般在 onActivityCreated 中)调用 setFragmentContentView 放入内容,
 * 随后依次调用 initData、initTitleView、initContentView。
 */
public abstract class ExHttpFragment extends Fragment implements ExHttpDelegate.Callbacks {

	private ExHttpDelegate mDelegate;

	protected abstract void initData();

	protected abstract void initTitleView();

	protected abstract void initContentView();

	private ExHttpDelegate getDelegate() {
		if (mDelegate == null)
			mDelegate = new ExHttpDelegate(getActivity(), this);
		return mDelegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same decor is returned on every view creation, so content and title views installed
		// earlier survive a rebuild.
		RelativeLayout decor = getDelegate().getDecor();
		// 视图重建时装饰视图可能还挂在旧的父视图上
		if (decor.getParent() instanceof ViewGroup)
			((ViewGroup) decor.getParent()).removeView(decor);
		return decor;
	}

	@Override
	public void onDestroy() {
		if (mDelegate != null)
			mDelegate.abortAllHttpTasks();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- 内容

	protected void setFragmentContentView(int layoutResId) {
		// Needs the fragment attached, since it uses the activity's inflater; the decor serves
		// only as the parent for layout params.
		installContentView(getActivity().getLayoutInflater().inflate(layoutResId, getDelegate().getDecor(), false));
	}

	protected void setFragmentContentView(View view) {
		installContentView(view);
	}

	private void installContentView(View content) {
		// The returned decor is ignored because onCreateView has already handed it out as the
		// fragment's view.
		getDelegate().install(content, false);
		initData();
		initTitleView();
		initContentView();
	}

	/**
	 * 在本 fragment 的视图中查找。
	 */
	public View findViewById(int id) {
		// Does not create the delegate: it returns null if nothing has created it yet.
		return mDelegate == null ? null : mDelegate.getDecor().findViewById(id);
	}

	protected boolean isActivityFinishing() {
		// True when detached as well as when the host is finishing.
		return getActivity() == null || getActivity().isFinishing();
	}

	// ---------------------------------------------------------------- 标题栏

	public RelativeLayout getExDecorView() {
		return getDelegate().getDecor();
	}

	public View getTitleView() {
		return getDelegate().getTitleView();
	}

	public TextView addTitleMiddleTextView(int textRes) {
		// Fragment.getText needs the fragment attached to resolve the resource.
		return getDelegate().addTitleMiddleTextView(getText(textRes));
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

	private Context getToastContext() {
		// Falls back to the context AppInfoUtil returns once detached, so a toast from a late task
		// callback still has a context.
		return getActivity() != null ? getActivity() : AppInfoUtil.getContext();
	}

	public void showToast(int resId) {
		ExHttpDelegate.showToast(getToastContext(), resId);
	}

	protected void showView(View v) {
		ExHttpDelegate.showView(v);
	}

	protected void hideView(View v) {
		ExHttpDelegate.hideView(v);
	}

	protected void showImageView(ImageView v, int resId) {
		ExHttpDelegate.showImageView(v, resId);
	}

	protected void hideImageView(ImageView v) {
		ExHttpDelegate.hideImageView(v);
	}
}
