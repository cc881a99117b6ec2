/*
 * Turns the pager's swiping on or off and can draw a row of page dots over the pages. When
 * scrolling is disabled, the touch and intercept overrides both return false, so no swipe can
 * start. dispatchDraw lets the children draw first and then calls drawDots. drawDots lays out one
 * dot per adapter page and enlarges the dot for the current item. It reads the shared paint, which
 * both setColor overloads change and then invalidate.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/** 
 * Custom ViewPager that can disable scrolling and draw page indicator dots
 * 
 */
public class CustomViewPager extends ViewPager {
	private Paint mPaint;
	/**
	 * When false, the pager neither handles nor intercepts touches, so gestures go to the children
	 * instead.
	 */
	private boolean				mCanScroll	= true;
	private boolean				mDrawDots = false;

	public CustomViewPager(final Context context) {
		super(context);
		setWillNotDraw(false);
		init();
	}

	public CustomViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		init();
	}
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#ffffff"));
	}
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return mCanScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return mCanScroll ? super.onInterceptTouchEvent(ev) : false;
	}
	
	public void setCanScroll(final boolean canScroll) {
		mCanScroll = canScroll;
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the children have drawn, so the dots sit on top of the page content.
		drawDots(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setDrawDots(boolean drawDots) {
		// Only redraws when the flag actually changes.
		if (mDrawDots != drawDots) {
			mDrawDots = drawDots;
			invalidate();
		}
	}
	private void drawDots(Canvas canvas) {
		if (getAdapter() == null || getAdapter().getCount() < 0 || !mDrawDots) {
			return;
		}
		int count = getAdapter().getCount();
		float largeRadius = dpToPx(7);
		float smallRadius = dpToPx(4);
		float gap = dpToPx(9);
		
		
		// Width of the row if every dot were small, later centred in the view; with 3 pages at 160
		// dpi, this is 3*8 + 2*9 = 42 px, so drawing starts at (width - 42) / 2.
		float cx = smallRadius * 2 * count + (count - 1) * gap;
		cx = (getWidth() - cx) / 2;
		canvas.save();
		for(int i=0;i<count;i++) {
			float adjustOffset = 0f;
			float radius;
			if (getCurrentItem() == i) {
				if (i==0) {
					// At the first or last position, the large dot is shifted outward by 3 dp, so
					// its inner edge lines up with where a small dot's edge would be.
					adjustOffset = smallRadius - largeRadius;
				} else if(i==count-1) {
					adjustOffset = largeRadius - smallRadius;
				}
				radius = largeRadius;
			} else {
				radius = smallRadius;
			}
				// Adding getScrollX keeps the dots fixed on screen while the pager's content
				// scrolls sideways; they sit at 90% of the view height.
				canvas.drawCircle(getScrollX() + cx + i * (smallRadius * 2 + gap) + smallRadius + adjustOffset, (float) (getHeight() * .9), radius, mPaint);
		}
		canvas.restore();
	}
	
	private float dpToPx(float dp) {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Converts against a 160 dpi baseline, so at 320 dpi, 7 dp becomes 14 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	public void setColor(String color) {
		mPaint.setColor(Color.parseColor(color));
		invalidate();
	}
	
	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
}
