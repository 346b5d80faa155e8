/*
 * Animates this layout's bottom padding with a Scroller so its content can be pushed to a given y
 * position. The height is recorded after the first layout pass. smoothLineY starts a scroll that
 * computeScroll applies frame by frame, while lineY sets the padding in one step. Neither starts
 * while a scroll is still running.
 */
package com.rentalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 扩展view
 */
public class ExpandView extends LinearLayout{
	private final int ANIMATION_DURATION = 600;
	private Scroller mScroller; 
	private int mHeight;
	public ExpandView(Context context) {
		super(context);
		init(context);
	}
	public ExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		mScroller = new Scroller(context);		
		// Posted so the height is read after measurement; until it runs, mHeight is 0.
		post(new Runnable() {
			public void run() {
				mHeight = getMeasuredHeight();
			}
		});
	}
	
	public void computeScroll() {
		if(mScroller.computeScrollOffset()) {
			setPadding(0, 1, 0, mScroller.getCurrY());
			postInvalidate();
		}
	}
	/**
	 * 平滑的显示指定控件的y轴坐标
	 * @param y 点击控件的y坐标
	 * @return ture if执行动画,false if 移动失败
	 */
	public boolean smoothLineY(final int y){
		boolean ret = true;
		if(mScroller.isFinished()){
			// Both branches end at a padding of y - mHeight, e.g. mHeight 300, y 500 and padding 0
			// animate from 0 to 200.
			int dstPadding = y - mHeight;
			if(dstPadding > getPaddingBottom()){
				startScroll(0, getPaddingBottom(), 0, dstPadding - getPaddingBottom(), ANIMATION_DURATION);
			}else{
				startScroll(0, getPaddingBottom(), 0, -getPaddingBottom() - (mHeight - y), ANIMATION_DURATION);
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 显示指定点击控件的y轴坐标(高效,但效果没平滑动画好)
	 * @param y 控件的y坐标
	 * @return ture if执行动画,false if 移动失败
	 */
	public boolean lineY(final int y){		
		boolean ret = true;
		if(mScroller.isFinished()){
			post(new Runnable() {
				public void run() {
					setPadding(0, 1, 0, -mHeight + y);
				}
			});
		}else{
			ret = false;
		}
		return ret;
	}
	
	public int getMHeight() {
		return mHeight;
	}

	public boolean isFinished(){
		return mScroller.isFinished();
	}
	
	private void startScroll(int startX, int startY, int dx, int dy, int duration){
		mScroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}
}
