/*
 * Fills all four padding bands of a LinearLayout with one solid colour, so the padding looks like
 * a coloured margin around the children. The colour comes from the first styleable attribute and
 * falls back to black. It is set once on the paint in init. onDraw paints the bands before
 * LinearLayout's own drawing. hideBottomMargin changes the bottom padding, which changes the size
 * of the bottom band.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sytedor.dialer.R;

/**
 * Custom view for Panels margins. It draws margins in the padding area
 * 
 *
 */
public class MarginedLinearLayout extends LinearLayout {
	private Paint mPaint;
	private int defaultColor;

	public MarginedLinearLayout(final Context context) {
		super(context);
		init(null, 0);
	}

	public MarginedLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public MarginedLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(final AttributeSet attrs, final int defStyle) {

		// ViewGroups skip onDraw by default; clearing this flag lets the bands be painted.
		setWillNotDraw(false);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		if (attrs != null) {
			// Look up our custom properties...
			final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MarginedLinearLayout,
					defStyle, 0);
			// Index 0 of the styleable array; black is used when the attribute is absent.
			defaultColor = typedArray.getColor(0, getResources().getColor(R.color.black));
			typedArray.recycle();
		} else if (attrs == null) {
			defaultColor = getResources().getColor(R.color.black);
		}
		mPaint.setColor(defaultColor);

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// The top and bottom bands span the full width, while the side bands fill only between
		// them, so the corners are painted once.
		canvas.save();

		// bottom
		canvas.drawRect(0f, getHeight() - (float) getPaddingBottom(), getWidth(), getHeight(), mPaint);
		// top
		canvas.drawRect(0f, 0f, getWidth(), (float) getPaddingTop(), mPaint);
		// left
		canvas.drawRect(0f, (float) getPaddingTop(), (float) getPaddingLeft(), getHeight()
				- (float) getPaddingBottom(), mPaint);

		// right
		canvas.drawRect(getWidth() - (float) getPaddingRight(), (float) getPaddingTop(), getWidth(),
				getHeight() - (float) getPaddingBottom(), mPaint);

		canvas.restore();
		// LinearLayout's own drawing, such as dividers, goes over the bands.
		super.onDraw(canvas);
	}

	@Override
	public void requestLayout() {
		// Marks this view for layout and asks its ancestors for a layout pass, so a change here,
		// including setPadding, is applied.
		super.requestLayout();
	}

	public void hideBottomMargin(final boolean hide) {
		// Hiding sets the bottom padding to 0; showing sets it to the current top padding, not to
		// the earlier bottom value.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), hide == true ? 0 : getPaddingTop());
	}
}
