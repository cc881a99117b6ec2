/*
 * Draws a round close target centred in the view: a translucent dark disc, a thin circle outline
 * and an X over it. onSizeChanged calls setUp to work out the geometry from the current size, and
 * onDraw only reads those cached fields. Until the first size change, every coordinate and radius
 * is zero. changeColor switches the outline and the X between white and red, and redraws only when
 * the colour really changes.
 */
package com.sytedor.dialer.ui.incallheads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class CallHeadCloseView extends View{
    /**
     * The background disc is stroked at this full width and the outline and X at half of it. The
     * width is also taken off the diameter, so the stroke, which reaches half its width past the
     * circle, stays inside the view.
     */
    private static final float STROKE_WIDTH = 10;
    /**
     * Half-length of each X arm along both axes, as a fraction of the circle's diameter.
     */
    private static final double LINE_RADIUS = 0.2;
    private Paint mDrawingPaint;
    private Paint mBgPaint;
    private int mDefaultColor;
    private int mCloseColor;
    private int mCurrentColor;
    private Rect mSmallRect;

    private int mFullSize;
    private int mLineRadius;
    private int mCenterX;
    private int mCenterY;

    public CallHeadCloseView(Context context) {
        this(context, null);
    }

    public CallHeadCloseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallHeadCloseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds both paints. setUp checks mDrawingPaint and returns early while it is null, so the
     * paints must exist before any size change.
     */
    private void init(){
        mSmallRect = new Rect();
        mDefaultColor = Color.parseColor("#FFFFFF");
        mCloseColor = Color.RED;
        mCurrentColor = mDefaultColor;

        mDrawingPaint = new Paint();
        mDrawingPaint.setAntiAlias(true);
        mDrawingPaint.setColor(mDefaultColor);
        mDrawingPaint.setStyle(Paint.Style.STROKE);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(Color.parseColor("#35000000"));
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setUp();
    }

    private void setUp() {
        if (mDrawingPaint != null) {
            // Example: a 120x100 view gives 100 - 10 - 1 = 89 as the diameter, (int)(89*0.2) = 17
            // as the arm, a centre of (60,50) and a drawn radius of 89/2 = 44.
            mFullSize = (int) (Math.min(getWidth(), getHeight()) - STROKE_WIDTH - 1);
            mDrawingPaint.setStrokeWidth(STROKE_WIDTH / 2);
            mBgPaint.setStrokeWidth(STROKE_WIDTH);
            mLineRadius = (int) (mFullSize * LINE_RADIUS);
            mCenterX = getWidth() / 2;
            mCenterY = getHeight() / 2;
            mSmallRect.set(mCenterX - mFullSize/2,
                    mCenterY - mFullSize/2,
                    mCenterX + mFullSize/2,
                    mCenterY + mFullSize/2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The disc is drawn before the outline so the outline sits on top; both use the same
        // radius.
        canvas.drawCircle(mCenterX, mCenterY, mFullSize/2, mBgPaint);
        canvas.drawCircle(mCenterX, mCenterY, mFullSize/2, mDrawingPaint);

        // The two diagonals run between corners of a square of half-side mLineRadius around the
        // centre, which makes the X.
        canvas.drawLine(mCenterX - mLineRadius,
                mCenterY + mLineRadius,
                mCenterX + mLineRadius,
                mCenterY - mLineRadius,
                mDrawingPaint);

        canvas.drawLine(mCenterX - mLineRadius,
                mCenterY - mLineRadius,
                mCenterX + mLineRadius,
                mCenterY + mLineRadius,
                mDrawingPaint);
    }

    /**
     * True selects the default colour and false selects red. A call that asks for the colour
     * already in use changes nothing and skips invalidate.
     */
    public void changeColor(boolean isDefault){
        if(isDefault){
            if(mCurrentColor!=mDefaultColor){
                mDrawingPaint.setColor(mDefaultColor);
                mCurrentColor = mDefaultColor;
                invalidate();
            }
        }else{
            if(mCurrentColor!=mCloseColor){
                mDrawingPaint.setColor(mCloseColor);
                mCurrentColor = mCloseColor;
                invalidate();
            }
        }
    }
}
