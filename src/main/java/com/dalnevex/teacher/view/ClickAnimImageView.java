/*
 * Image view that shrinks slightly on press and springs back on release, while still handing every
 * touch to ImageView so normal click handling keeps working. The scale animations are built lazily
 * on the first touch that gets past the checks, so they center on the size the view has at that
 * moment.
 */
package com.dalnevex.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class ClickAnimImageView extends ImageView {

    private Animation mDownAnim;

    private Animation mUpAnim;

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isClickable()) {
            return super.onTouchEvent(event);
        }

        // A view whose width and height are both zero would get a pivot of zero, so such touches
        // skip the animation.
        if (getWidth() == 0 && getHeight() == 0) {
            return super.onTouchEvent(event);
        }

        if (mDownAnim == null && mUpAnim == null) {
            initClickAnim();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAnimation(mDownAnim);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Any action other than down or move, such as up or cancel, plays the release
            // animation.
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
        // Fill-after holds the 95% size until the release animation replaces it.
        mDownAnim.setFillAfter(true);

        mUpAnim = new ScaleAnimation(0.95f, 1, 0.95f, 1, getWidth() / 2.0f, getHeight() / 2.0f);
        mUpAnim.setDuration(50);
    }
}
