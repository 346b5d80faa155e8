/*
 * Shows adapter items three per row in a vertical stack of horizontal rows, and fades itself out
 * on request. dismissAdviserAnim plays a shared half-second fade, and this view, as that fade's
 * listener, hides itself when it ends; isOutAnimationEnded reports whether the fade has finished.
 */
package com.dalnevex.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class AdviserGridView extends LinearLayout implements Animation.AnimationListener {

    private AlphaAnimation mAlphaOutAnim;

    public AdviserGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        // 透明动画
        mAlphaOutAnim = new AlphaAnimation(1F, 0F);
        mAlphaOutAnim.setDuration(500);
        mAlphaOutAnim.setAnimationListener(this);
    }

    /**
     * 每行三个子视图
     */
    public void setAdapter(BaseAdapter adapter) {

        // Old rows are cleared first so that a repeated call replaces the grid instead of
        // appending to it; a null adapter leaves the grid empty.
        if (this.getChildCount() != 0) {
            this.removeAllViews();
        }

        if (adapter == null) {
            return;
        }

        LinearLayout line = null;
        View child = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Indexes 0, 3, 6 and so on start a new row, so five items give one row of three and
            // one row of two.
            if (i % 3 == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                this.addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }

            // A null convertView is passed, so nothing is recycled, and the current row is given
            // as the parent.
            child = adapter.getView(i, null, line);
            line.addView(child);
        }


    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The alpha animation does not fill after, so without this step the view would show again
        // at full opacity once the fade ends.
        if (getVisibility() != View.INVISIBLE) {
            this.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * 判断渐隐的动画是否结束
     */
    public boolean isOutAnimationEnded() {
        return mAlphaOutAnim.hasEnded();
    }

    /**
     * 取消顾问窗口显示
     */
    public void dismissAdviserAnim() {
        clearAnimation();
        startAnimation(mAlphaOutAnim);
    }
}
