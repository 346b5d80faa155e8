/*
 * Makes an image view zoomable with two fingers or a double tap and movable with one finger, all
 * through one Matrix. resetMatrix sets the starting transform, which is a fit-centre scale or, in
 * clip mode, a cover of the centred square; that scale is stored as the zoom floor. The gesture
 * listeners post scale and translate steps onto the same matrix, and fixBounds then snaps it so
 * the image covers the frame or view again. onSizeChanged recomputes the square before any reset,
 * and clip draws the drawable through that same matrix into a new bitmap.
 */
package com.rentalor.view.scaleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.rentalor.asyncimage.AsyncImageView;

/**
 * An AsyncImageView whose image can be zoomed with two fingers or a double tap and moved with one
 * finger. With {@link #setClipable(boolean)} a centred square frame is drawn, the image always
 * covers it, and {@link #clip(int)} returns what is inside the frame.
 */
public class PhotoView extends AsyncImageView {
	/** Largest zoom, relative to the starting scale */
	private static final float MAX_ZOOM = 4f;

	/**
	 * The image's only transform; every change ends in setImageMatrix so the ImageView draws it.
	 */
	private Matrix mMatrix;
	/**
	 * Scale chosen by the last resetMatrix; zoomBy never goes below it or above MAX_ZOOM times it.
	 */
	private float mMinScale = 1f;
	private boolean mClipable;
	/**
	 * Centred square in view coordinates, set in onSizeChanged; it stays empty until the first
	 * layout, and then clip mode is ignored.
	 */
	private final RectF mClipRect = new RectF();
	private Paint mMaskPaint;
	private Paint mFramePaint;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		// MATRIX makes ImageView draw with setImageMatrix instead of applying its own fitting.
		setScaleType(ScaleType.MATRIX);
		mMaskPaint = new Paint();
		mMaskPaint.setColor(0x99000000);
		mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		// A 2 dp stroke converted to pixels.
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so successive calls compound
				// into the pinch.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed for the detector to report the scroll and
				// double tap that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distance is the old position minus the new one, so it is negated to make the
				// image follow the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixBounds();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in: back to the start; otherwise double the size around the tap.
				if (getScale() > mMinScale * 1.01f) {
					// The 1% margin lets float rounding after a zoom back to the minimum still
					// count as not zoomed.
					resetMatrix();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * Shows the square clip frame; the image then always covers it.
	 */
	public void setClipable(boolean clipable) {
		mClipable = clipable;
		// Clip mode changes the starting scale from fit to cover, so the matrix is rebuilt.
		resetMatrix();
		invalidate();
	}

	/**
	 * The content of the clip frame as a size x size bitmap; null without an image or before
	 * layout.
	 */
	public Bitmap clip(int size) {
		Drawable d = getDrawable();
		if (d == null || mClipRect.isEmpty())
			return null;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Example: with a 300 px wide frame and size 600, s is 2. The canvas moves the frame's
		// top-left corner to the origin and doubles it, so the bitmap holds exactly what the frame
		// shows.
		float s = size / mClipRect.width();
		canvas.scale(s, s);
		canvas.translate(-mClipRect.left, -mClipRect.top);
		canvas.concat(mMatrix);
		d.draw(canvas);
		return out;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by ImageView's constructor before mMatrix exists.
		if (mMatrix != null)
			resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame is the shorter side minus a 16 dp margin on each side. Example: a 1080x1920
		// view at density 3 gives side 984, left 48 and top 468. A view narrower than 32 dp uses
		// the full side instead.
		float side = Math.min(w, h) - 2 * 16 * getResources().getDisplayMetrics().density;
		if (side < 0)
			side = Math.min(w, h);
		mClipRect.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// While a pinch runs, single-finger gestures are skipped so a scroll does not fight the
		// zoom.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mClipable && !mClipRect.isEmpty()) {
			int w = getWidth();
			int h = getHeight();
			// Four bands (top, bottom, left, right) dim everything outside the frame without
			// drawing over it.
			canvas.drawRect(0, 0, w, mClipRect.top, mMaskPaint);
			canvas.drawRect(0, mClipRect.bottom, w, h, mMaskPaint);
			canvas.drawRect(0, mClipRect.top, mClipRect.left, mClipRect.bottom, mMaskPaint);
			canvas.drawRect(mClipRect.right, mClipRect.top, w, mClipRect.bottom, mMaskPaint);
			canvas.drawRect(mClipRect, mFramePaint);
		}
	}

	/** Fit centre, or cover the clip frame when clipable. */
	private void resetMatrix() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		mMatrix.reset();
		// With no image, no size or no intrinsic size, the identity matrix is applied and
		// mMinScale keeps its old value.
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			setImageMatrix(mMatrix);
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// Cover takes the larger ratio so both sides fill the frame; fit takes the smaller one.
		// Example: a 2000x1000 image in a 1000x1000 view fits at 0.5 and covers a 900 square at
		// max(0.45, 0.9) = 0.9.
		float scale = mClipable && !mClipRect.isEmpty()
				? Math.max(mClipRect.width() / dw, mClipRect.height() / dh)
				: Math.min(w / dw, h / dh);
		mMinScale = scale;
		mMatrix.setScale(scale, scale);
		// Centres on the view, which also centres on the frame because the frame is centred.
		mMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		// Only x is read; the code applies uniform scales and no rotation, so this is the zoom.
		return v[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null)
			return;
		// Clamps so the result lands exactly on a limit. Example: with mMinScale 0.5, current
		// scale 1.8 and factor 1.25, the target 2.25 exceeds 2, so the factor becomes 2/1.8.
		float target = getScale() * factor;
		if (target < mMinScale)
			factor = mMinScale / getScale();
		else if (target > mMinScale * MAX_ZOOM)
			factor = mMinScale * MAX_ZOOM / getScale();
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixBounds();
	}

	/** Keeps the image over the frame (or the view), centring an axis where it is smaller. */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		RectF bound = mClipable && !mClipRect.isEmpty() ? mClipRect : new RectF(0, 0, getWidth(), getHeight());
		float dx = 0, dy = 0;
		// Per axis, an image no larger than the bound is centred; otherwise only an edge that has
		// moved inside the bound is pushed back out, so no gap shows.
		if (r.width() <= bound.width()) {
			dx = bound.centerX() - r.centerX();
		} else if (r.left > bound.left) {
			dx = bound.left - r.left;
		} else if (r.right < bound.right) {
			dx = bound.right - r.right;
		}
		if (r.height() <= bound.height()) {
			dy = bound.centerY() - r.centerY();
		} else if (r.top > bound.top) {
			dy = bound.top - r.top;
		} else if (r.bottom < bound.bottom) {
			dy = bound.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
