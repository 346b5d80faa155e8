/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, each shown through a
 * small set of state constants. A drag at the top grows the header container's height through
 * updateHeaderHeight; on release onTouchEvent starts a refresh when it is past full height and
 * hands the bounce back to a Scroller that computeScroll plays. The footer goes to loading from
 * onScroll or a tap and back through the owner's stop calls. The view is its own scroll listener
 * and forwards every event to the one set by the caller.
 */
package com.rentalor.view.Listview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer, both built in code.
 * <ul>
 * <li>Pull the first row down past the header height and let go: {@link IXListViewListener#onRefresh(boolean)}
 * with false. {@link #ForceRefresh()} opens the header and calls it with true. The header stays
 * open until {@link #stopRefresh()}.</li>
 * <li>When the footer scrolls into view: {@link IXListViewListener#onAutoLoadMore()}; a tap on the
 * footer: {@link IXListViewListener#onManualLoadMore()}. The footer shows "loading" until
 * {@link #stopLoadMore()} or {@link #stopLoadMoreFailed()} (then "failed, tap to retry", and no
 * automatic retry). A listener returning false (could not start) also gives the failed state.</li>
 * </ul>
 * Pull refresh is on and load more is off by default. The footer is added on the first
 * setAdapter, after the caller's own footers.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The listener owns the actual requests and reports back through stopRefresh, stopLoadMore or
	 * stopLoadMoreFailed.
	 */
	public interface IXListViewListener {
		/**
		 * @param force true for {@link XListView#ForceRefresh()}, false for a finger pull
		 */
		void onRefresh(boolean force);

		/**
		 * The footer came into view. Return false when the request could not start.
		 */
		boolean onAutoLoadMore();

		/**
		 * The user tapped the footer. Return false when the request could not start.
		 */
		boolean onManualLoadMore();
	}

	/**
	 * Header states only choose the progress bar and text; mPullRefreshing is what tracks a
	 * running refresh.
	 */
	private static final int HEADER_STATE_NORMAL = 0;
	private static final int HEADER_STATE_READY = 1;
	private static final int HEADER_STATE_REFRESHING = 2;

	private static final int FOOTER_STATE_NORMAL = 0;
	private static final int FOOTER_STATE_LOADING = 1;
	private static final int FOOTER_STATE_FAILED = 2;

	/** Finger distance / header growth */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Milliseconds for the header to animate back after release or stopRefresh.
	 */
	private static final int SCROLL_DURATION = 300;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private Scroller mScroller;
	/**
	 * -1 means no gesture is tracked; onTouchEvent sets it back on up or cancel.
	 */
	private float mLastY = -1;

	// -----header--------
	/** Its height is the visible part of the header */
	private LinearLayout mHeaderContainer;
	/**
	 * Fixed at mHeaderHeight and kept at the bottom of the container, so a partly open header
	 * shows the lower part of the content.
	 */
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; it blocks a second refresh and automatic load
	 * more.
	 */
	private boolean mPullRefreshing;

	// -----footer--------
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private boolean mEnablePullLoad;
	/**
	 * Set once the footer is added in setAdapter; until then onScroll never loads.
	 */
	private boolean mIsFooterReady;
	private int mFooterState = FOOTER_STATE_NORMAL;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		// super is called directly because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		float density = getResources().getDisplayMetrics().density;
		// E.g. density 2 gives 120px.
		mHeaderHeight = (int) (60 * density + 0.5f);

		// header: wrapper -> container (visible height) -> content (fixed height, bottom)
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// Starts at height 0, so the header is closed until pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderContent.addView(mHeaderProgress);
		mHeaderText = newStateText(context);
		mHeaderContent.addView(mHeaderText);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		setHeaderState(HEADER_STATE_NORMAL);
		// Not selectable, and added in init so it sits above every header added later.
		addHeaderView(header, null, false);

		// footer
		mFooterView = new LinearLayout(context);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterContent.addView(mFooterProgress);
		mFooterText = newStateText(context);
		mFooterContent.addView(mFooterText);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * density + 0.5f)));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps work in the normal and failed states; one during loading is ignored so a
				// single request runs at a time.
				if (mEnablePullLoad && mFooterState != FOOTER_STATE_LOADING) {
					startLoadMore(true);
				}
			}
		});
		setFooterState(FOOTER_STATE_NORMAL);
		// Hidden until setPullLoadEnable(true), while the empty wrapper still stays in the list.
		mFooterContent.setVisibility(View.GONE);
	}

	private TextView newStateText(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after the footers the caller added before.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Guarded so repeated setAdapter calls do not add the footer again.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed to super, so this class stays the real listener and forwards
		// each event.
		mScrollListener = l;
	}

	// ////////////////////////////////////
	// refresh (header)

	public boolean isPullRefreshEnable() {
		return mEnablePullRefresh;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Opens the header (when pull refresh is on) and calls onRefresh(true); ignored while a
	 * refresh is running.
	 */
	public void ForceRefresh() {
		if (mPullRefreshing)
			return;
		if (mEnablePullRefresh) {
			// Without pull refresh the header stays closed, yet the listener still gets
			// onRefresh(true).
			setHeaderVisibleHeight(mHeaderHeight);
		}
		// Jumps to the top so the opened header is on screen.
		setSelection(0);
		startRefresh(true);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// Cleared before resetHeaderHeight so the header scrolls fully closed instead of to
			// full height.
			mPullRefreshing = false;
			setHeaderState(HEADER_STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	private void startRefresh(boolean force) {
		// Set before the listener is called, so a stopRefresh made inside onRefresh takes effect.
		mPullRefreshing = true;
		setHeaderState(HEADER_STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh(force);
		}
	}

	private void setHeaderState(int state) {
		switch (state) {
		case HEADER_STATE_READY:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("松开刷新数据");
			break;
		case HEADER_STATE_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText("正在刷新...");
			break;
		default:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("下拉刷新");
			break;
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0 because an upward drag can push the height below it.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// E.g. a 90px finger move adds 50px, since the caller divides by OFFSET_RATIO 1.8.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While refreshing the text stays on the refreshing state however far the header is
			// pulled.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? HEADER_STATE_READY : HEADER_STATE_NORMAL);
		}
		// Keeps the first row pinned so the list does not scroll away while the header grows.
		setSelection(0);
	}

	/** Scrolls the header back: fully closed, or to its full height while refreshing. */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0)
			return;
		// While refreshing, a header at or below full height is left where it is.
		if (mPullRefreshing && height <= mHeaderHeight)
			return;
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		// Animates y from the current height to the target, e.g. 180 to 120 while refreshing;
		// computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame turns the Scroller's y into the header height, and postInvalidate asks
			// for the next frame until the animation ends.
			setHeaderVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts tracking when a gesture reaches this method without its ACTION_DOWN, so the first
		// move delta is zero rather than measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Grows only at the top of the list; once the header is open, upward moves also shrink
			// it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing past full height starts a finger refresh; resetHeaderHeight then
				// settles the header at full height or closes it.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh(false);
				}
				resetHeaderHeight();
			}
			break;
		}
		// super still gets every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	// ////////////////////////////////////
	// load more (footer)

	public boolean isPullLoadEnable() {
		return mEnablePullLoad;
	}

	/**
	 * Shows (in the normal state) or hides the footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling resets a failed or loading footer to normal, which lets automatic loading
			// run again.
			setFooterState(FOOTER_STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopLoadMore() {
		// Back to normal, so the next time the footer is on screen onScroll loads again.
		setFooterState(FOOTER_STATE_NORMAL);
	}

	/**
	 * The footer shows "failed, tap to retry"; no automatic load until a tap or a re-enable.
	 */
	public void stopLoadMoreFailed() {
		setFooterState(FOOTER_STATE_FAILED);
	}

	private void startLoadMore(boolean manual) {
		if (mListener == null)
			return;
		// Loading is set before the call, so scroll events during the request do not start
		// another.
		setFooterState(FOOTER_STATE_LOADING);
		boolean started = manual ? mListener.onManualLoadMore() : mListener.onAutoLoadMore();
		// The state check keeps a stop call made inside the listener, such as stopLoadMore, from
		// being overwritten by failed.
		if (!started && mFooterState == FOOTER_STATE_LOADING) {
			setFooterState(FOOTER_STATE_FAILED);
		}
	}

	private void setFooterState(int state) {
		mFooterState = state;
		switch (state) {
		case FOOTER_STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText("正在加载...");
			break;
		case FOOTER_STATE_FAILED:
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("加载失败，点击重试");
			break;
		default:
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("点击加载更多");
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last item: once it is on screen, load the next page by itself.
		if (mEnablePullLoad && mIsFooterReady && mFooterState == FOOTER_STATE_NORMAL && !mPullRefreshing
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// E.g. 20 items plus header and footer make 22; first 15 with 7 visible reaches 22, so
			// loading starts. Only the normal state passes, so a failed footer waits for a tap.
			startLoadMore(false);
		}
		if (mScrollListener != null) {
			// Forwarded after this view's own check to the listener set through
			// setOnScrollListener.
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
