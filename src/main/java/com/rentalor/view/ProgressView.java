/*
 * Shows a drawable from the progress_src attribute and spins it with a linear rotation animation
 * whenever the view is visible. The constructor starts the animation if the view begins visible,
 * and setVisibility starts or clears it as visibility changes.
 */
package com.rentalor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.rentalor.lib.R;

/**
 * An ImageView that keeps rotating its drawable while it is visible.
 */
public class ProgressView extends ImageView {
	private Drawable			drawable;
	private Animation			operatingAnim;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Load the animation
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.ex_imageview_rotate);
		// A linear interpolator keeps the rotation speed constant.
		operatingAnim.setInterpolator(new LinearInterpolator());

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
		drawable = typedArray.getDrawable(R.styleable.ProgressView_progress_src);
		typedArray.recycle();
		// The drawable
		setImageDrawable(drawable);

		if(getVisibility() == VISIBLE)
			startAnimation(operatingAnim);
	}

	/**
	  * Restart the animation.
	  */
	public void restartAnimation(){
		if(operatingAnim == null) return;
		// Clearing first makes the animation begin again from its start.
		clearAnimation();
		startAnimation(operatingAnim);
	}

	/**
	  * Override the setVisibility method.
	  */
	@Override
	public void setVisibility(int visibility) {
		// Repeated calls with the same value do nothing, so an animation that is already running
		// is not restarted.
		if(getVisibility() != visibility){
			super.setVisibility(visibility);
			switch (visibility) {
				case VISIBLE:
					startAnimation(operatingAnim);
					break;
				case GONE:
				case INVISIBLE:
					clearAnimation();
					break;
			}
		}
	}
}
