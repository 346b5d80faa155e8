/*
 * Abstract callbacks for one HTTP task: subclasses must parse the response text and handle
 * success, and may override the start, cache, failure and abort hooks, which do nothing by
 * default. The value returned by parsing is what the success handler receives.
 */
package com.rentalor.http.task.listener;

/**
 * HttpTask 的回调。onTaskResponse 在工作线程中解析返回文本,其余回调都在主线程(UI 线程)执行。
 */
public abstract class HttpTaskTextListener {

	/**
	 * 任务开始前(UI 线程)。
	 */
	public void onTaskPre() {
	}

	/**
	 * 解析返回文本(工作线程)。缓存模式下缓存未命中时 text 为 null。
	 */
	public abstract Object onTaskResponse(String text);

	/**
	 * 返回 true 时保存本次的原始返回文本,作为该请求的缓存(工作线程)。
	 */
	public boolean onTaskSaveCache(Object result) {
		// With this default nothing is cached unless a subclass overrides the hook.
		return false;
	}

	/**
	 * 请求成功(传输层面),result 为 onTaskResponse 的返回值(UI 线程)。
	 */
	public abstract void onTaskSuccess(Object result);

	/**
	 * 请求失败(UI 线程):failedCode 为 HTTP 状态码,IO 错误为 -1。
	 */
	public void onTaskFailed(int failedCode) {
	}

	/**
	 * 任务被取消(UI 线程)。
	 */
	public void onTaskAborted() {
	}
}
