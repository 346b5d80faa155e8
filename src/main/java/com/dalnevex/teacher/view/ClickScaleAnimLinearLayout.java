/*
 * Linear layout that gives itself and all of its children the same press feedback: a 50 ms shrink
 * to 95% around its center on down, and a 50 ms return to full size on release. Touches still go
 * through LinearLayout's own handling, so click listeners keep working.
 */
package com.dalnevex.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * 单击缩小
 */
public class ClickScaleAnimLinearLayout extends LinearLayout {
    private Animation mDownAnim;
    private Animation mUpAnim;

    public ClickScaleAnimLinearLayout(Context context) {
        super(context);
    }

    public ClickScaleAnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }

        // Touches skip the animation until the layout has a size, because the pivots come from the
        // width and height.
        if (getWidth() == 0 && getHeight() == 0) {
            return super.onTouchEvent(event);
        }

        // Both animations are created together, so this check builds them only once.
        if (mDownAnim == null && mUpAnim == null) {
            initClickAnim();
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAnimation(mDownAnim);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Up, cancel and any other action fall through to here and restore full size.
            case MotionEvent.ACTION_UP:
            default:
                startAnimation(mUpAnim);
                break;
        }

        return super.onTouchEvent(event);
    }

    private void initClickAnim() {

        // 缩小
        mDownAnim = new ScaleAnimation(1, 0.95f, 1, 0.95f, getWidth() / 2.0f, getHeight() / 2.0f);
        mDownAnim.setDuration(50);
        mDownAnim.setFillAfter(true);

        mUpAnim = new ScaleAnimation(0.95f, 1, 0.95f, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        mUpAnim.setDuration(50);
    }
}
