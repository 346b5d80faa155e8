/*
 * Holds the state behind the Ex* base classes: a RelativeLayout decor with a title bar across the
 * top and a content view below or under it, and a table of running HttpTasks keyed by what. Each
 * task gets a TaskListener that forwards its events to the host's Callbacks with the what
 * attached. That listener drops the table entry when the task ends. The static helpers are view
 * and toast shortcuts that do nothing when given null.
 */
package com.rentalor.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalor.http.task.HttpTask;
import com.rentalor.http.task.listener.HttpTaskTextListener;
import com.rentalor.lib.R;

/**
 * ExHttpActivity、ExHttpFragmentActivity、ExHttpFragment 共用的实现:
 * 装饰视图(标题栏 + 内容)、标题栏上的控件,以及按 what 管理的 HttpTask。
 */
final class ExHttpDelegate {

	/** HttpTask 回调的接收者 */
	interface Callbacks {
		void onHttpTaskPre(int what);

		Object onHttpTaskResponse(int what, String response);

		boolean onHttpTaskSaveCache(int what, Object result);

		void onHttpTaskSuccess(int what, Object result);

		void onHttpTaskFailed(int what, int failedCode);

		void onHttpTaskAborted(int what);
	}

	/** 标题栏的 id,内容放在它下面(RelativeLayout.BELOW) */
	private static final int ID_TITLE_BAR = 0x00ff0a01;
	private static final int TITLE_BG_COLOR = 0xFFFF6000;
	private static final int TITLE_TEXT_COLOR = 0xFFFFFFFF;

	private final Context mContext;
	private final Callbacks mCallbacks;
	/**
	 * Holds at most one task per what; a new task under the same what replaces the old one.
	 */
	private final SparseArray<HttpTask> mTasks = new SparseArray<HttpTask>();

	private final RelativeLayout mDecor;
	private final RelativeLayout mTitleBar;
	private final LinearLayout mTitleLeft;
	private final LinearLayout mTitleRight;
	private TextView mTitleMiddle;
	/**
	 * The view currently installed, remembered so the next install can remove it.
	 */
	private View mContent;

	ExHttpDelegate(Context context, Callbacks callbacks) {
		mContext = context;
		mCallbacks = callbacks;

		mDecor = new RelativeLayout(context);

		mTitleBar = new RelativeLayout(context);
		mTitleBar.setId(ID_TITLE_BAR);
		mTitleBar.setBackgroundColor(TITLE_BG_COLOR);
		// Full width, with its height taken from the titlebar_height dimension, and pinned to the
		// top of the decor.
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.titlebar_height));
		tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mDecor.addView(mTitleBar, tlp);

		// Left and right groups are horizontal rows pinned to the bar's edges; views added to
		// either group line up left to right in call order.
		mTitleLeft = new LinearLayout(context);
		mTitleLeft.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mTitleBar.addView(mTitleLeft, llp);

		mTitleRight = new LinearLayout(context);
		mTitleRight.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTitleBar.addView(mTitleRight, rlp);
	}

	// ---------------------------------------------------------------- 装饰视图

	RelativeLayout getDecor() {
		return mDecor;
	}

	View getTitleView() {
		return mTitleBar;
	}

	View getTitleLeftView() {
		return mTitleLeft;
	}

	/**
	 * 把 content 放进装饰视图(替换之前的内容)并返回装饰视图。
	 * floatTitle 为 false 时内容在标题栏下面,为 true 时内容铺满,标题栏浮在内容上面。
	 */
	RelativeLayout install(View content, boolean floatTitle) {
		// Removing the old content first means repeated installs never stack content views.
		if (mContent != null)
			mDecor.removeView(mContent);
		// Adding a view that still has a parent throws, so it is detached from wherever it was.
		if (content.getParent() instanceof ViewGroup)
			((ViewGroup) content.getParent()).removeView(content);
		mContent = content;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Without floatTitle the content starts at the bar's bottom edge; with it the content
		// starts at the top and the bar covers its first rows.
		if (!floatTitle)
			lp.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
		// 内容在最底层,标题栏和之后加入的视图盖在上面
		mDecor.addView(content, 0, lp);
		return mDecor;
	}

	// ---------------------------------------------------------------- 标题栏

	ImageView addTitleLeftImageView(int drawableRes, View.OnClickListener l) {
		ImageView iv = newTitleImageView(drawableRes, l);
		mTitleLeft.addView(iv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return iv;
	}

	ImageView addTitleLeftBackView() {
		return addTitleLeftImageView(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can be finished; for a fragment this is its host
				// activity, so the whole screen closes.
				if (mContext instanceof Activity)
					((Activity) mContext).finish();
			}
		});
	}

	TextView addTitleLeftTextView(CharSequence text, View.OnClickListener l) {
		TextView tv = newTitleTextView(text, 16, l);
		mTitleLeft.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return tv;
	}

	TextView addTitleMiddleTextView(CharSequence text) {
		// Only one middle title exists: the first call creates it and later calls just replace its
		// text.
		if (mTitleMiddle == null) {
			mTitleMiddle = newTitleTextView(text, 18, null);
			mTitleMiddle.setSingleLine(true);
			mTitleMiddle.setEllipsize(TextUtils.TruncateAt.END);
			// Capped at half the screen width, for example 540 px on a 1080 px screen, and cut
			// with an ellipsis beyond that; it is centred on the whole bar, not between the side
			// groups.
			mTitleMiddle.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels / 2);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mTitleBar.addView(mTitleMiddle, lp);
		} else {
			mTitleMiddle.setText(text);
		}
		return mTitleMiddle;
	}

	TextView addTitleMiddleTextViewWithBack(CharSequence text) {
		// The back button is added on every call, so calling this twice shows two back buttons.
		addTitleLeftBackView();
		return addTitleMiddleTextView(text);
	}

	TextView addTitleRightTextView(CharSequence text, View.OnClickListener l) {
		TextView tv = newTitleTextView(text, 16, l);
		mTitleRight.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return tv;
	}

	ImageView addTitleRightImageView(int drawableRes, View.OnClickListener l) {
		ImageView iv = newTitleImageView(drawableRes, l);
		mTitleRight.addView(iv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return iv;
	}

	private ImageView newTitleImageView(int drawableRes, View.OnClickListener l) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ScaleType.CENTER);
		iv.setImageResource(drawableRes);
		iv.setMinimumWidth(dp(48));
		int pad = dp(12);
		iv.setPadding(pad, 0, pad, 0);
		iv.setOnClickListener(l);
		return iv;
	}

	private TextView newTitleTextView(CharSequence text, int sp, View.OnClickListener l) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextColor(TITLE_TEXT_COLOR);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		int pad = dp(12);
		tv.setPadding(pad, 0, pad, 0);
		// A null listener leaves the text view without a click handler, which is how the middle
		// title stays plain.
		if (l != null)
			tv.setOnClickListener(l);
		return tv;
	}

	private int dp(float dp) {
		// Rounds to the nearest pixel: at density 1.5, 12 dp gives 18 px and 48 dp gives 72 px.
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---------------------------------------------------------------- HttpTask

	/**
	 * 以 what 执行 task(task 为 null 时什么都不做)。同一 what 上正在执行的任务先被取消。
	 */
	void executeHttpTask(int what, HttpTask task) {
		if (task == null)
			return;
		abortHttpTask(what);
		// Stored before execute, so isHttpTaskRunning and any callback fired during execute
		// already see this task.
		mTasks.put(what, task);
		task.setListener(new TaskListener(what, task));
		task.execute();
	}

	/**
	 * 取消 what 上正在执行的任务,随后回调 onHttpTaskAborted(what);没有任务时什么都不做。
	 */
	void abortHttpTask(int what) {
		HttpTask task = mTasks.get(what);
		if (task != null) {
			// Removed before abort, so the aborted task's own done() finds no entry, or a newer
			// task, and leaves the table alone.
			mTasks.remove(what);
			task.abort();
		}
	}

	boolean isHttpTaskRunning(int what) {
		HttpTask task = mTasks.get(what);
		return task != null && task.isRunning();
	}

	/**
	 * 宿主销毁时调用:取消全部任务,不再回调。
	 */
	void abortAllHttpTasks() {
		for (int i = 0; i < mTasks.size(); i++) {
			HttpTask task = mTasks.valueAt(i);
			// The listener is cleared first so no callback reaches a host that is being destroyed;
			// the table is cleared after the loop rather than inside it, where removals would
			// shift the indexes.
			task.setListener(null);
			task.abort();
		}
		mTasks.clear();
	}

	private final class TaskListener extends HttpTaskTextListener {
		private final int mWhat;
		private final HttpTask mTask;

		TaskListener(int what, HttpTask task) {
			mWhat = what;
			mTask = task;
		}

		private void done() {
			// Removes the entry only if it still points at this task; if the what has been reused
			// for a newer task, that newer entry stays.
			if (mTasks.get(mWhat) == mTask)
				mTasks.remove(mWhat);
		}

		@Override
		public void onTaskPre() {
			mCallbacks.onHttpTaskPre(mWhat);
		}

		@Override
		public Object onTaskResponse(String text) {
			return mCallbacks.onHttpTaskResponse(mWhat, text);
		}

		@Override
		public boolean onTaskSaveCache(Object result) {
			return mCallbacks.onHttpTaskSaveCache(mWhat, result);
		}

		@Override
		public void onTaskSuccess(Object result) {
			// The entry is dropped before the host is told, so inside the callback
			// isHttpTaskRunning is false and a new task on the same what starts without aborting
			// this one.
			done();
			mCallbacks.onHttpTaskSuccess(mWhat, result);
		}

		@Override
		public void onTaskFailed(int failedCode) {
			done();
			mCallbacks.onHttpTaskFailed(mWhat, failedCode);
		}

		@Override
		public void onTaskAborted() {
			done();
			mCallbacks.onHttpTaskAborted(mWhat);
		}
	}

	// ---------------------------------------------------------------- 提示与显示

	static void showToast(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	static void showToast(Context context, String text) {
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	static void showView(View v) {
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	static void hideView(View v) {
		// INVISIBLE keeps the view's space in the layout, unlike goneView.
		if (v != null)
			v.setVisibility(View.INVISIBLE);
	}

	static void goneView(View v) {
		if (v != null)
			v.setVisibility(View.GONE);
	}

	static void showImageView(ImageView v, int resId) {
		if (v != null) {
			v.setImageResource(resId);
			v.setVisibility(View.VISIBLE);
		}
	}

	static void hideImageView(ImageView v) {
		if (v != null) {
			// The image is dropped as well, so the hidden view holds no drawable.
			v.setImageDrawable(null);
			v.setVisibility(View.INVISIBLE);
		}
	}
}
