package com.sytedor.dialer.assist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws the wrapped bitmap with a text badge on a red rounded background.
 */
public class TextOverlayDrawable extends WrapperDrawable {

    private int mBgPadding = 0;
    private RectF mRoundRectF;
    private String mOverlayText = "";
    private Rect mTextRect = new Rect();
    private Paint mTextPaint;
    private Paint mBgPaint;
    private float mX, mY;

    public TextOverlayDrawable(BitmapDrawable baseDrawable) {
        super(baseDrawable);

        mTextPaint = new Paint();
        mBgPaint = new Paint();

        mBgPaint.setColor(Color.RED);
        mBgPaint.setAntiAlias(true);

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);

        mRoundRectF = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mOverlayText != null && mOverlayText.length() > 0) {
            canvas.save();
            canvas.drawRoundRect(mRoundRectF, 2, 2, mBgPaint);
            // The text starts one padding inside the background's left edge, and its baseline sits
            // one padding plus the text height below the background's top.
            canvas.drawText(mOverlayText,
                    getIntrinsicWidth() * mX - mTextRect.right - mBgPadding + mTextRect.left,
                    getIntrinsicHeight() * mY + mTextRect.bottom + mBgPadding, mTextPaint);
            canvas.restore();
        }

    }

    /**
     * Sets the overlay text and places its rounded background so that its
     * top-right corner sits at the given fractions of the drawable's size.
     *
     * @param overlaytext text to draw, or null
     * @param x horizontal position as a fraction of the intrinsic width
     * @param y vertical position as a fraction of the intrinsic height
     * @param textPadding padding around the text inside the background
     */
    public void setValue(String overlaytext, float x, float y, int textPadding) {
        // Text size scales with the drawable: an intrinsic height of 100 gives 35.
        mTextPaint.setTextSize((float) (0.35 * getIntrinsicHeight()));
        mOverlayText = overlaytext;
        mX = x;
        mY = y;
        mBgPadding = textPadding;
        // For null text the previous bounds are kept, but draw skips drawing anyway.
        if (mOverlayText != null) {
            mTextPaint.getTextBounds(mOverlayText, 0, mOverlayText.length(), mTextRect);
        }

        // Moves the bounds so top is 0, which makes bottom equal to the text height.
        mTextRect.offset(0, -mTextRect.top);
        // The right edge is pinned at width*x and the badge grows leftward. With width 100, x 0.9,
        // text width 20 and padding 3: l = 90 - 20 - 6 = 64 and r = 90.
        float l = getIntrinsicWidth() * x - mTextRect.right + mTextRect.left - 2 * textPadding;
        float t = getIntrinsicHeight() * y;
        float r = getIntrinsicWidth() * x;
        float b = (float) (t + mTextRect.bottom - mTextRect.top + 2 * textPadding);

        mRoundRectF.set(l, t, r, b);
        invalidateSelf();
    }

}
