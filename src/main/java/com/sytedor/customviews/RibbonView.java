/*
 * Paints a right triangle that fills the top-left half of the view, with two rectangular strips in
 * a second colour drawn underneath it. The strip thickness mPadding comes from index 0 of the
 * RibbonView styled attributes and is 0 when none is given, which leaves both strips empty.
 * onMeasure rebuilds the path and rectangles from the measured size, onAttachedToWindow sets the
 * fixed colours, and onDraw only paints what those two prepared.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sytedor.dialer.R;

public class RibbonView extends View {

    int mPadding = 0;
    Paint mPaint;
    Paint mShadowPaint;
    
    Path mPath;
    Rect mMeasureRect;
    Rect mRectTop;
    Rect mRectBottom;

    public RibbonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public RibbonView(Context context) {
        this(context, null, 0);
    }

    public RibbonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RibbonView, defStyle, 0);
            // Read as a pixel size, it is the height of the top strip and the width of the left
            // strip.
            mPadding = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        mMeasureRect = new Rect();
        mRectTop = new Rect();
        mRectBottom = new Rect();
        mPath = new Path();
        mPaint = new Paint();
        mShadowPaint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both colours are fixed here rather than read from attributes.
        mPaint.setColor(Color.parseColor("#a3d39c"));
        mPaint.setAntiAlias(true);
        
        mShadowPaint.setColor(Color.parseColor("#2a831d"));
        mShadowPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The strips are drawn first, so the triangle covers most of them. With a 100x100 view and
        // mPadding 10, only the parts beyond the diagonal near the top-right and bottom-left
        // corners stay visible.
        canvas.drawRect(mRectTop, mShadowPaint);
        canvas.drawRect(mRectBottom, mShadowPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is recomputed on every measure pass from the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // triangle covering the top-left half of the view
        mPath.reset();
        mPath.moveTo(0, getMeasuredHeight());
        mPath.lineTo(getMeasuredWidth(), 0);
        mPath.lineTo(0, 0);
        mPath.lineTo(0, getMeasuredHeight());
        
        // The top strip covers the right half of the top edge; for a width of 101, left is 101 -
        // 50 = 51.
        mRectTop.left = getMeasuredWidth() - getMeasuredWidth()/2;
        mRectTop.right = getMeasuredWidth();
        mRectTop.bottom = mPadding;
        mRectTop.top = 0;
        
        // The bottom strip runs along the lower end of the left edge.
        mRectBottom.left = 0;
        mRectBottom.right = mPadding;
        mRectBottom.bottom = getMeasuredHeight();
        mRectBottom.top = getMeasuredHeight() - mPadding;
    }
}
