/*
 * Draws a centered row of page-indicator dots near the bottom edge of the view, one per page, with
 * the dot for the current page drawn at twice the radius of the others. The setters store the
 * count, current index, color and visibility, and each calls invalidate so the next draw pass
 * picks up the change. Drawing runs from dispatchDraw, after any children are drawn.
 */
package com.sytedor.dialer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class GridViewPagerIndicator extends View {
	private boolean mDrawDots = true;
	private Paint mPaint;
	private int mTotalCount = 0, mCurrentColumn = 0;

	public GridViewPagerIndicator(Context context) {
		super(context);
		// Turns off the skip-drawing flag so the draw pass that reaches dispatchDraw and the dots
		// is not skipped.
		setWillNotDraw(false);
		init();
	}

	public GridViewPagerIndicator(Context context, AttributeSet attrs) {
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
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawDots(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setDrawDots(boolean drawDots) {
		if (mDrawDots != drawDots) {
			mDrawDots = drawDots;
			invalidate();
		}
	}

	private void drawDots(Canvas canvas) {
		// With no pages or dots hidden nothing is drawn, which also keeps the row width from going
		// negative.
		if(mTotalCount <= 0 || !mDrawDots){
			return;
		}
		float bigRadius = dpToPx(4.0f);
		float smallRadius = dpToPx(2.0f);

		float dotSpacing = dpToPx(6f);
		float dotSize = smallRadius * 2;
		// Width is measured with small dots only: at density factor 1 a dot is 4px and a gap is
		// 6px, so three dots give 3*4 + 2*6 = 24px and startX = (width - 24) / 2.
		float totalDotLength = mTotalCount * dotSize + (mTotalCount - 1)
				* dotSpacing;

		float startX = (getWidth() - totalDotLength) / 2;

		canvas.save();
		for (int i = 0; i < mTotalCount; ++i) {
			// Shift the enlarged first/last dot so it stays inside the row bounds
			float offset = 0;
			float radius;
			if (mCurrentColumn == i) {
				if (i == 0) {
					// Moves the enlarged first dot's center left by the radius difference, 2px at
					// density factor 1.
					offset =  smallRadius - bigRadius;
				} else if (i == mTotalCount - 1) {
					offset =  bigRadius - smallRadius;
				}
				radius = bigRadius;
			} else {
				radius = smallRadius;
			}
			// Adding getScrollX keeps the dots in place on screen when the view's content scrolls;
			// the y position is 97% of the view height.
			canvas.drawCircle(getScrollX() + startX + i
					* (dotSize + dotSpacing) + smallRadius + offset,
					(float) (getHeight() * 0.97), radius, mPaint);
		}
		canvas.restore();
	}

	private float dpToPx(float dp) {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline, so at 320 dpi the factor is 2 and 4dp
		// becomes 8px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		mPaint.setColor(Color.parseColor(color));
		invalidate();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setCurrentColumn(int column){
		// No range check is made; an index outside 0..count-1 leaves every dot small.
		mCurrentColumn = column;
		invalidate();
	}

	public void setTotalCount(int count){
		mTotalCount = count;
		invalidate();
	}
}
