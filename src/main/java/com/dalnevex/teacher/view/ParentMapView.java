/*
 * Frame layout that reports each event seen at the intercept stage to an optional listener, and on
 * every such event asks its parent not to intercept the gesture. The listener is only notified; it
 * cannot change the outcome.
 */
package com.dalnevex.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ParentMapView extends FrameLayout {

    private OnInterceptTouchListener mOnInterceptTouchLisn;

    public ParentMapView(Context context) {
        super(context);
    }

    public ParentMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchLisn != null) {
            mOnInterceptTouchLisn.onInterceptTouch(ev);
        }
        // Because this runs on every intercepted event, an enclosing scroll container cannot take
        // over the gesture; the return value is still left to FrameLayout.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchLisn) {
        mOnInterceptTouchLisn = onInterceptTouchLisn;
    }

    public interface OnInterceptTouchListener {
        void onInterceptTouch(MotionEvent ev);
    }
}
