package com.dalnevex.teacher.activity.personal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.util.DensityUtil;
import com.rentalor.util.ImageUtil;
import com.dalnevex.teacher.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fixed-height header that animates its own y position per tab. tabIndex must be TAB_INDEX_FIRST
 * or TAB_INDEX_SECOND; any other value falls outside Y_COORDINATE.
 */
public class CarouselContainer extends FrameLayout {

	public static final int TAB_INDEX_FIRST = 0;
	public static final int TAB_INDEX_SECOND = 1;
	private static final int TAB_COUNT = 2;

	/** The y-coordinate for each of the tabs which was set prior. */
	private static final float[] Y_COORDINATE = new float[TAB_COUNT];

	/** Carousel label height */
	private final int mTabDisplayLabelHeight;

	/** Carousel image shadow height */
	private final int mTabShadowHeight;

	/** Title bar height, added to every stored y-coordinate */
	private final int mTitlebarHeight;

	/** The last relative scroll position that was reported */
	private int mLastScrollPosition = Integer.MIN_VALUE;

	/** The current tab index */
	private int mCurrentTabIndex;

	/** Measured height minus the label and shadow heights */
	private int mAllowedVerticalScrollLength = Integer.MIN_VALUE;

	/** Flag to specify whether the tab carousel is animating */
	private boolean mTabCarouselIsAnimating;

	/**
	 * Animation listener for the move-carousel
	 */
	private final Animator.AnimatorListener mTabCarouselAnimatorListener = new Animator.AnimatorListener() {

		// mTabCarouselIsAnimating stays true from start until end or cancel.
		@Override
		public void onAnimationCancel(final Animator animation) {
			mTabCarouselIsAnimating = false;
		}

		@Override
		public void onAnimationEnd(final Animator animation) {
			mTabCarouselIsAnimating = false;
		}

		@Override
		public void onAnimationRepeat(final Animator animation) {
			mTabCarouselIsAnimating = true;
		}

		@Override
		public void onAnimationStart(final Animator animation) {
			mTabCarouselIsAnimating = true;
		}
	};

	public CarouselContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final Resources res = getResources();
		mTabDisplayLabelHeight = res.getDimensionPixelSize(R.dimen.carousel_label_height);
		mTabShadowHeight = res.getDimensionPixelSize(R.dimen.carousel_image_shadow_height);
		mTitlebarHeight = res.getDimensionPixelSize(R.dimen.titlebar_height);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is always 380dp, whatever the parent's height spec. Children are measured exactly
		// at this size, and resolveSize may still clamp the final height.
		final int height = DensityUtil.dip2px(380);
		super.onMeasure(measureExact(width), measureExact(height));

		// Example: 760px with a 60px label and an 8px shadow leaves 692px.
		mAllowedVerticalScrollLength = height - mTabDisplayLabelHeight - mTabShadowHeight;

		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mLastScrollPosition != l) {
			mLastScrollPosition = l;
		}
	}

	/**
	 * Returns true if the tab carousel is animating
	 */
	public boolean isTabCarouselIsAnimating() {
		return mTabCarouselIsAnimating;
	}

	public void reset() {
		// This stores the title bar height for both tabs, not zero.
		storeYCoordinate(TAB_INDEX_FIRST, 0);
		storeYCoordinate(TAB_INDEX_SECOND, 0);
	}

	/**
	 * Stores the new y-coordinate for the given tab.
	 * 
	 * @param tabIndex
	 *            the new tab index (or category index)
	 * @param yCoordinate
	 *            the new y-coordinate
	 */
	public void storeYCoordinate(final int tabIndex, final float yCoordinate) {
		// Y_COORDINATE is static, so stored positions are shared by every instance. Example: a
		// 48px title bar and yCoordinate 100 store 148.
		Y_COORDINATE[tabIndex] = mTitlebarHeight + yCoordinate;
	}

	/**
	 * Restores the y-coordinate of the last known tab for a given duration.
	 */
	public void restoreYCoordinate(final int duration, final int tabIndex) {
		float storedYCoordinate = getStoredYCoordinateForTab(tabIndex);
		// A stored 0 means nothing has been stored yet, since the static array starts at zeros. It
		// falls back to the title bar height.
		if (storedYCoordinate == 0) {
			storedYCoordinate = mTitlebarHeight;
		}

		final Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
				android.R.anim.accelerate_decelerate_interpolator);
		final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "y", storedYCoordinate);
		animator.addListener(mTabCarouselAnimatorListener);
		animator.setInterpolator(interpolator);
		animator.setDuration(duration);
		animator.start();
	}

	/**
	 * Restores the y-coordinate of the last known tab for given tab index.
	 */
	private void restoreYCoordinate(final int tabIndex) {
		// Duration 0 makes a jump. Going through the animator still toggles
		// mTabCarouselIsAnimating via the listener. Unlike the public overload, a stored 0 has no
		// fallback here.
		final Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
				android.R.anim.accelerate_decelerate_interpolator);
		final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "y", getStoredYCoordinateForTab(tabIndex));
		animator.addListener(mTabCarouselAnimatorListener);
		animator.setInterpolator(interpolator);
		animator.setDuration(0);
		animator.start();
	}

	/**
	 * Moves to the specified y-coordinate if the given tab is the current one.
	 * 
	 * @param yCoordinate
	 *            the y-coordinate to move to
	 */
	public void moveToYCoordinate(final int tabIndex, final float yCoordinate) {
		// Calls for a tab that is not current are dropped without storing.
		if (tabIndex == mCurrentTabIndex) {
			storeYCoordinate(tabIndex, yCoordinate);
			restoreYCoordinate(tabIndex);
		}
	}

	public void setCurrentTab(final int tabIndex) {
		mCurrentTabIndex = tabIndex;
	}

	public static enum DataType {
		AVATAR, NAME, SEX, EAGE, OFFACETYEP, ONEWORDS;
	}

	public void setFlowContent(DataType type, String urlOrContent) {
		TextView tv = null;
		switch (type) {
		case AVATAR:
			AsyncImageView ivHead = (AsyncImageView) findViewById(R.id.ivHead);
			ivHead.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
				@Override
				public Bitmap onImageLocalBitmap(String imageUrl, Bitmap bitmap) {
					if (bitmap == null) {
						return null;
					} else {
						return ImageUtil.toRoundBitmap(bitmap);
					}
				}
			});
			// The second argument is a pixel area, for example 160 x 160 = 25600 at density 2. A
			// null bitmap is passed through without rounding.
			ivHead.setAsyncCacheScaleImage(urlOrContent, DensityUtil.dip2px(80) * DensityUtil.dip2px(80), R.drawable.bg_head_defult);
			break;
		case NAME:
			tv = (TextView) findViewById(R.id.tvName);
			break;
		case SEX:
			tv = (TextView) findViewById(R.id.tvSex);
			break;
		case EAGE:
			tv = (TextView) findViewById(R.id.tvEAge);
			break;
		case OFFACETYEP:
			tv = (TextView) findViewById(R.id.tvType);
			break;
		case ONEWORDS:
			tv = (TextView) findViewById(R.id.tvOneWords);
			break;

		default:
			break;
		}
		// AVATAR leaves tv null, so no text is set for it.
		if (tv != null) {
			tv.setText(urlOrContent);
		}
	}

	/**
	 * Returns the stored y-coordinate for the given tab.
	 * 
	 * @param tabIndex
	 *            the tab index (or category index)
	 */
	public float getStoredYCoordinateForTab(final int tabIndex) {
		return Y_COORDINATE[tabIndex];
	}

	public int getAllowedVerticalScrollLength() {
		return mAllowedVerticalScrollLength;
	}

	private int measureExact(final int size) {
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

}
