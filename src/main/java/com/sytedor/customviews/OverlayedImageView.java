/*
 * Draws an image with up to three decorations on top of it: a drawable stretched over the whole
 * view, a star bitmap and a second small bitmap, both resolved from theme attributes. The
 * constructors decode both bitmaps and read the starting flags and positions from XML. setData and
 * setOverLayResId change that state later and call invalidate so onDraw repaints. onDraw paints
 * the image, then the overlay, then the star, then the small bitmap, so each later layer covers
 * the earlier ones.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.sytedor.dialer.R;

/**
 * An image view that can draw a favourite star and a "tiny" badge on top of
 * its image, positioned as fractions of the view size.
 */
public class OverlayedImageView extends ImageView {

    /**
     * Decoded once in init from the theme's ic_cb_favs attribute and drawn with its top-left
     * corner at (xPos, yPos) of the view size.
     */
    private Bitmap mFavourite;
    /**
     * Decoded from the theme's ic_cb_tiny attribute; where its left edge goes depends on whether
     * the star is drawn too.
     */
    private Bitmap mTiny;
    private boolean mDrawStar = false;
    private boolean mDrawTiny = false;
    private Drawable mOverlay;

    private float DEFAULT_X_POSITION_TINY = 0.45f;

    private float DEFAULT_X_POSITION = 0.7f;

    private float DEFAULT_Y_POSITION = 0.7f;

    /**
     * Width fraction used for the small bitmap only when the star is shown as well; init never
     * reads it from XML, so it stays at 0.45.
     */
    private float xPosTiny = DEFAULT_X_POSITION_TINY;

    /**
     * Positions are fractions, turned into pixels at draw time, so with a 200x100 view the
     * defaults put a bitmap's corner at (140, 70).
     */
    private float xPos = DEFAULT_X_POSITION;

    private float yPos = DEFAULT_Y_POSITION;

    public OverlayedImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public OverlayedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public OverlayedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Both lookups go through the current theme, and one TypedValue is reused for the second
     * lookup. Without attributes the draw flags stay false and the positions keep their defaults.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.ic_cb_favs, outValue, true);
        mFavourite = BitmapFactory.decodeResource(getResources(), outValue.resourceId);
        getContext().getTheme().resolveAttribute(R.attr.ic_cb_tiny, outValue, true);
        mTiny = BitmapFactory.decodeResource(getResources(), outValue.resourceId);
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ContactBadge, defStyle, 0);
            // In ContactBadge, indices 3 and 4 hold the position fractions and indices 0 and 1
            // hold the star and small-bitmap flags.
            xPos = a.getFloat(3, DEFAULT_X_POSITION);
            yPos = a.getFloat(4, DEFAULT_Y_POSITION);
            mDrawStar = a.getBoolean(0, false);
            mDrawTiny = a.getBoolean(1, false);
            a.recycle();
        }
    }

    /**
     * Replaces both flags at once and requests a redraw.
     */
    public void setData(boolean isTiny, boolean starred) {
        mDrawStar = starred;
        mDrawTiny = isTiny;
        invalidate();
    }

    /**
     * Draws the given drawable over the whole image, scaled to the view; -1 removes it.
     */
    public void setOverLayResId(int resId) {
        mOverlay = resId == -1 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOverlay != null) {
            // Bounds are set again on every draw so the overlay follows any size change.
            mOverlay.setBounds(0, 0, getWidth(), getHeight());
            mOverlay.draw(canvas);
        }
        if (mDrawStar) {
            canvas.save();
            canvas.drawBitmap(mFavourite, paddingLeft(), paddingTop(), null);
            canvas.restore();
        }
        if (mDrawTiny) {
            canvas.save();
            if (mDrawStar) {
                // With both shown, the small bitmap moves left to xPosTiny, for example x=45
                // against the star's x=70 on a 100-wide view, so it sits beside the star.
                canvas.drawBitmap(mTiny, tinyPaddingLeft(), paddingTop(), null);
            } else {
                // Shown alone, the small bitmap takes the star's position.
                canvas.drawBitmap(mTiny, paddingLeft(), paddingTop(), null);
            }
            canvas.restore();
        }
    }

    private float tinyPaddingLeft() {
        return getWidth() * xPosTiny;
    }

    private float paddingLeft() {
        return getWidth() * xPos;
    }

    private float paddingTop() {
        return getHeight() * yPos;
    }
}
